/*
 * Map tool that highlights the visible, single-pass track whose cursor is nearest the mouse and
 * makes its replay the panel's only selected route. Only one painter is active at a time:
 * setActivePainter resets the previous one's highlightMode to 0 and sets the new one's to 1.
 * Pressing the mouse clears the selection and recentres the map on the panel's worldX/worldY
 * point.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;

public final class OverlayListener extends MapTool {

    private TrackPainter activePainter = null;
	private boolean active = false;

	public OverlayListener(RegattaMapPanel panel) 
    {
        super(panel);
		panel.addOverlayListener(this);
    }

	public final void paint(Graphics2D g2D, Dimension dim, RegattaMapPanel panel) {
		// Draws nothing; it acts as a per-frame check that drops the highlight and the selection
		// once the active track's display is hidden.
		if(activePainter != null && !activePainter.displaySettings.isVisible()) {
			this.panel.clearSelectedRoutes();
			setActivePainter(null);
			return;
		}
	}

	private void updateNearest() {
		double minimumDistance = 0.0;
		active = false;

		for ( int i = 0; i < panel.overlays.size(); i++ )
		{
			Object object = panel.overlays.get(i);
			if ( object instanceof TrackPainter )
			{
				TrackPainter painter = (TrackPainter) object;
				if (!painter.displaySettings.isVisible() || ((Track) painter.replay).multiPass)
				{
					continue;
				}
				double distance = Distances.distance(panel.cursorProjection, painter.cursor) / panel.scale;
				// Distance is divided by panel.scale before the 15 limit is applied. Only a
				// strictly smaller distance replaces the current pick, so on a tie the earlier
				// overlay wins. If no painter qualifies, the previous highlight and selection stay
				// as they are.
				if ( (distance <= 15.0) && (!active || distance < minimumDistance) ) {
					minimumDistance = distance;
					setActivePainter( painter );
					active = true;
				}
			}
		}

		if (active)
		{
			panel.clearSelectedRoutes();
			panel.addSelectedRoute(activePainter.replay);
		}
	}

	private void setActivePainter(TrackPainter painter)
	{
		if (activePainter != null) {
			activePainter.highlightMode = 0;
		}
		activePainter = painter;
		if (activePainter != null) {
			activePainter.highlightMode = 1;
		}
	}

	public final void onMouseDragged(double TOUCH_ZONE, double TOUCH_ZONE_1)
    {}

    public final void onMousePressed()
    {
		panel.clearSelectedRoutes();
		setActivePainter(null);
		panel.centerOn(new CenterMarker(panel.worldX, panel.worldY));
        panel.repaint();
    }

    public final void onMouseReleased()
    {}

	public final void onMouseMoved()
	{
		if ( panel.isPanning() )
		{
			return;
		}

		updateNearest();

		if (active)
		{
			// refresh
			panel.repaint();
		}
    }

	public final String toString()
	{
		return Messages.getString("centerOnClickNoHtml");
	}

	@Override
	public void onOverlayRemoved(Renderer renderer) {
		if (renderer == activePainter) {
			setActivePainter(null);
		}
	}
}
