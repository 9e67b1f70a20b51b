/*
 * Map item that lets an unlinked buoy be dragged. matches records whether the press landed within
 * tolerance of the buoy's position. applyDrag then either snaps that position onto a given point
 * and recomputes the offset point, or shifts both ends by the drag delta.
 */
package unnamed;

public final class BuoyDragger extends Item {
    public Position startPoint;
    public Position endPoint;
    public Buoy buoy;

    public BuoyDragger(ProjectionBase proj,Buoy buoy) {
        super(proj, buoy);
        this.buoy = buoy;
        startPoint = toPoint(this.buoy.position);
        endPoint = toPoint(this.buoy.offsetPoint);
    }

    public boolean dragging = false;

    public final boolean matches(Position pt,double tolerance) {
        if (buoy.isLinked()) return false;
        //not allowed to drag a buoy that follows a track.
        dragging=distance(startPoint, pt)<=tolerance;
        return dragging;
    }

    public final void applyDrag(double deltaX,double deltaY,Position startB,Position endB) {
        if (!dragging) return;
        if (endB!=null) {
            startPoint.copyFrom(endB);
            buoy.updateOffsetPoint();
            return;
        }
        startPoint.translate(deltaX,deltaY);
        endPoint.translate(deltaX,deltaY);
    }

}
