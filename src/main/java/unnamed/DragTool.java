/*
 * Base for dragging tools: mouse moves pick the handle under the cursor and the corner within
 * reach, stored in target and in the handle's own target, and drags reach the subclass's onDrag
 * only when both are set.
 */
package unnamed;

/**
 * Abstract base class for the various dragging tools
 * 
 */
public abstract class DragTool extends MapTool {
	public LayerList track;
	public DraggableHandle target;

	public DragTool(RegattaMapPanel panel, LayerList track) {
		super(panel);
		this.track = track;
	}

	public final void onMouseMoved() {
		DraggableHandle handle = null;
		// Scans from the last layer down, so the highest index wins; each layer is cast to
		// DraggableHandle.
		for (int h = this.panel.mapLayers.size() - 1; h >= 0; h--) {
			handle = (DraggableHandle) this.panel.mapLayers.get(h);
			if (handle.isInside(this.panel.cursorProjection)) {
				target = handle;
				// The start point is tried first, so it wins when both corners are within reach.
				if (isWithinReach(this.panel.cursorProjection,handle.startPoint)) {
					handle.setTarget(handle.startPoint);
				} else if (isWithinReach(this.panel.cursorProjection,handle.endPoint)) {
					handle.setTarget(handle.endPoint);
				} else {
					handle.setTarget(null);
				}
				return;
			}	
		}
		target = null;
	}

	public final boolean isWithinReach(Position proj, Position corner) {
		return (Distances.distance(proj, corner) / this.panel.scale < MapLayerOverlay.RADIUS);
	}

	public final void onMouseDragged(double deltaX, double deltaY) {
		if (target == null)
			return;
		if (target.target == null)
			return;
		onDrag(deltaX, deltaY);
	}

	public abstract void onDrag(double deltaX, double deltaY);

	public final void onMousePressed() {
		if (target == null)
			return;
		panel.repaint();
	}

	public final void onMouseReleased() {
	}

}
