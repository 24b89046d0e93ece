/*
 * Builds the 400x300 emulator window: On/Off buttons, a titled panel of direction radio buttons
 * beside a tachometer panel, and a GAS button below. Action events from the buttons are matched by
 * source and forwarded to the Hydro handle methods, while the GAS button uses mouse press and
 * release so holding it keeps the pedal pressed. The direction buttons stay disabled until
 * switchOn enables them. The HydroVisualizer methods are called from Hydro and pass rotations and
 * gear to the TachometerPanel.
 */
package ru.ifmo.hydro;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class HydroVisualizerForm extends JFrame implements HydroVisualizer, ActionListener, MouseListener {
		
	public static final long serialVersionUID = 123456789052L;
		
	public static final String OFF ="ВЫКЛ";
	public static final String ON = "ВКЛ";
	public static final String FORWARD = "ВПЕРЕД";
	public static final String BACKWARD = "НАЗАД";
	public static final String NEUTRAL = "НЕЙТРАЛЬ";
	public static final String GAS = "ГАЗ";
	public static final String HYDRO_STATE = "НАПРАВЛЕНИЕ"; 
		
	private JButton btnRotations;
	private JButton btnOn;
	private JButton btnOff;
	private JRadioButton rbnForward;
	private JRadioButton rbnBackward;
	private JRadioButton rbnNeutral;
	private TachometerPanel tachometerPanel ;
	private Hydro hydro;
	
	
	public HydroVisualizerForm( String title , Hydro hydro ) {
		super( title );
		this.hydro = hydro;
		
		//Размеры
		setSize( 400, 300 );
		setResizable(false);
			
		//Расположение
		Dimension screen = 
		Toolkit.getDefaultToolkit().getScreenSize();
			
		// Centres the window; on a 1920x1080 screen it is placed at (760, 390).
		setLocation(( screen.width - getWidth())/2, ( screen.height - getHeight())/2 );
			
		//Управляющие элементы расположены в таблице
		getContentPane().setLayout( new GridBagLayout() );
		// One constraints object is reused for every add, so each field set stays in force for
		// later components until changed.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets( 2, 5, 2, 5 );
		c.gridx = 0;
		c.gridy = 0;
			
		//Панели кнопок ВКЛ-ВЫКЛ
		btnOn = new JButton( ON );
		btnOn.addActionListener( this );
		getContentPane().add( btnOn, c );
			
		c.gridx = 1;
		btnOff = new JButton( OFF );
		btnOff.addActionListener( this );
		getContentPane().add( btnOff, c );
			
		//Панель переключателей режимов работы
		JPanel switchPanel = new JPanel( new GridBagLayout() );
			
		Border etched = BorderFactory.createEtchedBorder();
		TitledBorder titledBorder = BorderFactory.createTitledBorder( etched, HYDRO_STATE + ":" );
		switchPanel.setBorder( titledBorder );
			
		c.gridx = 0;
		c.gridy = 1;
		// gridwidth 2 lets the panel span both button columns and also applies to the tachometer
		// added next at column 2.
		c.gridwidth = 2;
		getContentPane().add( switchPanel, c );
			
		//Тахометр
		c.gridx = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
			
		tachometerPanel = new TachometerPanel();
		tachometerPanel.setBorder( BorderFactory.createEtchedBorder() );
		getContentPane().add( tachometerPanel, c );
			
		//Переключатели передач
		rbnNeutral = new JRadioButton( NEUTRAL );
		// Disabled until switchOn, so direction events cannot be sent before the engine is on.
		rbnNeutral.setEnabled( false );
		rbnNeutral.addActionListener( this );
	
		rbnForward = new JRadioButton( FORWARD );
		rbnForward.setEnabled( false );
		rbnForward.addActionListener( this );
		
		rbnBackward = new JRadioButton( BACKWARD );
		rbnBackward.setEnabled( false );
		rbnBackward.addActionListener( this );		
		
		// The group lets only one direction be selected at a time.
		ButtonGroup rbngGearSwitch = new ButtonGroup();
		rbngGearSwitch.add( rbnNeutral );	
		rbngGearSwitch.add( rbnForward );		
		rbngGearSwitch.add( rbnBackward );
				
		c.gridx = 0;
		c.weightx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		// The same constraints, still holding gridwidth 2 and fill BOTH, lay out the buttons
		// inside switchPanel.
		switchPanel.add( rbnForward, c );
		
		c.gridy = 1;
		switchPanel.add(rbnBackward, c);
	
		c.gridy = 2;
		switchPanel.add( rbnNeutral, c );
		c.gridy = 2;
		
		//Дроссельная заслонка
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		
		btnRotations = new JButton( GAS );
			
		// A mouse listener is used instead of an action listener because pressed and released must
		// be reported separately.
		btnRotations.addMouseListener( this );
		getContentPane().add( btnRotations, c );
			
		setVisible( true );
			
		//Закрытие окна
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
			
	}
		
		
	@Override
	public void setRotations ( int rotations ) {
		tachometerPanel.setRotations( rotations);
		// Repaints the frame each time the polling thread reports a new speed; setGear does no
		// repaint itself.
		repaint();
	}
		
		
	@Override
	public void setGear ( int gear ) {
		tachometerPanel.setGear ( gear );
	}
		
		
	@Override
	public void setStatus( int status ) {

		switch ( status ) {
			case 3:
				// setSelected does not fire an ActionEvent, so this does not call switchToNeutral
				// again.
				rbnNeutral.setSelected( true );
				break;
			default:
				break;	
		}
	}
		
		
	@Override
	public void switchOn() {
		rbnNeutral.setEnabled( true );
		rbnForward.setEnabled( true );
		rbnBackward.setEnabled( true );
	}
		
		
	public void actionPerformed( ActionEvent ae ) {
		// Each event has one source, so at most one branch runs.
		if( ae.getSource() == btnOn ) {
			hydro.start();
			}
		if( ae.getSource() == btnOff ) {
			hydro.stop();
			}
		if( ae.getSource() == rbnForward ) {
			hydro.switchToForward();
			}
		if( ae.getSource() == rbnBackward ) {
			hydro.switchToBackward();
			}
		if( ae.getSource() == rbnNeutral ) {
			hydro.switchToNeutral();
			}
		}
		
	public void mouseClicked( MouseEvent e ) {
			
		}
		
	public void mousePressed( MouseEvent e ) {
			
		// Holding the button keeps the pedal pressed until mouseReleased clears it.
		hydro.gasPedalPressed();
		}
		
	public void mouseReleased( MouseEvent e ) {
			
		hydro.gasPedalReleased();
		}
		
	public void mouseEntered( MouseEvent e ) {
			
	}
		
	public void mouseExited( MouseEvent e ) {
			
	}
		
}
