package unnamed;

public final class UtmPoint extends Position
{
    private static UtmConverter utmConverter = new UtmConverter();

    public int zone = -1;
    public boolean north; // false if south
    
    public UtmPoint(Blank p)
    {
        this(-1,p);
    }
    
    /**
     * Construct a UTM coordinate
     * @param zone the UTM zone to use, or -1 to auto-fit
     * @param p1 the point
     */
    public UtmPoint(int zone, Blank p1)
    {   
        super(p1);

        LatLon latlon = new LatLon(Math.toRadians(p1.longitude),
                Math.toRadians(p1.latitude), p1.elevation);

        UtmConverter utm = (zone <= 0)
            ? UtmConverter.fromLatLon(latlon)
            : UtmConverter.fromLatLon(zone, latlon);

        this.zone = utm.zone;
        this.x = utm.x;
        this.y = utm.y;
        this.elevation = utm.elevation;
        this.north = (p1.latitude >= 0);
    }

    public final void setZone(int i)
    {
        UtmConverter utm = UtmConverter.fromLatLon(i,
                new LatLon(Math.toRadians(eventBus.longitude), Math.toRadians(eventBus.latitude), eventBus.elevation));
        zone = utm.zone;
        x = utm.x;
        y = utm.y;
        elevation = utm.elevation;
    }

    public final String toString()
    {
        return "zone=" + zone + " " + super.toString();
    }

    public final void onChanged()
    {
        UtmConverter y = new UtmConverter(zone, x, this.y, elevation, north);
        LatLon latlon = y.toLatLon();
        eventBus.translate(Math.toDegrees(latlon.longitude),
                Math.toDegrees(latlon.latitude));
    }

    public final void onMoved()
    {
        LatLon latlon = new LatLon(Math.toRadians(eventBus.longitude),
                Math.toRadians(eventBus.latitude), eventBus.elevation);

        UtmConverter utm = UtmConverter.fromLatLon(zone, latlon);

        x = utm.x;
        y = utm.y;
        elevation = utm.elevation;
        north = (eventBus.latitude >= 0);
    }
}
