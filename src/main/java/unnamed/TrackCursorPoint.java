/*
 * A view target that follows the cursor position of one track's painter. The painter is looked up
 * in the panel's routeOverlays on every call, so the point moves as the cursor does.
 */
package unnamed;

/**
 * Point following the cursor of a single track
 */
public final class TrackCursorPoint implements ViewTarget {
	private Track track;
	private final RegattaMapPanel panel;
	
	public TrackCursorPoint(RegattaMapPanel panel, Track track) {
		this.panel = panel;
		this.track = track;
	}

	public final boolean isValid(){ // check point exists
		TrackPainter tp = (TrackPainter) this.panel.routeOverlays.get(this.track);
		
		if(tp == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Dereferences the painter without a check; isValid tells whether one exists.
	 */
	public final double getX() {
		Position p; 
		TrackPainter tp = (TrackPainter) this.panel.routeOverlays.get(this.track);
		p = tp.cursor;
		return p.getX();
	}

	public final double getY() {
		Position p; 
		TrackPainter tp = (TrackPainter) this.panel.routeOverlays.get(this.track);
		p = tp.cursor;
		return p.getY();
	}
	
	public final boolean isSamePoint(ViewTarget b){
		if(!(b instanceof TrackCursorPoint)){
			return false;
		}
		
		// Compares by track identity, not equals; null or another ViewTarget type gives false.
		if(((TrackCursorPoint) b).track == this.track){
			return true;
		} else {
			return false;
		}
	}
}
