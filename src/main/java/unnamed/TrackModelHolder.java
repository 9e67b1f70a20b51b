/*
 * Wraps a TrackModel and adds each given waypoint to it through addItem.
 */
package unnamed;

public final class TrackModelHolder
{
    private TrackModel tracks;
    public TrackModelHolder(TrackModel tracks)
    {
        this.tracks = tracks;
    }
    
    public final void addWaypoint(Waypoint w)
    {
        this.tracks.addItem(w);
    }
}
