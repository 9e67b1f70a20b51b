package unnamed;

/**
 * A free point in world coordinates, linked to no geographic point.
 */
public final class MeasurePoint extends Position {
	public MeasurePoint() {
		super();
	}

	public MeasurePoint(Position p) {
		super(p);
	}

	// no geographic point to update: Position calls this only when eventBus is set
	public final void onChanged() {
	}

	// no geographic point to follow: never registered as a listener
	public final void onMoved() {
	}
}
