/*
 * Draws a buoy marker on the map: a 12-pixel circle at its reference point, a dashed line to a
 * second point, and a label below. If the buoy is linked to a track, both points are recomputed on
 * every paint from the track's current position. The outcome of the zone test is written back to
 * the dragger's enabled flag, so painting also updates that state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public final class BuoyPainter extends CalloutLabel
{
	/**
	 * Only the dragger's start point is added, once, at construction; later paints do not change
	 * these bounds.
	 */
	private BoundingBox bounds;

	private BuoyDragger source;

	/**
	 * Scratch points reused by every paint of a linked buoy, so one pair of local variables can
	 * serve both cases.
	 */
	private Position point0=new MeasurePoint();
	private Position point1=new MeasurePoint();

	public BuoyPainter(final BuoyDragger marker)
	{
		this.source=marker;

		this.bounds=new BoundingBox();
		this.bounds.extend(this.source.startPoint);
	}

	public final void paint(final Graphics2D graphics,final Dimension clipRect,final RegattaMapPanel mapView,
	final ZoneSelectTool selectionTool)
	{
		final Buoy buoy=this.source.buoy;

		Position point0=this.source.startPoint;
		Position point1=this.source.endPoint;

		if(buoy.isLinked()==true)
		{
			final Track track=buoy.firstTrack;
			// The painter is stored under "view_" plus the projection label, so each projection
			// has its own painter and current point.
			final TrackPainter tp = (TrackPainter)track.getProperty("view_"+this.source.projection.getLabel());
			final Position linkedPosition=tp.pointAt(tp.effectiveIndex());

		this.point1.setX(linkedPosition.getX()+Buoy.getOffsetDistance()*Math.cos(buoy.getOffsetAngle()));
		this.point1.setY(linkedPosition.getY()+Buoy.getOffsetDistance()*Math.sin(buoy.getOffsetAngle()));

		// Example: linked position (100,50), offset angle 0 and tolerance 3 give point0 (97,50);
		// point1 lies the offset distance ahead of (100,50).
		this.point0.setX(linkedPosition.getX()-buoy.tolerance*Math.cos(buoy.getOffsetAngle()));
		this.point0.setY(linkedPosition.getY()-buoy.tolerance*Math.sin(buoy.getOffsetAngle()));

		point0=this.point0;
		point1=this.point1;
		}

		// Inside only while a selection is active and contains point0; point1 is not tested.
		final boolean insideZone=selectionTool.isSelectionActive()==true&&selectionTool.contains(point0);
		this.source.enabled=insideZone;

		final double t=6;
		graphics.setColor(insideZone==true?Color.GREEN:Color.ORANGE);
		graphics.drawOval((int)(mapView.toScreenX(point0.getX(),point0.getY())-t),(int)(mapView.toScreenY(point0.getX(),point0.getY())-t),(int)(2*t),(int)(2*t));
		graphics.setComposite(GraphStyles.COMPOSITE_LIGHT);

		// Otherwise the fill keeps the outline colour, softened by the light composite.
		if(this.source.dragging==true||insideZone==true)
			graphics.setColor(Color.GREEN);

		graphics.fillOval((int)(mapView.toScreenX(point0.getX(),point0.getY())-t),(int)(mapView.toScreenY(point0.getX(),point0.getY())-t),(int)(2*t),(int)(2*t));
		graphics.setComposite(GraphStyles.COMPOSITE_OPAQUE);

		graphics.setStroke(GraphStyles.dashedStroke);
		graphics.setColor(insideZone==true?Color.GREEN:Color.BLACK);
		graphics.draw(new Line2D.Double(mapView.toScreenX(point0.getX(),point0.getY()),
																		mapView.toScreenY(point0.getX(),point0.getY()),
																		mapView.toScreenX(point1.getX(),point1.getY()),
																		mapView.toScreenY(point1.getX(),point1.getY())));
		graphics.setStroke(GraphStyles.thinStroke);
		// The label sits 20 pixels below the circle centre.
		paintLabel(graphics,mapView.toScreenX(point0.getX(),point0.getY()),mapView.toScreenY(point0.getX(),point0.getY())+20);
	}

	public final Object getValue()
	{
		return this.source.buoy;
	}
	public final BoundingBox getBounds()
	{
		return this.bounds;
	}
}
