/*
 * Draws a semicircular tachometer whose needle angle is proportional to rotations, with a label
 * above it for rotations and gear. setRotations and setGear store their value and rewrite the
 * label, and paint recomputes the needle from the stored rotations on each repaint.
 */
package ru.ifmo.hydro;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TachometerPanel extends JPanel {

    public static final long serialVersionUID = 123456789056L;

    public static final int RADIUS_X = 50;

    public static final int RADIUS_Y = 50;

    public static final int CENTER_X = 125;

    public static final int CENTER_Y = 90;

    public static final int ARROW_RADIUS = 15;

    public static final int ARROW_ANGLE = 15;

    public static final String ROTATIONS = "Rotations"; //$NON-NLS-1$

    public static final String GEAR = "gear"; //$NON-NLS-1$

    /**
     * Full scale of the dial: Hydro's 1000..2000 band maps to 60 to 120 degrees.
     */
    public static final int MAX_ROTATIONS = 3000;

    private JLabel lblRotations = new JLabel();

    private int rotations;

    private int gear;

    public TachometerPanel() {
        add(lblRotations);
    }

    /**
     * Нарисовать Tahometer strelki
     */
    public void drawLine(Graphics g, double angle) {

        // Because the cosine term is subtracted, 0 degrees points left to (75, 90), 90 points up
        // to (125, 40), and 180 points right.
        int y = CENTER_Y - (int) (Math.sin(Math.PI * angle / 180) * RADIUS_Y);
        int x = CENTER_X - (int) (Math.cos(Math.PI * angle / 180) * RADIUS_X);

        // The arrowhead is two strokes of length 15, each at 15 degrees to either side of the
        // needle, drawn from its tip.
        double beta = angle - ARROW_ANGLE;

        int x1 = x
                - (int) (Math.cos(Math.PI * (180 - beta) / 180) * ARROW_RADIUS);
        int y1 = y
                + (int) (Math.sin(Math.PI * (180 - beta) / 180) * ARROW_RADIUS);

        double gamma = angle + ARROW_ANGLE;

        int x2 = x
                - (int) (Math.cos(Math.PI * (180 - gamma) / 180) * ARROW_RADIUS);
        int y2 = y
                + (int) (Math.sin(Math.PI * (180 - gamma) / 180) * ARROW_RADIUS);

        g.drawLine(x, y, x1, y1);
        g.drawLine(x, y, x2, y2);

        g.drawLine(CENTER_X, CENTER_Y, x, y);
    }

    public void paint(Graphics g) {
        super.paint(g);

        // The 1.0 forces double division; for example, 1500 rotations gives 1500 / 3000 * 180 = 90
        // degrees, straight up.
        double angle = ((1.0 * rotations) / MAX_ROTATIONS) * 180;
        // The 100x100 box is centered on (125, 90), and the arc from 0 to 180 degrees draws the
        // upper half of the dial.
        g.drawArc(CENTER_X - RADIUS_X, CENTER_Y - RADIUS_Y, 2 * RADIUS_X,
                2 * RADIUS_Y, 0, 180);
        drawLine(g, angle);
        g.drawOval(200, 150, 2, 2);
    }

    private void write() {
        // Gear 0 shows as Neutral, -1 as R, and any other value as its number.
        String sGear = gear + ""; //$NON-NLS-1$

        if (gear == 0) {
            sGear = "Neutral"; //$NON-NLS-1$
        } else if (gear == -1) {
            sGear = "R"; //$NON-NLS-1$
        }

        lblRotations.setText(ROTATIONS + ": " + rotations + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + GEAR + ": " + sGear); //$NON-NLS-1$
    }

    public void setRotations(int rotations) {
        this.rotations = rotations;
        write();
    }

    public void setGear(int gear) {
        this.gear = gear;
        write();
    }
}
