package unnamed;

public abstract class ProjectionBase
{
    public abstract String getLabel();
    public abstract Position project(Blank geo);
    public abstract Position unproject(Blank geo);
    
    public Position cursor;
    public Blank position;
    
    public ProjectionBase()
    {
        this.position = new Blank();
    }
    
    
    public final Blank translate(double dx, double dy, double dz) {
        this.cursor.setCoordinates(dx, dy, dz);
        return new Blank(this.position);
    }
}
