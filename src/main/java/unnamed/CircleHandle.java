package unnamed;

/**
 * Map handle of a proximity point or escape zone (a ProximityPoint): the centre can be
 * dragged, and the rim dragged to change the radius.
 */
public final class CircleHandle extends Item {
	public Position position;
	public ProximityPoint arc;
	/**
	 * -1 nothing hovered, 0 centre, 1 rim (resizing).
	 */
	public int mode = -1;

	public CircleHandle(ProjectionBase projection, ProximityPoint arc) {
		super(projection, arc);
		this.arc = arc;
		this.position = toPoint(arc.center);
	}

	/**
	 * Radius in world units.
	 */
	public final double getRadius() {
		return arc.radius;
	}

	/**
	 * mode is reset first so a miss leaves nothing hovered. The centre wins over the rim when both
	 * are within the distance.
	 */
	public final boolean matches(Position viewPoint, double distance) {
		mode = -1;
		if (arc.firstTrack == null) {
			// a mark that follows a track is not dragged
			double d = position.distanceTo(viewPoint);
			if (d <= distance)
				mode = 0;
			else if (Math.abs(d - getRadius()) <= distance)
				mode = 1;
		}
		return mode != -1;
	}

	/**
	 * viewCurr, when given, is a snap target that replaces the relative move.
	 */
	public final void applyDrag(double worldX, double worldY, Position viewOrigin, Position viewCurr) {
		switch (mode) {
			case 0:
				if (viewCurr != null)
					position.copyFrom(viewCurr);
				else
					position.translate(worldX, worldY);
				break;
			case 1:
				// The radius becomes the distance from the centre to the cursor.
				arc.setRadius(position.distanceTo(viewOrigin));
				break;
		}
	}
}
