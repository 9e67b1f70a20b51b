package unnamed;

public interface Point2
{
    public double getX();
    public double getY();
    public boolean isValid();
    public boolean isSamePoint(Point2 other);
}
