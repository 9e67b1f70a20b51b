/*
 * Map drag tool that places an escape zone: drawSegment creates the zone at the press point with a
 * radius from press to release and adds it to the session. extendSegment then resizes it from the
 * panel's press and current world coordinates, and getPrimaryLabel shows the radius.
 */
package unnamed;

/**
 * A MapDragTool designed for adding escape zones to the course.
 */
public final class VirtualRunMode extends MapDragTool {

    /**
     * Null until drawSegment runs, so extendSegment and getPrimaryLabel need a zone created first.
     */
    private EscapeZone escapeZone;

    public VirtualRunMode(RegattaMapPanel panel) {
        super(panel);
    }

    /**
     * Name of this tool.
     */
    public final String toString() {
        return Messages.getString("addEscapeZoneNoHtml");
    }

    public final String getSecondaryLabel() {
        return Messages.getString("addEscapeZoneClick1");
    }

    public final String getTertiaryLabel() {
        return Messages.getString("addEscapeZoneClick2");
    }

    public final void drawSegment(double downX, double downY, double upX, double upY) {
        escapeZone = new EscapeZone(panel.dataSource.translate((downX), (downY), 0.0), Distances.distance(downX, downY, upX, upY));
        panel.session.addItem((NamedItem)escapeZone);
    }

    public final void extendSegment(double worldX, double worldY) {
        double zoneRadius = Distances.distance(panel.pressWorldX, panel.pressWorldY, panel.worldX, panel.worldY);
        escapeZone.setRadius(zoneRadius);
    }

    public final String getPrimaryLabel() {
        return "radius = " + NumberFormats.twoDecimals.format(escapeZone.radius);
    }

}
