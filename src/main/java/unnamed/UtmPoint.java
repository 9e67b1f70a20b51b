/*
 * Holds the UTM form of a geographic point whose x is longitude and y is latitude, both in
 * degrees: a zone, easting in x, northing in y and a hemisphere flag. The constructor and onMoved
 * project from geographic to UTM. onChanged inverts the stored UTM values and moves eventBus to
 * the result. setZone reprojects eventBus into a chosen zone.
 */
package unnamed;

public final class UtmPoint extends Position
{
    public int zone = -1;
    public boolean north; // false if south
    
    public UtmPoint(GeoPoint p)
    {
        this(-1,p);
    }
    
    /**
     * Construct a UTM coordinate
     * @param zone the UTM zone to use, or -1 to auto-fit
     * @param p1 the point
     */
    public UtmPoint(int zone, GeoPoint p1)
    {   
        super(p1);

        GeoCoordinate latlon = new GeoCoordinate(new EcefPoint(Math.toRadians(p1.x),
                Math.toRadians(p1.y), p1.elevation));

        // Any zone of 0 or less lets UtmCoordinate pick the zone itself, and the chosen zone is
        // then read back from utm.zone.
        UtmCoordinate utm = (zone <= 0)
            ? new UtmCoordinate(latlon, 6378137.0, Ellipsoid.eccentricity)
            : new UtmCoordinate(zone, latlon, 6378137.0, Ellipsoid.eccentricity);

        this.zone = utm.zone;
        this.x = utm.easting;
        this.y = utm.northing;
        this.elevation = p1.elevation;
        // Latitude 0 counts as north. onChanged needs this flag to turn the northing back into a
        // latitude.
        this.north = (p1.y >= 0);
    }

    public final void setZone(int i)
    {
        UtmCoordinate utm = new UtmCoordinate(i,
                new GeoCoordinate(new EcefPoint(Math.toRadians(eventBus.x), Math.toRadians(eventBus.y), eventBus.elevation)), 6378137.0, Ellipsoid.eccentricity);
        zone = utm.zone;
        x = utm.easting;
        y = utm.northing;
        elevation = eventBus.elevation;
    }

    public final String toString()
    {
        return "zone=" + zone + " " + super.toString();
    }

    public final void onChanged()
    {
        UtmCoordinate y = new UtmCoordinate(x, this.y, zone, north);
        GeoCoordinate latlon = new GeoCoordinate(y, 6378137.0, Ellipsoid.eccentricity, elevation);
        eventBus.translate(Math.toDegrees(latlon.longitude),
                Math.toDegrees(latlon.latitude));
    }

    public final void onMoved()
    {
        GeoCoordinate latlon = new GeoCoordinate(new EcefPoint(Math.toRadians(eventBus.x),
                Math.toRadians(eventBus.y), eventBus.elevation));

        // The current zone is reused rather than fitted again, so a point moved across a zone
        // boundary keeps its earlier zone.
        UtmCoordinate utm = new UtmCoordinate(zone, latlon, 6378137.0, Ellipsoid.eccentricity);

        x = utm.easting;
        y = utm.northing;
        elevation = eventBus.elevation;
        north = (eventBus.y >= 0);
    }
}
