/*
 * Interactive map tool that measures the angle between two arms sharing one origin, driven by an
 * integer state machine in the mouse handlers. A press sets the origin, a drag draws the first
 * arm, a release fixes it, moving the mouse then swings the second arm, and a press freezes the
 * figure. paint reads the same fields, so every handler calls repaint after changing them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public final class AngleMeasureTool
        extends MapTool {
    private int state;
    private int originX;
    private int originY;
    private int cursorX;
    private int cursorY;
    private int endX;
    private int endY;

    public AngleMeasureTool(RegattaMapPanel regattamappanel) {
        super(regattamappanel);
        state = 0;
    }

    /**
     * The first move after a release enters state 4; from then on each move sets the second arm's
     * end. Other states only repaint.
     */
    public final void onMouseMoved() {
        switch(state) {
            case 3: // '\003'
                state = 4;
                // fall through

            case 4: // '\004'
                endX = panel.mouseX;
                endY = panel.mouseY;
                break;
        }
        panel.repaint();
    }

    /**
     * cursorX and cursorY, the first arm's end, follow every drag in any state; only state 1
     * advances, to 2.
     */
    public final void onMouseDragged(double d, double d1) {
        super.onMouseDragged(d, d1);
        if(state == 1)
            state = 2;
        cursorX = panel.mouseX;
        cursorY = panel.mouseY;
        panel.repaint();
    }

    /**
     * Pressing in state 0 or 5 starts a new measurement at the pointer; pressing in state 4
     * freezes the second arm as state 5.
     */
    public final void onMousePressed() {
        switch(state) {
            case 0: // '\0'
            case 5: // '\005'
                originX = panel.mouseX;
                originY = panel.mouseY;
                state = 1;
                break;

            case 2: // '\002'
                state = 4;
                break;

            case 4: // '\004'
                state = 5;
                break;
        }
        panel.repaint();
    }

    /**
     * A release finishes the first arm after a drag, or cancels a press that never dragged.
     */
    public final void onMouseReleased() {
        if(state == 2)
            state = 3;
        if(state == 1)
            state = 0;
        panel.repaint();
    }

    public final void paint(Graphics2D g2d, Dimension dim, RegattaMapPanel panel) {
        super.paint(g2d, dim, panel);
        switch(state) {
            case 0: // '\0'
                if(this.panel.mouseInside)
                    drawCross(Color.GRAY, g2d, this.panel.mouseX, this.panel.mouseY);
                break;

            case 1: // '\001'
                drawCross(Color.ORANGE, g2d, this.panel.mouseX, this.panel.mouseY);
                break;

            case 4: // '\004'
            case 5: // '\005'
                g2d.setColor(Color.ORANGE);
                g2d.drawLine(originX, originY, endX, endY);
                // The arc radius is the shorter arm, so the wedge never reaches past either arm.
                int i = (int)Math.min(distance(originX, originY, cursorX, cursorY), distance(originX, originY, endX, endY));
                // j and k are the arm directions in whole degrees, taken from screen coordinates
                // where y grows downwards.
                int j = (int)Math.toDegrees(Math.atan2(cursorY - originY, cursorX - originX));
                int k = (int)Math.toDegrees(Math.atan2(endY - originY, endX - originX));
                int l = j - k;
                double d = Math.toRadians((j + k) / 2);
                // Keeps the sweep within ±180 so the smaller angle is shaded, and turns the
                // bisector half a turn so it stays inside it. Example: j=170 and k=-170 give
                // l=340, which becomes -20, and d turns from 0 to π, pointing between the arms.
                if(l < -180) {
                    l += 360;
                    d += Math.PI;
                }
                if(l > 180) {
                    l -= 360;
                    d += Math.PI;
                }
                g2d.setComposite(GraphStyles.COMPOSITE_LIGHT);
                g2d.setColor(Color.ORANGE);
                // The start is -j because Java arcs run counterclockwise with y up, the reverse of
                // these screen angles.
                g2d.fillArc(originX - i, originY - i, 2 * i, 2 * i, -j, l);
                String s = (new StringBuffer()).append("").append(Math.abs(l)).append("°").toString();
                Rectangle2D rectangle2d = g2d.getFontMetrics().getStringBounds(s, g2d);
                int i1 = (int)rectangle2d.getWidth() + 5;
                int j1 = (int)rectangle2d.getHeight() + 5;
                // Centers the label, padded by 5 pixels, on the arc's edge along the bisector; l1
                // is the text baseline.
                int k1 = (int)((double)originX + (double)i * Math.cos(d)) - i1 / 2;
                int l1 = (int)((double)originY + (double)i * Math.sin(d)) + j1 / 2;
                g2d.setComposite(GraphStyles.COMPOSITE_STRONG);
                g2d.fillRoundRect(k1 - 1, l1 - j1 + 3, i1, j1, 10, 10);
                g2d.setComposite(GraphStyles.COMPOSITE_OPAQUE);
                g2d.setColor(Color.BLACK);
                g2d.drawString(s, k1, l1);
                // fall through

            case 2: // '\002'
            case 3: // '\003'
                // States 4 and 5 fall through to here, so every state from 2 up draws the origin
                // cross and the first arm.
                drawCross(Color.ORANGE, g2d, originX, originY);
                g2d.drawLine(originX, originY, cursorX, cursorY);
                break;
        }
    }

    public final String toString() {
        return Messages.getString("measureAngleNoHtml");
    }
}
