/*
 * Base for projections between geographic and projected positions. translate writes into cursor,
 * which must be set before the call, and returns a new GeoPoint built from position.
 */
package unnamed;

public abstract class ProjectionBase
{
    public abstract String getLabel();
    public abstract Position project(GeoPoint geo);
    public abstract Position unproject(GeoPoint geo);
    
    public Position cursor;
    public GeoPoint position;
    
    public ProjectionBase()
    {
        this.position = new GeoPoint();
    }
    
    
    public final GeoPoint translate(double dx, double dy, double dz) {
        this.cursor.setCoordinates(dx, dy, dz);
        return new GeoPoint(this.position);
    }
}
