package unnamed;

/**
 * A fixed point of the map to centre the view on.
 */
public final class CenterMarker implements ViewTarget {
	private final double x;
	private final double y;

	public CenterMarker(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final boolean isValid() {
		return true;
	}

	/**
	 * Exact double comparison: only another CenterMarker with identical coordinates counts as the
	 * same point.
	 */
	public final boolean isSamePoint(ViewTarget other) {
		if (!(other instanceof CenterMarker))
			return false;
		return ((CenterMarker) other).x == x && ((CenterMarker) other).y == y;
	}
}
