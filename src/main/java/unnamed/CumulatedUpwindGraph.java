/*
 * Plots each track's running total of distance made toward the wind, keeping the derived numbers
 * in fields of Track and TrackPoint. initTrack computes every point's wind angle, upwind rate and
 * cumulated upwind distance, and stores the cumulated value in elapsed and its extremes in
 * totalAscent and totalDescent; computeValue, computeMin and computeMax read those fields back.
 * The panel also listens to the wind model. When the event source is that model, tracks whose
 * stored threshold differs from the new direction are recomputed and the graph range is rebuilt.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;

public final class CumulatedUpwindGraph extends TrackGraphPanel
{

    private ArrayList runs;
    private WindModel windModel;

    public CumulatedUpwindGraph(RenderChain renderchain, TrackModel trackmodel, PlaybackClock playbackclock)
    {
        super(renderchain, trackmodel, playbackclock);
        // Keeps a reference to the "track" layer's own list rather than a copy, so tracks added to
        // that layer later are seen here.
        runs = trackmodel.getLayer("track").items;
        windModel = trackmodel.windModel;
        // stateChanged also receives the superclass's events, so it checks the source before
        // recomputing.
        windModel.addChangeListener(this);
    }

    public final double computeValue(Track track, int i)
    {
        return track.getPoint(i).elapsed;
    }

    public final double computeMax(Track track)
    {
        return track.totalDescent;
    }

    public final double computeMin(Track track)
    {
        return track.totalAscent;
    }

    public final String getLabel()
    {
        return Messages.getString("cumulatedUpwindGraph");
    }

    public final void stateChanged(ChangeEvent changeevent)
    {
        super.stateChanged(changeevent);
        // runs is null until the constructor assigns it, so a call arriving before that point only
        // runs the superclass handling.
        if(runs == null)
        {
            return;
        }
        if(changeevent.getSource() == windModel)
        {
            for(int i = 0; i < runs.size(); i++)
            {
                Track track;
                // threshold holds the direction last used by initTrack, so tracks already computed
                // for this direction are skipped.
                if((track = (Track)runs.get(i)).threshold != windModel.direction)
                {
                    initTrack((Track)runs.get(i), windModel);
                }
            }

            recomputeRange();
        }
    }

    /**
     * Walks the points in order, so each point's elapsed value is the sum of the upwind distances
     * of all points up to and including it.
     */
    static void initTrack(Track track, WindModel windModel)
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
            // Angle between the heading and the wind direction converted to degrees minus 90,
            // folded into 0..180. For example, heading 350 against 10 gives 340, which becomes 360
            // - 340 = 20.
            if((windAngle = Math.abs(trackpoint.heading - (Math.toDegrees(windModel.direction) - 90D))) > 180D)
            {
                windAngle = 360D - windAngle;
            }
            trackpoint.windAngle = windAngle;
            double relativeHeading = trackpoint.heading - (windModel.direction / Math.PI) * 180D;
            // Projects the point's path distance through the sine of the heading relative to the
            // wind. At a relative heading of 270 the sine is -1, so the whole pathDistance counts
            // as positive; at 90 it counts as negative.
            double upwindDistance = -(trackpoint.pathDistance * Math.sin((relativeHeading / 180D) * Math.PI));
            // Turns the distance into a per-second rate by dividing by timeMillis and multiplying
            // by 1000.
            double upwindRate = upwindDistance / trackpoint.timeMillis * 1000D;
            trackpoint.accuracy = upwindRate;
            cumulated += upwindDistance;
            trackpoint.elapsed = cumulated;
            // The first point seeds minRate and maxRate, so the 0.0 starting values never enter
            // the rate range.
            if(i == 0)
            {
                minRate = upwindRate;
                maxRate = upwindRate;
            } else
            {
                minRate = Math.min(minRate, upwindRate);
                maxRate = Math.max(maxRate, upwindRate);
            }
            // The cumulated extremes start at 0, so the range always includes 0. For example, sums
            // of 5, 12 and 8 give min 0 and max 12.
            minCumulated = Math.min(minCumulated, cumulated);
            maxCumulated = Math.max(maxCumulated, cumulated);
        }

        // The rate extremes go to minPressure and maxPressure, and the cumulated extremes go to
        // totalAscent and totalDescent, which computeMin and computeMax return.
        track.minPressure = minRate;
        track.maxPressure = maxRate;
        track.totalAscent = minCumulated;
        track.totalDescent = maxCumulated;
        track.threshold = windModel.direction;
    }

    public final int getMode()
    {
        return MODE_GAP;
    }
}
