package unnamed;

/**
 * Point following the cursor of a single track
 */
public final class AClosure4 implements Point2 {
	private Track track;
	private final RegattaMapPanel panel;
	
	public AClosure4(RegattaMapPanel panel, Track track) {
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
	
	public final boolean isSamePoint(Point2 b){
		if(!(b instanceof AClosure4)){
			return false;
		}
		
		if(((AClosure4) b).track == this.track){
			return true;
		} else {
			return false;
		}
	}
}
