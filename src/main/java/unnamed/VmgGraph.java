/*
 * Plots each track's velocity made good, scaled by the container's speed unit factor, and keeps it
 * in step with the wind model. The constructor registers this panel as a wind listener, and each
 * wind change reinitialises every track last computed for another direction before the plotted
 * range is recomputed.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;

/**
 * Graph of the velocity made good: the speed towards the wind (TrackPoint.accuracy, m/s),
 * computed for each point when the wind direction changes.
 */
public final class VmgGraph extends TrackGraphPanel
{

    private ArrayList runs;
    private WindModel windModel;

    public VmgGraph(RenderChain renderchain, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller)
    {
        super(renderchain, trackmodel, playbackclock, mapcontroller);
        runs = trackmodel.getLayer("track").items;
        windModel = trackmodel.windModel;
        windModel.addChangeListener(this);
    }

    public final double computeValue(Track track, int i)
    {
        // The value is read from the point's accuracy field and scaled, so 5 m/s with a factor of
        // 3.6 plots as 18.
        return track.getPoint(i).accuracy * container.speedUnitFactor;
    }

    public final double computeMax(Track track)
    {
        return track.maxPressure * container.speedUnitFactor;
    }

    public final double computeMin(Track track)
    {
        return track.minPressure * container.speedUnitFactor;
    }

    public final String getLabel()
    {
        return Messages.getString("vmggraph");
    }

    public final void stateChanged(ChangeEvent changeevent)
    {
        super.stateChanged(changeevent);
        // runs stays null until the constructor body assigns it, so an event arriving before then
        // gets only the superclass handling.
        if(runs == null)
        {
            return;
        }
        if(changeevent.getSource() == windModel)
        {
            for(int i = 0; i < runs.size(); i++)
            {
                Track track = (Track)runs.get(i);
                if(track.threshold != windModel.direction)
                {
                    CumulatedUpwindGraph.initTrack(track, windModel);
                }
            }

            recomputeRange();
        }
    }
}
