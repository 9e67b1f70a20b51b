package unnamed;

import java.util.ArrayList;

/**
 * Point at the mean cursor position of a set of tracks
 */
public final class MeanCursorPoint implements ViewTarget {
	public ArrayList tracks; // all referenced tracks
	private final RegattaMapPanel panel;

	public MeanCursorPoint(RegattaMapPanel panel, ArrayList tracks) {
		this.panel = panel;
		// Shallow copy: later changes to the caller's list do not change this point, but the track
		// objects are shared.
		this.tracks = (ArrayList) tracks.clone();
	}

	public final double getX() { 
		double x = 0;
		TrackPainter t = null;

		for(int i=0; i<tracks.size(); i++){
			// The overlay is looked up by track. isValid reports whether every track has one.
			t = (TrackPainter) this.panel.routeOverlays.get(tracks.get(i));
			x += t.cursor.getX();
		}

		// With an empty track list this is 0/0, which gives NaN.
		return x/tracks.size();
	}

	public final double getY() {
		double y = 0;
		TrackPainter t = null;

		for(int i=0; i<tracks.size(); i++){
			t = (TrackPainter) this.panel.routeOverlays.get(tracks.get(i));
			y += t.cursor.getY();
		}

		return y/tracks.size();
	}

	public final boolean isValid() {
		TrackPainter t = null;

		for(int i=0; i<tracks.size(); i++){
			t = (TrackPainter) this.panel.routeOverlays.get(tracks.get(i));
			if(t == null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Compare two points by their referenced tracks collection
	 * @param b The point to compare to
	 * @return true if the points reference the same collection of tracks, i.e each track has the same index
	 */
	public final boolean isSamePoint(ViewTarget b) {
		if(!(b instanceof MeanCursorPoint)){
			return false;
		}

		ArrayList tracks2 = ((MeanCursorPoint) b).tracks;

		if(this.tracks.size() != tracks2.size()){
			return false;
		}

		for(int i=0; i<this.tracks.size(); i++){
			// Tracks are compared by identity and position. The same tracks in another order count
			// as a different point.
			if(this.tracks.get(i) != tracks2.get(i)){
				return false;
			}
		}

		return true;
	}
}
