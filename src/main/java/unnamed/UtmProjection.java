/*
 * UTM projection whose zone is fixed by the first projected point. Until then zone is -1 and each
 * point picks its own zone; afterwards every point is forced into that zone, so all later points
 * share one grid.
 */
package unnamed;

/** Defines a Projection to the Universal Transverse Mercator coordinate system
  */

public final class UtmProjection
        extends ProjectionBase {
    public int zone;
    private boolean southHemisphere;

    public UtmProjection() {
        zone = -1;
        southHemisphere = false;
        cursor = new UtmPoint(position);
    }

    public final Position unproject(GeoPoint point) {
        // Unlike project, this never fixes the zone.
        if(zone > 0)
            return new UtmPoint(zone, point);
        else
            return new UtmPoint(point);
    }

    public final Position project(GeoPoint point) {
        if(zone > 0)
            return new UtmPoint(zone, point);
        // On first use, records the point's zone and north flag and copies both into the shared
        // cursor, so the cursor uses the same zone.
        UtmPoint utmpoint = new UtmPoint(point);
        zone = utmpoint.zone;
        southHemisphere = utmpoint.north;
        ((UtmPoint)cursor).zone = zone;
        ((UtmPoint)cursor).north = southHemisphere;
        return utmpoint;
    }

    public final String getLabel() {
        return "UTM Projection";
    }
}
