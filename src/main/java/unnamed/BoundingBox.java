/*
 * Axis-aligned bounds grown point by point. Until the first point arrives the corners hold zeros
 * that are not treated as data, and reset returns the box to that state.
 */
package unnamed;

public final class BoundingBox {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;
    private boolean initialized;

    public BoundingBox() {
        reset();
    }

    public final void reset() {
        minX = 0.0D;
        minY = 0.0D;
        maxX = 0.0D;
        maxY = 0.0D;
        initialized = false;
    }

    /**
     * Adds the other box's two corners and reports true even when nothing grew.
     */
    public final boolean extend(BoundingBox boundingbox) {
        addPoint(boundingbox.minX, boundingbox.minY);
        addPoint(boundingbox.maxX, boundingbox.maxY);
        return true;
    }

    public final boolean extend(Position position) {
        return addPoint(position.getX(), position.getY());
    }

    /**
     * The first point sets all four edges; later points widen only the edges they fall outside.
     * Returns whether the box changed, so a point already inside gives false.
     */
    private boolean addPoint(double d, double d1) {
        if(!initialized) {
            minX = d;
            minY = d1;
            maxX = d;
            maxY = d1;
            initialized = true;
            return true;
        }
        boolean flag = false;
        if(d < minX) {
            minX = d;
            flag = true;
        }
        if(d > maxX) {
            maxX = d;
            flag = true;
        }
        if(d1 < minY) {
            minY = d1;
            flag = true;
        }
        if(d1 > maxY) {
            maxY = d1;
            flag = true;
        }
        return flag;
    }

    /**
     * Both width and height are 0 for an empty or single-point box.
     */
    public final double getWidth() {
        return maxX - minX;
    }

    public final double getHeight() {
        return maxY - minY;
    }

    public final String toString() {
        return new StringBuffer().append("x0=").append(minX).append(" x1=").append(maxX).append("      ").append("y0=").append(minY).append(" y1=").append(maxY).toString();
    }
}
