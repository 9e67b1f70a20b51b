/*
 * In the adjust-marks mode, moving the mouse finds the first mark handle in panel.seriesLayers
 * within the hover radius. Dragging passes the move to that handle, snapping onto the target of a
 * waypoint tracker in panel.waypointLayers when the cursor is close. The wasNear flag carries the
 * snap state from one drag event to the next.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Mode 16 "adjust marks": drags the course marks (doors, proximity points,
 * escape zones, buoys); a dragged point snaps onto a nearby waypoint.
 */
public final class HeadingMode extends MapTool {
	private Item hovered = null;
	private boolean wasNear = false;

	public HeadingMode(RegattaMapPanel panel) {
		super(panel);
	}

	/**
	 * Every item's matches is called, even after a hit, because matches also resets that handle's
	 * own mode; only the first hit is kept.
	 */
	public final void onMouseMoved() {
		ArrayList marks = panel.seriesLayers;
		hovered = null;
		for (int i = 0; i < marks.size(); i++) {
			Item item = (Item) marks.get(i);
			if (item.matches(panel.cursorProjection, panel.scale * RouteRenderer.handleSize) && hovered == null)
				hovered = item;
		}
		panel.repaint();
	}

	public final void onMouseDragged(double deltaX, double deltaY) {
		if (hovered == null)
			return;
		super.onMouseDragged(deltaX, deltaY);
		Position snap = null;
		ArrayList waypoints = panel.waypointLayers;
		for (int i = 0; i < waypoints.size(); i++) {
			Position target = ((ProximityTracker) waypoints.get(i)).target;
			// The first waypoint within 10, after dividing the distance by the scale, wins.
			if (Distances.distance(panel.cursorProjection, target) / panel.scale < 10) {
				snap = target;
				break;
			}
		}
		if (snap != null) {
			wasNear = true;
		} else if (wasNear) {
			// leaving a waypoint: put the point back under the cursor
			snap = panel.cursorProjection;
			wasNear = false;
		}
		// When snap is null the handle moves by the deltas; otherwise its point is copied from
		// snap. The whole-door drag always uses the deltas.
		hovered.applyDrag(deltaX, deltaY, panel.cursorProjection, snap);
		panel.repaint();
	}

	public final void paint(Graphics2D g, Dimension size, RegattaMapPanel map) {
		super.paint(g, size, map);
		if (panel.mouseInside && hovered == null)
			drawCross(Color.GRAY, g, panel.mouseX, panel.mouseY);
	}

	public final String toString() {
		return Messages.getString("adjustMarksNoHtml");
	}
}
