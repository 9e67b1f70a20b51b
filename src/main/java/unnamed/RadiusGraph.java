/*
 * Plots each track sample's turn radius on a fixed 0 to 50 axis, ignoring the track's own range.
 * The inherited graph panel calls these hooks, and this constructor also passes it a map
 * controller.
 */
package unnamed;

public final class RadiusGraph extends TrackGraphPanel
{
    public RadiusGraph(RenderChain mg, TrackModel model, PlaybackClock settings, MapController wc)
    {
        super(mg, model, settings, wc);
    }
    
    public final double computeValue(Track trk, int sampleIndex)
    {
    	TrackPoint point = trk.getPoint(sampleIndex);
    	double value = point.turnRadius;
        return value;
    }
    
    public final double computeMax(Track trk)
    {
        
        return 50d;
    }
    
    public final double computeMin(Track trk)
    {
        return 0d;
    }
    
    public final String getLabel()
    {
        return Messages.getString("radiusgraph");
    }
    
    
}
