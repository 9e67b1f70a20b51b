/*
 * Graph panel that plots each track point's lateralAcceleration, with the vertical range taken
 * from the track's precomputed minLateralAccel and maxLateralAccel. Drawing is left to the
 * superclass.
 */
package unnamed;

public final class NormalAccelerationGraph extends TrackGraphPanel
{

    public NormalAccelerationGraph(RenderChain renderchain, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller)
    {
        super(renderchain, trackmodel, playbackclock, mapcontroller);
    }

    public final double computeValue(Track track, int i)
    {
        return track.getPoint(i).lateralAcceleration;
    }

    public final double computeMax(Track track)
    {
        return track.maxLateralAccel;
    }

    public final double computeMin(Track track)
    {
        return track.minLateralAccel;
    }

    public final String getLabel()
    {
        return Messages.getString("normalaccelerationgraph");
    }
}
