package unnamed;

public final class BuoyDragger extends Item {
    public Position startPoint;
    public Position endPoint;
    private Buoy buoy;

    public BuoyDragger(ProjectionBase proj,Buoy buoy) {
        super(proj, buoy);
        this.buoy = buoy;
        startPoint = toPosition(this.buoy.position);
        endPoint = toPosition(this.buoy.offsetPoint);
    }

    public boolean dragging = false;

    public final boolean isNear(Position pt,double tolerance) {
        if (buoy.isLinked()) return false;
        //not allowed to drag a buoy that follows a track.
        dragging=distance(startPoint, pt)<=tolerance;
        return dragging;
    }

    public final void dragTo(double deltaX,double deltaY,Position startB,Position endB) {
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
