/*
 * Map tool for dragging virtual run handles. Mouse moves pick the first handle layer whose hit
 * test passes within the handle size scaled to the map. paint draws that run's info unless the hit
 * part is 4. Drags move the handle and may snap it to a nearby waypoint.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Move virtual run handle points.
 */
public final class VirtualRunAdjuster extends MapTool {
    private boolean wasNear = false;
    public HandleDragger hoveredPoint = null;

	public VirtualRunAdjuster(RegattaMapPanel panel, LayerList rv) {
		super(panel);
	}

	/**
	 * Render run info of the hovered handle.
	 */
	public final void paint(Graphics2D g2d, Dimension d, RegattaMapPanel mp) {
        if (hoveredPoint==null) return;
        if (hoveredPoint.hitPart==4) return;

        AddVirtualRunTool.drawRunInfo(g2d,hoveredPoint.virtualRun);

	}

	public final void onMousePressed() {
	}

	public final void onMouseReleased() {
	}

	public final void onMouseMoved() {
        ArrayList runLayers = panel.virtualRunLayers;
        hoveredPoint=null;
		for (int i = 0; i < runLayers.size();i++) {
            HandleDragger l = (HandleDragger)runLayers.get(i);
            if (l.hitTest(panel.cursorProjection,panel.scale*RouteRenderer.handleSize)) {
                hoveredPoint = l;
                break;
            }
        }
            // Repaints even when nothing was hit, so the info from a previous hover disappears.
            panel.repaint();
    }


	/**
	 * Drags the hovered handle, snapping it to a nearby mark.
	 */
	public final void onMouseDragged(double dx, double dy) {
        if (hoveredPoint==null) return;
		super.onMouseDragged(dx, dy);
		Position proj1 = panel.cursorProjection;
        ArrayList markLayers = panel.waypointLayers;
        Position mark = null;

		for (int j = 0; j < markLayers.size(); j++) {
			Position pt1 = ((ProximityTracker) markLayers.get(j)).target;
			// Snaps when the cursor is less than 10 units away after dividing by scale. Once a
			// snap ends, the first layer that is not near sets mark to the cursor position instead
			// of null, which passes the release point to dragHandle.
			if (Distances.distance(proj1, pt1) / panel.scale<10) {
				mark = pt1;
				wasNear = true;
				break;
			}
			if (wasNear)
				mark = proj1;
			wasNear = false;
		}

        hoveredPoint.dragHandle(dx, dy, panel.cursorProjection, mark);
	}
	
	public final String toString() {
		return Messages.getString("adjustVirtualRun");
	}

}
