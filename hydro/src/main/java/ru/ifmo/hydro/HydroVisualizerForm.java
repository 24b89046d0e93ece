/*
 * Swing window that forms the emulator's controls and display: ON and OFF buttons, a titled panel
 * of three mutually exclusive direction radio buttons, the tachometer panel and a GAS button.
 * Button and radio actions become start, stop and switch calls on the Hydro passed in. Pressing
 * and releasing GAS become gas-pedal calls through mouse events. Hydro calls back through the
 * HydroVisualizer methods to update rotations and gear, enable the radios and select Neutral. The
 * radios start disabled, so direction cannot be chosen until switchOn runs.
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

/**
 * HydroVisualizer.
 * 
 */
public class HydroVisualizerForm extends JFrame implements
        HydroVisualizer, ActionListener, MouseListener {

    public static final long serialVersionUID = 123456789052L;

    public static final String OFF = "OFF"; //$NON-NLS-1$

    public static final String ON = "ON"; //$NON-NLS-1$

    public static final String FORWARD = "FORWARD"; //$NON-NLS-1$

    public static final String BACKWARD = "BACKWARD"; //$NON-NLS-1$

    public static final String NEUTRAL = "NEUTRAL"; //$NON-NLS-1$

    public static final String GAS = "GAS"; //$NON-NLS-1$

    /**
     * Text of the direction panel's titled border, shown with a colon appended.
     */
    public static final String HYDRO_STATE = "DIRECTION"; //$NON-NLS-1$

    private JButton btnRotations;

    private JButton btnOn;

    private JButton btnOff;

    private JRadioButton rbnForward;

    private JRadioButton rbnBackward;

    private JRadioButton rbnNeutral;

    private TachometerPanel tachometerPanel;

    /**
     * Receives every user action; the form posts no state machine events itself.
     */
    private Hydro hydro;

    /**
     * All cells share one GridBagConstraints, so each add keeps every setting not reassigned
     * before it, and the order of assignments decides the layout.
     */
    public HydroVisualizerForm(String title, Hydro hydro) {
        super(title);
        this.hydro = hydro;
        setSize(400, 300);
        setResizable(false);

        // set position of the form to center of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame: on a 1920x1080 screen the 400x300 frame goes to (760, 390).
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 5, 2, 5);

        // ON
        c.gridx = 0;
        c.gridy = 0;
        btnOn = new JButton(ON);
        btnOn.addActionListener(this);
        getContentPane().add(btnOn, c);

        // OFF
        c.gridx = 1;
        btnOff = new JButton(OFF);
        btnOff.addActionListener(this);
        getContentPane().add(btnOff, c);

        // Forward, backward, Neutral switches
        JPanel switchPanel = new JPanel(new GridBagLayout());
        Border etched = BorderFactory.createEtchedBorder();
        TitledBorder titledBorder = BorderFactory.createTitledBorder(etched, HYDRO_STATE
                + ":"); //$NON-NLS-1$
        switchPanel.setBorder(titledBorder);
        // The direction panel takes row 1 and spans columns 0 and 1, under ON and OFF.
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        getContentPane().add(switchPanel, c);

        // Rotation tachometer
        c.gridx = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        tachometerPanel = new TachometerPanel();
        tachometerPanel.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(tachometerPanel, c);

        // radio buttons
        rbnNeutral = new JRadioButton(NEUTRAL);
        rbnNeutral.setEnabled(false);
        rbnNeutral.addActionListener(this);
        rbnForward = new JRadioButton(FORWARD);
        rbnForward.setEnabled(false);
        rbnForward.addActionListener(this);
        rbnBackward = new JRadioButton(BACKWARD);
        rbnBackward.setEnabled(false);
        rbnBackward.addActionListener(this);
        // The group lets only one direction be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(rbnNeutral);
        buttonGroup.add(rbnForward);
        buttonGroup.add(rbnBackward);

        // radio buttons
        c.gridx = 0;
        c.weightx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        switchPanel.add(rbnForward, c);
        c.gridy = 1;
        switchPanel.add(rbnBackward, c);
        c.gridy = 2;
        switchPanel.add(rbnNeutral, c);

        // rotation button
        c.gridy = 2;
        c.gridwidth = 4;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        btnRotations = new JButton(GAS);
        // A mouse listener instead of an action listener gives separate press and release calls,
        // so holding GAS keeps the pedal down; an action event would fire only once, on release.
        btnRotations.addMouseListener(this);
        getContentPane().add(btnRotations, c);

        // Closing the window ends the JVM.
        setVisible(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * The repaint redraws the needle; Hydro's background thread calls this on every step.
     */
    public void setRotations(int rotations) {
        tachometerPanel.setRotations(rotations);
        repaint();
    }

    /**
     * Only the label changes; the needle does not depend on gear.
     */
    public void setGear(int gear) {
        tachometerPanel.setGear(gear);
    }

    /**
     * Only status 3 has an effect, selecting Neutral; the values 0 and 1 that Hydro also passes
     * change nothing.
     */
    public void setStatus(int status) {
        switch (status) {
        case 3:
            rbnNeutral.setSelected(true);
            break;
        }

    }

    /**
     * Makes the direction radios usable; nothing disables them again.
     */
    public void switchOn() {
        rbnNeutral.setEnabled(true);
        rbnForward.setEnabled(true);
        rbnBackward.setEnabled(true);
    }

    /**
     * Dispatches by the source's identity; each source matches at most one branch.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnOn) {
            this.hydro.start();
        }
        if (ae.getSource() == btnOff) {
            this.hydro.stop();
        }
        if (ae.getSource() == rbnForward) {
            this.hydro.switchToForward();
        }
        if (ae.getSource() == rbnBackward) {
            this.hydro.switchToBackward();
        }
        if (ae.getSource() == rbnNeutral) {
            this.hydro.switchToNeutral();
        }
    }

    /**
     * Empty bodies are needed to satisfy MouseListener; only press and release matter.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        this.hydro.gasPedalPressed();
    }

    public void mouseReleased(MouseEvent e) {
        this.hydro.gasPedalReleased();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
