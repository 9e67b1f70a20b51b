package unnamed;

/**
 * Interface for an object with defined size.
 */
public interface Bounds2D {
    /**
     * @return minimum "x" value in bounds
     */
    double getMinX();

    /**
     * @return minimum "y" value in bounds
     */
    double getMinY();

    /**
     * @return maximum "x" value in bounds
     */
    double getMaxX();

    /**
     * @return maximum "y" value in bounds
     */
    double getMaxY();
}
