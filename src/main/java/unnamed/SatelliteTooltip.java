/*
 * Acts as a map tool that finds the route overlay point under the mouse, highlights it, draws a
 * tooltip box with its name, time and two speeds, and on click moves the shared time model to that
 * point's time. `onMouseMoved` sets `hovered`, `hoveredIndex` and `dataSet` together, and `paint`
 * and `onMousePressed` only read them. Until a move has found a point, `hovered` is null, so
 * clicks and painting do nothing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class SatelliteTooltip
extends MapTool
{
	private TrackPainter hovered = null;

	private int hoveredIndex = -1;
	
	private Track dataSet;

	static
	{
		new SimpleDateFormat("HH:mm:ss");
	}
	
	//	Constructor
	public SatelliteTooltip(RegattaMapPanel panel)
	{
		super(panel);
	}
	
	//	Keep point in view
	public final void onMouseDragged(double worldX, double worldY)
	{
	}

	//	Update hovered
	public final void onMouseMoved()
	{
		// The previous highlight is cleared before searching, so at most one overlay keeps a
		// selected index.
		if(this.hovered != null)
		{
			this.hovered.selectedIndex = -1;
			this.panel.repaint();
		}
		
		// The first overlay in the map's iteration order that has a nearby point wins, and later
		// overlays are not checked.
		for(Iterator i = panel.routeOverlays.values().iterator(); i.hasNext(); )
		{
			TrackPainter p = (TrackPainter) i.next();
			// The field is overwritten for each overlay. If no overlay matches, it ends at -1 and
			// `hovered` becomes null below.
			this.hoveredIndex = p.nearestIndex(panel.worldX, panel.worldY, panel.scale);
			if(this.hoveredIndex != -1)
			{
				p.selectedIndex = this.hoveredIndex;
				this.hovered = p;
				this.dataSet = this.hovered.replay;
				this.panel.repaint();
				return;
			}
		}
		 
		// There is no repaint here; when a highlight existed, the repaint above already showed it
		// cleared.
		this.hovered = null;
	}
	
	//	Click
	public final void onMousePressed()
	{
		if(this.hovered == null)
		{
			return;
		}

		// The cast requires the hovered `Track` to also be a `TimeWindowSource`. The time is
		// passed in milliseconds.
		this.panel.timeModel.moveTo((TimeWindowSource) this.dataSet, this.dataSet.getPoint(this.hoveredIndex).time.getTime());
	}
	
	//	Exit
	public final void onMouseReleased()
	{
	}

	//	Paint
	public final void paint(Graphics2D g, Dimension size, RegattaMapPanel mapView)
	{
		if(this.hovered == null)
		{
			return;
		}
		
		g.setFont(GraphStyles.FONT_MEDIUM);
		
		TrackPoint point = this.dataSet.getPoint(this.hoveredIndex);
		// The hovered painter's world point is converted to screen space, and each conversion
		// takes both coordinates.
		int x = this.panel.toScreenX(this.hovered.pointAt(this.hoveredIndex).getX(), this.hovered.pointAt(this.hoveredIndex).getY());
		int y = this.panel.toScreenY(this.hovered.pointAt(this.hoveredIndex).getX(), this.hovered.pointAt(this.hoveredIndex).getY());
		
		int h = g.getFontMetrics().getHeight();
		int w = 0;
		
		ArrayList list = new ArrayList();
		list.add(Messages.getString("name") + " : " + this.dataSet.name);
		// The time goes through `toDisplayTime`, so the shown value can differ from the raw point
		// time.
		list.add(Messages.getString("time") + " : " + TimeFormat.formatTime(this.panel.timeModel.toDisplayTime(this.dataSet, point.time).getTime()));
		list.add(
				Messages.getString("speed") + " : " + 
				NumberFormats.twoDecimals.format(point.averageSpeed * mapView.mapState.speedUnitFactor) + " " +
				mapView.mapState.getSpeedUnitLabel()
			);
		list.add(
				Messages.getString("dopplerSpeed") + " : " + 
				NumberFormats.twoDecimals.format(point.speed * mapView.mapState.speedUnitFactor) + " " +
				mapView.mapState.getSpeedUnitLabel()
			);
		
		// The box width is the widest line, measured with the font set above.
		for(int k = 0; k < list.size(); k++)
		{
			w = Math.max(w, (int) g.getFontMetrics().getStringBounds((String) list.get(k), g).getWidth());
		}
		
		g.setColor(this.dataSet.color);
		g.setComposite(GraphStyles.COMPOSITE_STRONG);
		// The box sits 20 px right of and 10 px below the point, with 3 px padding on each side.
		// For example, w=100 and four lines of h=15 give a 106x63 box at (x+17, y+10).
		g.fillRoundRect(
				x + 20 - 3,
				y + 10,
				w + 6,
				list.size() * h + 3,
				10,
				10
			);
		g.setColor(Color.BLACK);
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		
		for(int k = 0; k < list.size(); k++)
		{
			// Line k has its baseline at y+10+(k+1)*h, so the first line starts inside the top of
			// the box.
			g.drawString((String) list.get(k), x + 20, y + h + k * h + 10);
		}
	}
	
	public final String toString()
	{
		return Messages.getString("showDataNoHtml");
	}
}
