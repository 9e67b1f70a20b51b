package unnamed;

public final class NormalAccelerationGraph extends TrackGraphPanel
{

    public NormalAccelerationGraph(RenderChain renderchain, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller)
    {
        super(renderchain, trackmodel, playbackclock, mapcontroller);
    }

    public final double computeValue(Track track, int i)
    {
        return track.getPoint(i).lateralAcceleration * 1.0D;
    }

    public final double computeMax(Track track)
    {
        return track.maxLateralAccel * 1.0D;
    }

    public final double computeMin(Track track)
    {
        return track.minLateralAccel * 1.0D;
    }

    public final String getLabel()
    {
        return Messages.getString("normalaccelerationgraph");
    }
}
