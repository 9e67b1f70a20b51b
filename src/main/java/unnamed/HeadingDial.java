/*
 * Turns a wind-direction indicator into an input control. While the mouse hovers, mouseMoved works
 * out the angle from the dial centre to the cursor, and paintComponent draws a blue pointer
 * labelled with that angle in degrees. A click stores that angle in the model. The mouse wheel
 * turns the model's direction by one degree per notch. Because mouseClicked and paintComponent
 * read what mouseMoved last stored, a click uses the last position the mouse moved to.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public final class HeadingDial extends WindIndicator implements MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Cursor position and its offset from the dial centre, written by mouseMoved and read by
     * paintComponent.
     */
    private int mouseX = 0, mouseY = 0, offsetX, offsetY;

    private boolean hovered = false;

    private double pointedAngle = 0;

    /**
     * When set, the geometry is taken from repaintTarget's size instead of this component's own
     * size.
     */
    private boolean useParentSize;

    public HeadingDial(JComponent parent, WindModel model, ImageIcon icon, boolean resizeParent) {
        super(parent, model, icon);
        this.useParentSize = resizeParent;
        addMouseWheelListener(this);
        addMouseMotionListener(this);
        addMouseListener(this);
        Messages.register(this, "girouetteAide");
    }

    @java.lang.Override
    public final void mouseMoved(MouseEvent me) {
        mouseX = me.getX();
        mouseY = me.getY();
        Dimension size = useParentSize ? repaintTarget.getSize() : getSize();
        // The dial is the square of the smaller side, anchored at the top-left, so its centre is
        // (smallest/2, smallest/2) even when the component is wider than it is tall.
        int smallest = Math.min(size.height, size.width);
        int w2 = smallest / 2;
        int h2 = smallest / 2;
        offsetX = mouseX - w2;
        offsetY = mouseY - h2;
        // A cursor exactly on the centre is moved one pixel left so the offset is never zero. This
        // keeps the angle defined and the length used in paintComponent non-zero.
        if (offsetX == 0 && offsetY == 0) {
            offsetX = offsetX - 1;
        }
        // The angle is measured from straight down and grows clockwise on screen, because y points
        // down. A cursor below the centre gives 0, left gives pi/2 and above gives pi. Right gives
        // -pi/2, which is wrapped to 3*pi/2 and shown as 270.
        pointedAngle = -Math.atan2(offsetX, offsetY);
        if (pointedAngle < 0) {
            pointedAngle += 2 * Math.PI;
        }
        repaintTarget.repaint();
    }

    @java.lang.Override
    public final void mouseDragged(MouseEvent event) {
    }

    @java.lang.Override
    public final void mouseClicked(MouseEvent event) {
        // Uses the angle from the last mouseMoved; drags do not update it.
        model.setDirection(this.pointedAngle);
    }

    @java.lang.Override
    public final void mousePressed(MouseEvent event) {
    }

    @java.lang.Override
    public final void mouseReleased(MouseEvent event) {
    }

    @java.lang.Override
    public final void mouseEntered(MouseEvent event) {
        hovered = true;
    }

    @java.lang.Override
    public final void mouseExited(MouseEvent event) {
        hovered = false;
        // Repaints so the pointer drawn while hovering disappears.
        repaintTarget.repaint();
    }

    @java.lang.Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (hovered) {
            Graphics2D g2 = (Graphics2D) g;
            Dimension size = useParentSize ? repaintTarget.getSize() : getSize();
            int smallest = Math.min(size.height, size.width);
            int w2 = smallest / 2;
            int h2 = smallest / 2;
            // l is the cursor's distance from the centre. Dividing by it scales the offset to the
            // dial radius, so the pointer always reaches the rim however far away the cursor is.
            double l = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            double x = w2 + offsetX / l * (smallest / 2);
            double y = h2 + offsetY / l * (smallest / 2);
            // The degree text sits at 80% of the radius along the same direction. The int cast
            // truncates, so 359.9 shows as 359.
            double x_d = w2 + offsetX / l * (smallest / 2) * 0.8;
            double y_d = h2 + offsetY / l * (smallest / 2) * 0.8;
            g2.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
            g2.setColor(Color.BLUE);
            g2.draw(new Line2D.Double(w2, h2, x, y));
            g2.setColor(Color.BLACK);
            g2.drawString(("" + (int) (pointedAngle / Math.PI * 180)), (float) x_d, (float) y_d);
        }
    }

    @java.lang.Override
    public final void mouseWheelMoved(MouseWheelEvent event) {
        // getWheelRotation gives signed notches, each turned into one degree in radians. The
        // result is wrapped once into range: 0.005 rad turned back one notch becomes about 6.27
        // rad.
        double angle = this.model.direction;
        double da = event.getWheelRotation();
        double newAngle = angle + da * Math.PI / 180;
        if (newAngle < 0) {
            newAngle += 2 * Math.PI;
        }
        if (newAngle > 2 * Math.PI) {
            newAngle -= 2 * Math.PI;
        }
        this.model.setDirection(newAngle);
    }
}
