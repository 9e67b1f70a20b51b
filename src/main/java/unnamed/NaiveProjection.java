package unnamed;

/** Defines a naive (equirectangular) projection: longitude and latitude scaled to metres
  */

public final class NaiveProjection
        extends ProjectionBase {

    public NaiveProjection() {
        cursor = new MetricPoint(position);
    }

    public final Position unproject(Blank Blank) {
        return new MetricPoint(Blank);
    }

    public final Position project(Blank Blank) {
        return new MetricPoint(Blank);
    }

    public final String getLabel() {
        return "Naive Projection";
    }
}
