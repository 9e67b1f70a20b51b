/*
 * Map tool that measures from a point fixed by a mouse press to each track's current position,
 * giving the distance and a relative angle. A press stores the point and sets mode to 1; mouse
 * moves and drags only repaint. Each paint draws a red cross at the mouse. Once mode is 1, it also
 * draws a line from each track painter's cursor to the anchor, with a two-row label at the line's
 * midpoint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BearingLayer  extends MapTool
{
    public String toString()
    {
        return Messages.getString("bearingNoHtml");
    }
    /**
     * 0 until the first press, then 1. onMouseReleased and endMark leave it at 1, so the
     * measurement stays drawn after the button is released.
     */
    private int mode = 0;
    private Position startPoint;
    /**
     * Only the values, cast to TrackPainter, are read while painting.
     */
    private HashMap items;
    private GeoPoint startPosition;
    public BearingLayer(RegattaMapPanel rm, HashMap runPainters)
    {
        super(rm);
        this.items = runPainters;
        this.startPosition = null;
    }
    
  
    
    public final void onMouseMoved()
    {
        this.panel.repaint();
    }
    
    public final void onMouseDragged(double lat, double lon)
    {
        super.onMouseDragged(lat,lon);
        this.panel.repaint();
    }
    
    public final void endMark()
    {

    }
    
    public final void onMousePressed()
    {
        // The press is kept as a geographic point, used for the bearing, and as a projected point,
        // used for the anchor and the distance.
        startPosition = new GeoPoint(this.panel.cursorState);
        this.startPoint = new MeasurePoint(this.panel.cursorProjection);
        this.mode = 1;
    }
    

    public final void onMouseReleased()
    {
    }
    
    private int runX,runY,anchorX,anchorY;
    
    public final void paint(Graphics2D gr, Dimension dim, RegattaMapPanel rm)
    {
        super.paint(gr,dim,rm);
        if (this.panel.mouseInside)
        {
            drawCross(Color.RED, gr, this.panel.mouseX, this.panel.mouseY);
        }
        if (this.mode == 1)
        {
            ArrayList al = new ArrayList();
            // The anchor's screen position is recomputed on each paint from the stored projected
            // point.
            this.anchorX = this.panel.toScreenX(this.startPoint.getX(), this.startPoint.getY());
            this.anchorY = this.panel.toScreenY(this.startPoint.getX(), this.startPoint.getY());
            Iterator i = this.items.values().iterator();
            if (this.mode == 1)
            {

                while (i.hasNext())
                {
                    TrackPainter r = (TrackPainter) i.next();

                    Position toPx = r.cursor;
                    this.runX = this.panel.toScreenX(toPx.getX(), toPx.getY());
                    this.runY = this.panel.toScreenY(toPx.getX(), toPx.getY());
                    gr.setColor(r.replay.color);
                    gr.setComposite(GraphStyles.COMPOSITE_STRONG);
                    gr.setStroke(GraphStyles.thinStroke);
                    gr.drawLine(runX, runY, anchorX, anchorY);
                    
                    TrackPoint k = r.sampleAt(r.currentIndex);
                    // The angle is measured against heading + 90, not the heading itself. For
                    // example, heading 10 gives 100; a bearing of 350 then gives 250, which the
                    // step below wraps to -110, and the label shows 110°.
                    double trackHeading = k.heading+90;
                    double bearing = Math.toDegrees(GeoDistance.bearing(k, this.startPosition));
                   
                    int angle;
                    // angle relative to the track heading, kept within -180..180
                    angle = (int) (bearing-trackHeading);
                    if (angle < -180)
                    {
                        angle = angle+360;
                    }
                    if (angle > 180)
                    {
                        angle = angle -360;
                    }
                    // Straight-line distance in projected coordinates between the anchor and the
                    // track cursor; offsets of 3 and 4, for example, give 5.
                    String s = DistanceFormatter.formatDistance(Math.sqrt((this.startPoint.getX()-toPx.getX())*(this.startPoint.getX()-toPx.getX())+(this.startPoint.getY()-toPx.getY())*(this.startPoint.getY()-toPx.getY())));
                    
                    al.clear();
                    al.add(s);
                    
                    // The sign is dropped, so points on either side of the track show the same
                    // angle.
                    al.add("angle="+ Math.abs(angle)+"\u00b0");
                   
                    if (al.size() > 0)
                    {
                        int labelWidth = 0;
                        for (int labelRow = 0; labelRow < al.size(); labelRow++)
                        {
                            labelWidth = Math.max(labelWidth, 
                                    (int) gr.getFontMetrics().getStringBounds((String) al.get(labelRow), gr).getWidth());
                        }
                        int labelHeight = gr.getFontMetrics().getHeight();
                        
                        //paint box
                        int px = (runX+this.anchorX)/2-labelWidth/2;
                        // py is half a font height below the midpoint. The box starts 10 above py,
                        // and rows use the same -10 offset, so the text falls inside the box.
                        int py = (runY+this.anchorY)/2+labelHeight/2;
                        
                        gr.setColor(r.replay.color);
                        gr.setComposite(GraphStyles.COMPOSITE_STRONG);
                        // The box adds 3 on each side of the widest row and spans one font height
                        // per row plus 3.
                        gr.fillRoundRect(px+0-3, py-10, labelWidth+6, 
                                labelHeight *al.size()+3, 10, 10);
                        gr.setColor(Color.BLACK);
                        gr.setComposite(GraphStyles.COMPOSITE_OPAQUE);
                        
                        // paint rows
                        for (int labelRow1 = 0; labelRow1 < al.size(); labelRow1++)
                        {
                            gr.drawString((String) al.get(labelRow1), 
                                    px+0, py+labelHeight * labelRow1 +labelHeight-10
                                    );
                        }
                        
                    
                    }
                    gr.setComposite(GraphStyles.COMPOSITE_OPAQUE);
                    gr.setStroke(GraphStyles.thickStroke);
                    // Runs inside the loop, so the anchor cross is drawn once per track.
                    this.drawCross(Color.RED, gr, this.anchorX, this.anchorY);

                    
                }
            }
        }
    }
    
}
