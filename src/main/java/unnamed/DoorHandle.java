package unnamed;

import java.awt.geom.Line2D;

/**
 * Map handle of a door (DoorLine): each end can be dragged, or the whole line.
 */
public final class DoorHandle extends Item {
	public Position startPoint;
	public Position endPoint;
	public Mark door;
	/**
	 * -1 nothing hovered, 0 start end, 1 finish end, 3 whole line.
	 */
	public int markMode = -1;

	public DoorHandle(ProjectionBase projection, DoorLine door) {
		super(projection, door);
		this.door = door;
		this.startPoint = toPoint(door.start);
		this.endPoint = toPoint(door.end);
	}

	public final boolean matches(Position viewPoint, double distance) {
		markMode = -1;
		// an end that follows a track is not dragged
		boolean startFree = door.getFirstTrack() == null;
		boolean endFree = door.getLastTrack() == null;
		// Priority is start end, then finish end, then the line body. The whole line moves only
		// when neither end follows a track.
		if (startFree && startPoint.distanceTo(viewPoint) <= distance)
			markMode = 0;
		else if (endFree && endPoint.distanceTo(viewPoint) <= distance)
			markMode = 1;
		else if (startFree && endFree && Line2D.ptSegDist(startPoint.getX(), startPoint.getY(), endPoint.getX(),
				endPoint.getY(), viewPoint.getX(), viewPoint.getY()) <= distance)
			markMode = 3;
		return markMode != -1;
	}

	public final void applyDrag(double worldX, double worldY, Position viewOrigin, Position viewCurr) {
		switch (markMode) {
			case 0:
				if (viewCurr != null)
					startPoint.copyFrom(viewCurr);
				else
					startPoint.translate(worldX, worldY);
				break;
			case 1:
				if (viewCurr != null)
					endPoint.copyFrom(viewCurr);
				else
					endPoint.translate(worldX, worldY);
				break;
			case 3:
				// A whole-line move ignores any snap target and shifts both ends by the same
				// delta.
				startPoint.translate(worldX, worldY);
				endPoint.translate(worldX, worldY);
				break;
		}
	}
}
