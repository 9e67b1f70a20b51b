/*
 * Value holder for the measurements of one run, with getters and a method that renders one HTML
 * table row. Speeds are converted to knots only when rendered, through the
 * metres-per-second-to-knots factor. Durations are kept in milliseconds and divided by 1000 before
 * formatting.
 */
package unnamed;

import java.util.Date;

public class RunStatistics
{

    public double minSpeed;
    private double maxSpeed;
    public double beginSpeed;
    public double endSpeed;
    public double averageSpeed;
    public double width;
    private double radius;
    private GeoPoint position;
    public double runLength;
    /**
     * In milliseconds, like the other duration fields.
     */
    public long duration;
    public long inDuration;
    public long outDuration;
    /**
     * When rendered, nonzero shows as "Tack" and zero as "Jibe".
     */
    public int tack;
    public Date date;
    public double centrifuge;
    /**
     * When rendered, nonzero gives the localized starboard label and zero the port label.
     */
    private int amure;
    public long underDuration;
    public long withinOneKnotDuration;
    public double meanRadius;
    public double meanCentrifuge;

    /**
     * Stores the arguments in the fields of the same meaning. Duration arguments must be in
     * milliseconds and speeds in metres per second for toHtmlRow to display them correctly.
     */
    public RunStatistics(int tack, double runLength, double minSpeed, double referenceSpeed, double beginSpeed, 
            double endSpeed, double averageSpeed, double width, double radius, long underDuration, long withinOneKnotDuration, 
            long duration, long inDuration, long outDuration, Date date, int startIndex, int endIndex, int turnIndex, 
            int amure, double centrifuge, double meanCentrifuge, double meanRadius)
    {
        this.meanRadius = meanRadius;
        this.meanCentrifuge = meanCentrifuge;
        this.tack = tack;
        this.runLength = runLength;
        this.minSpeed = minSpeed;
        this.beginSpeed = beginSpeed;
        this.endSpeed = endSpeed;
        this.averageSpeed = averageSpeed;
        this.width = width;
        this.radius = radius;
        this.duration = duration;
        this.inDuration = inDuration;
        this.outDuration = outDuration;
        this.date = date;
        this.amure = amure;
        this.underDuration = underDuration;
        this.withinOneKnotDuration = withinOneKnotDuration;
        this.centrifuge = centrifuge;
    }

    /**
     * Row label: i = 0 gives "TotalAvg", 1 gives "BestAvg", and any other i shows i - 1, so i = 4
     * shows 3.
     */
    public final String toHtmlRow(int i)
    {
        // Ratio of minimum speed to entry speed, kept at 0 when beginSpeed is 0 to avoid dividing
        // by zero. For example, min 4 and begin 5 give 0.8, shown as "80 %"; the int cast
        // truncates, so 0.876 shows as 87.
        double ratio = 0.0D;
        if(beginSpeed != 0.0D)
        {
            ratio = minSpeed / beginSpeed;
        }
        // Column order: label, duration, min speed, width, in time, out time, begin, end and
        // average speed, ratio, under duration, within-one-knot duration, centrifuge, mean
        // centrifuge, mean radius, run length, tack or jibe, side. Any table header must follow
        // this order.
        return (new StringBuffer()).append("<tr><td>").append(i != 0 ? i != 1 ? (new StringBuffer()).append("").append(i - 1).toString() : "BestAvg" : "TotalAvg").append("</td><td>").append(TimeFormat.formatDuration(duration / 1000D)).append("</td><td>").append(NumberFormats.oneDecimal.format(minSpeed * 1.9438444924406046)).append("</td><td>").append(DistanceFormatter.formatDistance(getWidth())).append("</td><td>").append(TimeFormat.formatClock(inDuration / 1000D)).append("</td><td>").append(TimeFormat.formatClock(outDuration / 1000D)).append("</td><td>").append(NumberFormats.oneDecimal.format(beginSpeed * 1.9438444924406046)).append("</td><td>").append(NumberFormats.oneDecimal.format(endSpeed * 1.9438444924406046)).append("</td><td>").append(NumberFormats.twoDecimals.format(averageSpeed * 1.9438444924406046)).append("</td><td>").append((int)(ratio * 100D)).append(" %").append("</td><td>").append(TimeFormat.formatDuration(underDuration / 1000D)).append("</td><td>").append(TimeFormat.formatDuration(withinOneKnotDuration / 1000D)).append("</td><td>").append(NumberFormats.twoDecimals.format(centrifuge)).append(" G").append("</td><td>").append(NumberFormats.twoDecimals.format(meanCentrifuge)).append(" G").append("</td><td>").append(NumberFormats.twoDecimals.format(meanRadius)).append(" M").append("</td><td>").append(DistanceFormatter.formatDistance(runLength)).append("</td><td>").append(tack != 0 ? "Tack" : "Jibe").append("</td><td>").append(amure != 0 ? Messages.getString("starboard") : Messages.getString("port")).append("</td></tr>\n").toString();
    }

    public double getMinSpeed()
    {
        return minSpeed;
    }

    public double getMaxSpeed()
    {
        return maxSpeed;
    }

    public double getBeginSpeed()
    {
        return beginSpeed;
    }

    public double getEndSpeed()
    {
        return endSpeed;
    }

    public double getAverageSpeed()
    {
        return averageSpeed;
    }

    public double getWidth()
    {
        return width;
    }

    public double getRunLength()
    {
        return runLength;
    }

    public double getRadius()
    {
        return radius;
    }

    public long getUnderDuration()
    {
        return underDuration;
    }

    public long getWithinOneKnotDuration()
    {
        return withinOneKnotDuration;
    }

    public long getDuration()
    {
        return duration;
    }

    public long getInDuration()
    {
        return inDuration;
    }

    public long getOutDuration()
    {
        return outDuration;
    }

    public int getAmure()
    {
        return amure;
    }

    public double getCentrifuge()
    {
        return centrifuge;
    }

    public double getCentrifugeMoy()
    {
        return meanCentrifuge;
    }

    public double getRayonMoy()
    {
        return meanRadius;
    }
}
