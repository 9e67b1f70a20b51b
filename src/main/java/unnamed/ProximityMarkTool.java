/*
 * Drag tool that places a circular proximity mark. drawSegment creates a ProximityPoint centred on
 * the first point, with the segment length as its radius, and adds it to the session.
 * extendSegment then resizes that same mark.
 */
package unnamed;

public final class ProximityMarkTool extends MapDragTool
{

    private ProximityPoint mark;

    public ProximityMarkTool(RegattaMapPanel regattamappanel)
    {
        super(regattamappanel);
    }

    public final String toString()
    {
        return Messages.getString("addProximityMarkNoHtml");
    }

    public final String getSecondaryLabel()
    {
        return Messages.getString("addProximityPointClick1");
    }

    public final String getTertiaryLabel()
    {
        return Messages.getString("addProximityPointClick2");
    }

    public final void drawSegment(double x1, double y1, double x2, double y2)
    {
        // The centre is translated from the first point's world coordinates at height 0.
        mark = new ProximityPoint(panel.dataSource.translate(x1, y1, 0.0D), Distances.distance(x1, y1, x2, y2));
        panel.session.addItem(mark);
    }

    public final void extendSegment(double x, double y)
    {
        // x and y are ignored; the radius is measured from the panel's press point to its current
        // world point. drawSegment must have run first so that mark exists.
        double radius = Distances.distance(panel.pressWorldX, panel.pressWorldY, panel.worldX, panel.worldY);
        mark.setRadius(radius);
    }

    public final String getPrimaryLabel()
    {
        // Reads mark's radius, so this also needs a mark to have been created.
        return (new StringBuffer()).append("radius = ").append(NumberFormats.twoDecimals.format(mark.radius)).toString();
    }
}
