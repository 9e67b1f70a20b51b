package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Base class of the map mouse modes: holds the map panel and the hooks the panel calls.
 */
public abstract class MapTool implements Mode {
	/**
	 * Width in pixels of the border where a drag scrolls the map.
	 */
	private static final int EDGE = 10;

	public RegattaMapPanel panel;

	public MapTool(RegattaMapPanel panel) {
		this.panel = panel;
	}

	/**
	 * The default hooks only repaint; subclasses override the ones they need.
	 */
	public void activate() {
		panel.repaint();
	}

	public void deactivate() {
		panel.repaint();
	}

	public void onMouseMoved() {
		panel.repaint();
	}

	public void onMousePressed() {
		panel.repaint();
	}

	public void onMouseReleased() {
		panel.repaint();
	}

	public void onScaleChanged() {
		panel.repaint();
	}

	/**
	 * While a drag reaches the border of the panel, scrolls the map one step
	 * towards that border so that the dragged item stays in view.
	 */
	public void onMouseDragged(double deltaX, double deltaY) {
		Dimension size = panel.getSize();
		int stepX = 0;
		int stepY = 0;
		// The world move is turned into screen axes using the rotation. The map scrolls only when
		// the drag heads toward the border it is near. Near the left edge, a drag to the right
		// does nothing.
		if (panel.mouseX < EDGE && deltaX * panel.cosRotation + deltaY * panel.sinRotation < 0)
			stepX = -EDGE;
		if (panel.mouseX > size.width - EDGE && deltaX * panel.cosRotation + deltaY * panel.sinRotation > 0)
			stepX = EDGE;
		// Screen y grows downward, which is why the y component is negated.
		if (panel.mouseY < EDGE && deltaX * panel.sinRotation - deltaY * panel.cosRotation < 0)
			stepY = -EDGE;
		if (panel.mouseY > size.height - EDGE && deltaX * panel.sinRotation - deltaY * panel.cosRotation > 0)
			stepY = EDGE;
		if (stepX == 0 && stepY == 0)
			return;
		// The 10-pixel step is converted back to world units using scale and the rotation.
		panel.projection.translate(panel.scale * (stepX * panel.cosRotation + stepY * panel.sinRotation),
				panel.scale * (stepX * panel.sinRotation - stepY * panel.cosRotation));
		panel.repaint();
	}

	/**
	 * Sets the plain stroke and opacity the tools draw with.
	 */
	public void paint(Graphics2D g, Dimension size, RegattaMapPanel panel) {
		g.setStroke(GraphStyles.thinStroke);
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
	}

	/**
	 * Called when an overlay is removed from the map.
	 */
	public void onOverlayRemoved(Renderer renderer) {
		panel.repaint();
	}

	/**
	 * Draws a small cross centred on (x, y).
	 */
	public final void drawCross(Color color, Graphics2D g, int x, int y) {
		g.setColor(color);
		// Each arm is 6 px long, so the cross is 13 px wide.
		g.drawLine(x - 6, y, x + 6, y);
		g.drawLine(x, y - 6, x, y + 6);
	}

	/**
	 * Distance in pixels between two screen points.
	 */
	public static double distance(int x1, int y1, int x2, int y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}
}
