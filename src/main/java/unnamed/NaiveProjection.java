package unnamed;

/** Defines a naive (equirectangular) projection: longitude and latitude scaled to metres
  */

public final class NaiveProjection
        extends ProjectionBase {

    public NaiveProjection() {
        // The cursor starts at the inherited position.
        cursor = new MetricPoint(position);
    }

    /**
     * unproject and project build the same MetricPoint, so both directions use one conversion.
     */
    public final Position unproject(GeoPoint GeoPoint) {
        return new MetricPoint(GeoPoint);
    }

    public final Position project(GeoPoint GeoPoint) {
        return new MetricPoint(GeoPoint);
    }

    public final String getLabel() {
        return "Naive Projection";
    }
}
