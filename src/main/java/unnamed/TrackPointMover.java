/*
 * Map tool that highlights the route point nearest the cursor and moves it when dragged. Each
 * mouse move clears the last highlight and scans the route overlays, keeping the first one that
 * reports a nearby index. Drags translate that point, set its sample status to 1 and update the
 * cursor, while press and release do nothing.
 */
package unnamed;

import java.util.Iterator;

/**
 * Move track points earlier or later in time.
 */
public final class TrackPointMover extends MapTool {
    private TrackPainter draggedPoint = null;
    private int draggedIndex = -1;

	public TrackPointMover(RegattaMapPanel panel) {
		super(panel);
	}

	public final void onMouseMoved() {
        if (draggedPoint != null) {
            draggedPoint.selectedIndex = -1;
            panel.repaint();
        }
        for (Iterator iter = panel.routeOverlays.values().iterator();iter.hasNext();) {
            TrackPainter t = (TrackPainter)iter.next();
            draggedIndex = t.nearestIndex(panel.worldX, panel.worldY, panel.scale);
            if (draggedIndex != -1) {
                t.selectedIndex = draggedIndex;
                draggedPoint = t;
                panel.repaint();
                return;
            }
        }
        draggedPoint = null;
    }


	public final void onMouseDragged(double dx, double dy) {
        // Drags do nothing unless the last hover found a point.
        if (draggedIndex == -1 || draggedPoint == null)
            return;
        super.onMouseDragged(dx, dy);
        draggedPoint.pointAt(draggedIndex).translate(dx, dy);
        draggedPoint.sampleAt(draggedIndex).status = 1;
        draggedPoint.updateCursor();
    }

	public final void onMousePressed() {
		
	}
	
	public final void onMouseReleased() {
		
	}
	
	public final String toString() {
		return Messages.getString("moveTRKPTNoHtml");
	}
}
