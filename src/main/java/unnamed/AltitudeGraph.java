/*
 * Plots each track sample's elevation on an axis scaled between the track's stored minimum and
 * maximum altitude. The inherited graph panel calls these hooks, and this graph draws in MODE_GAP.
 */
package unnamed;

public final class AltitudeGraph extends TrackGraphPanel
{
    public AltitudeGraph(RenderChain mg, TrackModel model, PlaybackClock settings)
    {
        super(mg, model, settings);
    }
    
    public final double computeValue(Track trk, int sampleIndex)
    {
        return trk.getPoint(sampleIndex).elevation;
    }
    
    public final double computeMax(Track trk)
    {
        return trk.maxAltitude;
    }
    
    public final double computeMin(Track trk)
    {
        return trk.minAltitude;
    }
    
    public final String getLabel()
    {
        return Messages.getString("altigraph");
    }
    
    public final int getMode()
    {
        return MODE_GAP; 
    }

}
