/*
 * A measuring tool with three states: 0 idle, 1 dragging after a press, 2 released. The press
 * fixes the start in world coordinates, drags move the end, and paint draws both ends, the line
 * and a boxed distance label at its middle; deactivate returns to idle.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Mode 5 "measure distance": press at the start point, drag to the end point;
 * the line and its length stay shown until the next press.
 */
public final class ZoomMode extends MapTool {
	private int state = 0;
	private double startX;
	private double startY;
	private double endX;
	private double endY;

	public ZoomMode(RegattaMapPanel panel) {
		super(panel);
	}

	public final void onMousePressed() {
		startX = panel.pressWorldX;
		startY = panel.pressWorldY;
		// The end starts on the start, so a press with no drag shows a zero-length line.
		endX = startX;
		endY = startY;
		state = 1;
		panel.repaint();
	}

	public final void onMouseDragged(double deltaX, double deltaY) {
		// Only drags between a press and its release move the end point.
		if (state != 1)
			return;
		super.onMouseDragged(deltaX, deltaY);
		endX = panel.worldX;
		endY = panel.worldY;
		panel.repaint();
	}

	public final void onMouseReleased() {
		if (state == 1)
			state = 2;
		panel.repaint();
	}

	public final void deactivate() {
		state = 0;
	}

	public final void paint(Graphics2D g, Dimension size, RegattaMapPanel map) {
		super.paint(g, size, map);
		if (state == 0) {
			if (panel.mouseInside)
				drawCross(Color.GRAY, g, panel.mouseX, panel.mouseY);
			return;
		}
		int x1 = panel.toScreenX(startX, startY);
		int y1 = panel.toScreenY(startX, startY);
		int x2 = panel.toScreenX(endX, endY);
		int y2 = panel.toScreenY(endX, endY);
		drawCross(Color.ORANGE, g, x1, y1);
		drawCross(Color.ORANGE, g, x2, y2);
		g.drawLine(x1, y1, x2, y2);

		String s = DistanceFormatter.formatDistance(Distances.distance(startX, startY, endX, endY));
		int w = g.getFontMetrics().stringWidth(s) + 6;
		int h = g.getFontMetrics().getHeight();
		// The box is centred on the midpoint: w adds 6 pixels of padding, so a 40-pixel text gives
		// a 46-pixel box starting 23 pixels left of the midpoint.
		int x = (x1 + x2) / 2 - w / 2;
		int y = (y1 + y2) / 2 + h / 2;
		g.setComposite(GraphStyles.COMPOSITE_STRONG);
		g.fillRoundRect(x - 3, y - h + 3, w, h, 10, 10);
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		g.setColor(Color.BLACK);
		g.drawString(s, x, y);
	}

	public final String toString() {
		return Messages.getString("measureDistanceNoHtml");
	}
}
