package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * A mouse mode of the 2D map: RegattaMapPanel forwards its mouse events to the active mode
 * and lets it paint over the map.
 */
public interface Mode {
	public abstract void activate();

	public abstract void deactivate();

	/**
	 * The mouse hooks take no position; a mode reads it from the panel (mouseX, mouseY).
	 */
	public abstract void onMouseMoved();

	public abstract void onMousePressed();

	public abstract void onMouseReleased();

	public abstract void onScaleChanged();

	/**
	 * Called while the mouse is dragged, with the move in world coordinates.
	 */
	public abstract void onMouseDragged(double deltaX, double deltaY);

	public abstract void paint(Graphics2D g, Dimension size, RegattaMapPanel panel);
}
