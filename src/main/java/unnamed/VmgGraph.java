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
    private TimedValue2 windModel;

    public VmgGraph(RenderChain renderchain, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller)
    {
        super(renderchain, trackmodel, playbackclock, mapcontroller);
        runs = trackmodel.getLayer("track").items;
        windModel = trackmodel.windModel;
        windModel.addChangeListener(this);
    }

    public final double computeValue(Track track, int i)
    {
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
        if(runs == null)
        {
            return;
        }
        if(changeevent.getSource() == windModel)
        {
            for(int i = 0; i < runs.size(); i++)
            {
                Track track = (Track)runs.get(i);
                if(track.threshold != windModel.speed)
                {
                    updateTrack(track);
                }
            }

            recomputeRange();
        }
    }

    // the same wind-relative values as CumulatedUpwindGraph and WindAngleGraph compute
    private void updateTrack(Track track)
    {
        double minRate = 0.0D;
        double maxRate = 0.0D;
        double cumulated = 0.0D;
        double minCumulated = 0.0D;
        double maxCumulated = 0.0D;
        for(int i = 0; i < track.getPointCount(); i++)
        {
            TrackPoint trackpoint = track.getPoint(i);
            double windAngle;
            if((windAngle = Math.abs(trackpoint.heading - (Math.toDegrees(windModel.speed) - 90D))) > 180D)
            {
                windAngle = 360D - windAngle;
            }
            trackpoint.vdop = windAngle;
            double relativeHeading = trackpoint.heading - Math.toDegrees(windModel.speed);
            double upwindDistance = -(trackpoint.pathDistance * Math.sin(Math.toRadians(relativeHeading)));
            double upwindRate = upwindDistance / trackpoint.timeMillis * 1000D;
            trackpoint.accuracy = upwindRate;
            cumulated += upwindDistance;
            trackpoint.elapsed = cumulated;
            if(i == 0)
            {
                minRate = upwindRate;
                maxRate = upwindRate;
            } else
            {
                minRate = Math.min(minRate, upwindRate);
                maxRate = Math.max(maxRate, upwindRate);
            }
            minCumulated = Math.min(minCumulated, cumulated);
            maxCumulated = Math.max(maxCumulated, cumulated);
        }

        track.minPressure = minRate;
        track.maxPressure = maxRate;
        track.totalAscent = minCumulated;
        track.totalDescent = maxCumulated;
        track.threshold = windModel.speed;
    }
}
