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

    public final Position unproject(Blank Blank) {
        if(zone > 0)
            return new UtmPoint(zone, Blank);
        else
            return new UtmPoint(Blank);
    }

    public final Position project(Blank Blank) {
        if(zone > 0)
            return new UtmPoint(zone, Blank);
        UtmPoint utmpoint = new UtmPoint(Blank);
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
