/*
 * A point exposing X, Y, a validity flag and a same-point test.
 */
package unnamed;

public interface ViewTarget
{
    public double getX();
    public double getY();
    public boolean isValid();
    public boolean isSamePoint(ViewTarget other);
}
