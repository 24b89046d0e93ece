/*
 * Draws a semicircular tachometer whose needle angle is proportional to the stored rotation count,
 * and shows rotations and gear as label text. The setters store a value and rewrite only the
 * label; the needle follows the rotation count on the next paint, since neither setter calls
 * repaint.
 */
package ru.ifmo.hydro;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TachometerPanel extends JPanel
{
	public static final long serialVersionUID = 123456789056L;

//углы в настоящих градусах. Полный круг - половина окружности (180 гр.)

public final static int RADIUS_X = 50, RADIUS_Y = 50, 
				CENTER_X = 2*RADIUS_X+25, CENTER_Y = RADIUS_Y+40, ARROW_RADIUS = 15, ARROW_ANGLE = 15;
	
public final static String 	ROTATIONS = "Обороты",
							GEAR = "передача";

public final static int MAX_ROTATIONS = 3000;

private JLabel lblRotations = new JLabel();
private int rotations, gear;


public TachometerPanel()
{
	add(lblRotations);
}

public void drawLine(Graphics g, double angle)
{
	// Angle 0 points left, 90 up and 180 right; for example, angle 90 puts the tip at (125, 40),
	// straight above the centre (125, 90).
	int y = CENTER_Y-(int) (RADIUS_Y * Math.sin(Math.PI*angle/180));
	int x = CENTER_X-(int) (RADIUS_X * Math.cos(Math.PI*(angle)/180));

	
	double betta = angle-ARROW_ANGLE;
	
	// The tip minus a 180-minus-angle vector equals the tip plus (cos, sin) of the angle, so each
	// barb runs 15 px back toward the centre, offset by 15 degrees.
	int xs1 = x - (int) (ARROW_RADIUS * Math.cos(  (Math.PI*(180-betta)/180) ) );
	int ys1 = y + (int) (ARROW_RADIUS * Math.sin(  (Math.PI*(180-betta)/180)  ) );
	
	double gamma = angle+ARROW_ANGLE;
	
	int xs2 = x - (int) (ARROW_RADIUS * Math.cos( (Math.PI*(180-gamma)/180)  ) );
	int ys2 = y + (int) (ARROW_RADIUS * Math.sin( (Math.PI*(180-gamma)/180) ) );
	

	g.drawLine(x,y,xs1,ys1);
	g.drawLine(x,y,xs2,ys2);
	g.drawLine(CENTER_X,CENTER_Y,x,y);
}


public void paint(Graphics g)
{
	super.paint(g);
	
	// Maps 0..3000 rotations onto 0..180 degrees; for example, 1500 gives 90.
	double angle = 1.0 * rotations / MAX_ROTATIONS * 180; 
	
	g.drawArc(CENTER_X - RADIUS_X, CENTER_Y - RADIUS_Y, 
			2 * RADIUS_X, 2 * RADIUS_Y, 0, 180);
	drawLine(g, angle);
	g.drawOval(CENTER_X + 75, CENTER_Y + 60, 2, 2);
}

private void write()
{
	String sGear = gear+"";
	// Gear 0 prints as neutral and -1 as R; any other value prints as its number.
	if (gear == 0) sGear = "Нейтральная";
	else if (gear == -1) sGear = "R";
	lblRotations.setText(ROTATIONS+": "+rotations+", "+GEAR+": "+sGear);
}

public void setRotations(int rotations)
{
	this.rotations = rotations;
	write();
}

public void setGear(int gear)
{
	this.gear = gear;
	write();
}

}
