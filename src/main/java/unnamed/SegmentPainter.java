/*
 * Draws a door line between two marks: circles at both ends, a wide translucent line under a
 * dashed one, and a label at the middle. Each end follows its linked track's current position when
 * there is one. With tolerance on, both ends are pushed outward along the line. A zone test on the
 * final ends sets the handle's enabled flag, and the mark mode picks which parts are filled or
 * drawn in green.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public final class SegmentPainter extends CalloutLabel
{
	private DoorHandle model;

	/**
	 * Built once from the handle's two points; the track-driven and tolerance-adjusted ends used
	 * in paint do not change it.
	 */
	private BoundingBox bounds;

	/**
	 * Scratch points reused on each paint when tolerance widens the line.
	 */
	private Position tempPointB=new MeasurePoint();
	private Position tempPointA=new MeasurePoint();

	public SegmentPainter(final DoorHandle segment)
	{
		this.model=segment;

		this.bounds=new BoundingBox();
		this.bounds.extend(this.model.startPoint);
		this.bounds.extend(this.model.endPoint);
	}

	public final void paint(final Graphics2D graphics,final Dimension clipRect,
			final RegattaMapPanel mapView,final ZoneSelectTool selectionTool)
	{
		Position point0=this.model.startPoint;
		Position point1=this.model.endPoint;

		Track trace=null;
		if((trace=this.model.door.getFirstTrack())!=null)
		{
			// Painters are stored per projection under "view_" plus its label; the first track
			// drives the start end.
			TrackPainter tp = (TrackPainter)trace.getProperty("view_"+ this.model.projection.getLabel());
			point0=tp.pointAt(tp.effectiveIndex());
		}

		if((trace=this.model.door.getLastTrack())!=null)
		{
			TrackPainter tp = (TrackPainter)trace.getProperty("view_"+this.model.projection.getLabel());
			point1=tp .pointAt(tp.effectiveIndex());
		}

		// The door is cast to DoorLine here, so a door of another type fails at this cast.
		final DoorLine door=(DoorLine)this.model.door;
		final Mark mark=door;
		if(door.hasTolerance()==true)
		{
			final double dX=point1.getX()-point0.getX();
			final double dY=point1.getY()-point0.getY();
			final double l=Math.sqrt(dX*dX+dY*dY);

			// Unit direction from point0 to point1; the two ends must differ so that l is not
			// zero.
			final double uX=dX/l;
			final double uY=dY/l;

			// Example: ends (0,0) and (4,3) give l=5 and u=(0.8,0.6); tolerance 10 gives (-8,-6)
			// and (12,9).
			this.tempPointA.setX(point0.getX()-uX*mark.tolerance);
			this.tempPointA.setY(point0.getY()-uY*mark.tolerance);

			this.tempPointB.setX(point1.getX()+uX*mark.tolerance);
			this.tempPointB.setY(point1.getY()+uY*mark.tolerance);

			point0=this.tempPointA;
			point1=this.tempPointB;
		}

		// Both ends must lie in the active selection for the door to count as inside.
		final boolean insideZone=selectionTool.isSelectionActive()==true&&selectionTool.contains(point0)==true&&selectionTool.contains(point1)==true;
		this.model.enabled=insideZone;

		final double r=6;
		if(insideZone==true)
			graphics.setColor(Color.GREEN);
		else
			graphics.setColor(Color.ORANGE);

		graphics.drawOval((int)(mapView.toScreenX(point0.getX(),point0.getY())-r),(int)(mapView.toScreenY(point0.getX(),point0.getY())-r),(int)(2*r),(int)(2*r));
		graphics.drawOval((int)(mapView.toScreenX(point1.getX(),point1.getY())-r),(int)(mapView.toScreenY(point1.getX(),point1.getY())-r),(int)(2*r),(int)(2*r));

		// Mode 0 fills the start circle, mode 1 the end circle, mode 3 turns the line green; being
		// inside does all three.
		if(this.model.markMode==0||insideZone==true)
		{
			graphics.setColor(Color.GREEN);
			graphics.setComposite(GraphStyles.COMPOSITE_LIGHT);
			graphics.fillOval((int)(mapView.toScreenX(point0.getX(),point0.getY())-r),(int)(mapView.toScreenY(point0.getX(),point0.getY())-r),(int)(2*r),(int)(2*r));
			graphics.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			// Resetting to orange keeps the line colour from leaking out of the fill blocks.
			graphics.setColor(Color.ORANGE);
		}

		if(this.model.markMode==1||insideZone==true)
		{
			graphics.setColor(Color.GREEN);
			graphics.setComposite(GraphStyles.COMPOSITE_LIGHT);
			graphics.fillOval((int)(mapView.toScreenX(point1.getX(),point1.getY())-r),(int)(mapView.toScreenY(point1.getX(),point1.getY())-r),(int)(2*r),(int)(2*r));
			graphics.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			graphics.setColor(Color.ORANGE);
		}
		if(this.model.markMode==3||insideZone==true)
			graphics.setColor(Color.GREEN);

		graphics.setComposite(GraphStyles.COMPOSITE_LIGHT);
		graphics.setStroke(GraphStyles.heavyStroke);
		// This wide, light line is drawn first so that the dashed line below stays visible over
		// it.
		graphics.draw(new Line2D.Double(mapView.toScreenX(point0.getX(),point0.getY()),
														mapView.toScreenY(point0.getX(),point0.getY()),
														mapView.toScreenX(point1.getX(),point1.getY()),
														mapView.toScreenY(point1.getX(),point1.getY())));

		graphics.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		graphics.setStroke(GraphStyles.thinStroke);
		graphics.setColor(Color.ORANGE);
		graphics.setColor(Color.BLACK);

		graphics.setStroke(GraphStyles.dashedStroke);
		graphics.draw(new Line2D.Double(mapView.toScreenX(point0.getX(),point0.getY()),
														mapView.toScreenY(point0.getX(),point0.getY()),
														mapView.toScreenX(point1.getX(),point1.getY()),
														mapView.toScreenY(point1.getX(),point1.getY())));

		graphics.setStroke(GraphStyles.thinStroke);

		// The label is centred on the midpoint of the drawn ends, including any tolerance
		// extension.
		paintLabel(graphics,mapView.toScreenX((point0.getX()+point1.getX())/2,(point0.getY()+point1.getY())/2),mapView.toScreenY((point0.getX()+point1.getX())/2,(point0.getY()+point1.getY())/2));
	}


	public final Object getValue()
	{
		return this.model.door;
	}

	public final BoundingBox getBounds()
	{
		return this.bounds;
	}
}
