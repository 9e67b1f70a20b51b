/*
 * Acts as a `Renderer` that draws a `ProximityTracker`'s target position as a small circle with a
 * name label and a leader line. While painting, it writes back into the tracker whether the active
 * zone selection contains the target. `getValue` returns the tracker's waypoint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public final class WaypointPainter
implements Renderer
{
	private ProximityTracker state;
	
	public WaypointPainter(ProximityTracker state)
	{
		this.state = state;
	}

	public final void paint(Graphics2D g, Dimension dimension, RegattaMapPanel mapView, ZoneSelectTool tool)
	{
		final Position pos = state.target;
		final boolean hit = tool.isSelectionActive() && tool.contains(pos);
		// Painting has a side effect: `enabled` is recomputed on every paint from the current
		// selection.
		this.state.enabled = hit;

		// An 8x8 oval offset by this radius centres the circle on the point.
		final double radius = 4;
		g.setColor(hit ? Color.GREEN : Color.RED);
		g.drawOval(
				(int)(mapView.toScreenX(pos.getX(), pos.getY()) - radius),
				(int)(mapView.toScreenY(pos.getX(), pos.getY()) - radius),
				8, 8
			);
		
		// The circle is filled translucent green when the tracker reports `near` or the selection
		// covers it.
		if(state.near || hit)
		{
			g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			g.setColor(Color.GREEN);
			g.fillOval(
					(int)(mapView.toScreenX(pos.getX(), pos.getY()) - radius),
					(int)(mapView.toScreenY(pos.getX(), pos.getY()) - radius),
					8, 8
				);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		}
		
		g.setStroke(GraphStyles.dashedStroke);
		g.setColor(hit ? Color.GREEN : Color.BLACK);
		g.setStroke(GraphStyles.thinStroke);
		// The label sits 15 px right of and 15 px above the point. The line below joins the label
		// corner to 3 px from the centre.
		g.drawString(state.waypoint.name,
				(int)(mapView.toScreenX(pos.getX(), pos.getY()) + 15),
				(int)(mapView.toScreenY(pos.getX(), pos.getY()) - 15)
			);
		g.drawLine(
				(int)(mapView.toScreenX(pos.getX(), pos.getY()) + 15),
				(int)(mapView.toScreenY(pos.getX(), pos.getY()) - 15),
				(int)(mapView.toScreenX(pos.getX(), pos.getY()) + 3),
				(int)(mapView.toScreenY(pos.getX(), pos.getY()) - 3)
			);
	}

	public final Object getValue()
	{
		return state.waypoint;
	}

	public final BoundingBox getBounds()
	{
		// This renderer reports no bounds.
		return null;
	}

	public final int getIndex()
	{
		// The index is a fixed 1000, the same for every instance.
		return 1000;
	}

}
