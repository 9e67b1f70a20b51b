/*
 * Map tool for moving waypoint layers: each mouse move picks the first ProximityTracker in
 * panel.waypointLayers near the cursor and repaints, and a drag passes its two values to that
 * tracker's shift.
 */
package unnamed;

import java.util.ArrayList;

public final class WakeMode extends MapTool {

    private ProximityTracker nearestTracker;

    public WakeMode(RegattaMapPanel panel) 
    {
        super(panel);
    }

    public final void onMouseDragged(double TOUCH_ZONE, double TOUCH_ZONE_1)
    {
        if(nearestTracker != null)
            nearestTracker.shift(TOUCH_ZONE, TOUCH_ZONE_1);
    }

    public final void onMousePressed()
    {}

    public final void onMouseReleased()
    {}

	public final void onMouseMoved()
	{
		ArrayList list = panel.waypointLayers;

		// Cleared before searching, so a drag after the cursor leaves every tracker moves nothing.
		nearestTracker = null;

        for (int i = 0; i < list.size(); i++) {
            ProximityTracker tracker = (ProximityTracker) list.get(i);
			// The tolerance is four times panel.scale, and the first match in list order wins.
			if (tracker.isNear(panel.cursorProjection, panel.scale * 4.0))
			{
				nearestTracker = tracker;
				break;
			}
		}

        panel.repaint();
    }

	public final String toString()
	{
		return Messages.getString("adjustWayPointsTTT");
	}
}
