/*
 * Holds one timestamped track sample. It has the position inherited from GeoPoint, plus a time, a
 * status index and many measures such as speeds, distances, wind angles and satellite quality. A
 * point can be built fresh, copied from another, or interpolated between two others. An optional
 * array of doubles holds extra per-point samples. toTrkptXml renders the point as a GPX trkpt
 * element and uses formatTime for the timestamp.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class TrackPoint extends GeoPoint
{
    /**
     * status is used as an index into this array, so it must stay 0, 1 or 2, or getStatusName
     * throws.
     */
    public static final String statusNames[] = new String[] {"OK", "MOVED", "DISCARD"};

    public static final DecimalFormat twoDigitFormat =
            new DecimalFormat("00");
    public static final DecimalFormat threeDigitFormat =
            new DecimalFormat("000");
    public int status = 0;
    public double heartRate = 0;
    public double elapsed = 0;
    public double pathDistance = 0;
    public double cumulatedDistance = 0;
    public double sensorStepDistance = 0;
    public double cumulatedSensorDistance = 0;
    public long timeMillis = 0;
    public long lastTimeMillis = 0;
    public double averageSpeed = 0;
    /**
     * A value of -1 in speed, satellites or hdop keeps that element out of toTrkptXml; for speed,
     * a value of 0 does the same.
     */
    public double speed = -1;
    public double acceleration = 0;
    public double lateralAcceleration = 0;
    public double heading = 0;
    public double trueWindAngle = -1;
    public double windAngle = 0;
    public int satellites = -1;
    public long satsInView = -1;
    public double hdop = -1;
    public double accuracy = 0;
    public double course = -1;
    public double curvature = 0;
    public double turnRadius = 999d;
    private double[] values = null;
    public double sdop = 99.13606911447084d;
    public double vsdop = 99.13606911447084d;
    public double grade = 0d;
    public double climb = 0d;
    public double descent = 0d;
    public double altitudeChange = 0d;
    public Date time;

    public TrackPoint()
    {
        super();
        status = 0;
        time = new Date();
    }

    public TrackPoint(double d1, double d2, double d3, Date date1)
    {
        super(d1, d2, d3);
        setTime(date1);
        status = 0;
    }

    public TrackPoint(TrackPoint gpspoint1, TrackPoint gpspoint2, double d1)
    {
        super(gpspoint1, gpspoint2, d1);
        // d1 is the weight given to gpspoint2: 0 reproduces gpspoint1's speed and time, and 1
        // gives gpspoint2's. For example, times of 1000 and 3000 ms with d1 = 0.25 give 0.75*1000
        // + 0.25*3000 = 1500 ms. All other measures keep their defaults.
        speed = (1d - d1) * gpspoint1.speed + d1 * gpspoint2.speed;
        time = new Date((long)((1d - d1) * (double)gpspoint1.time.getTime() + d1 * (double)gpspoint2.time.getTime()));
        // The result is 0 only when both ends are 0; otherwise it is 2, which getStatusName
        // reports as DISCARD.
        status = (gpspoint1.status == 0 && gpspoint2.status == 0) ? 0 : 2;
    }

    public TrackPoint(TrackPoint p)
    {
        super(p);
        // Besides what super(p) takes, only speed, course, satellites, trueWindAngle, time and
        // status are copied. Distances, heart rate, hdop, the value buffer and the other measures
        // start at their defaults. The Date is duplicated so the two points do not share it.
        speed = p.speed;
        course = p.course;
        satellites = p.satellites;
        trueWindAngle = p.trueWindAngle;
        time = new Date(p.time.getTime());
        status = p.status;
    }

    public TrackPoint(double lon, double lat, double alt, double speed, long timeMillis)
    {
        // Longitude comes first here, which matches toTrkptXml: it writes x as lon and y as lat.
        this(lon, lat, alt, new Date(timeMillis));
        this.speed = speed;
    }

    /**
     * Set the number of samples to record in this point.
     * @param i number of values
     */
    public final void allocateValues(int i)
    {
        // This must run before setValue or getValue, which otherwise throw NullPointerException.
        // Valid indices run from 0 to i-1, and calling it again discards the earlier values.
        values = new double[i];
    }

    /**
     * Store a value in the buffer
     * @param i position in the buffer
     * @param d value to store
     */
    public final void setValue(int i, double d)
    {
        values[i] = d;
    }

    /**
     * Retrieve a value from the buffer
     * @param i position in the buffer
     * @return value stored at this position
     */
    public final double getValue(int i)
    {
        return values[i];
    }

    public final String getStatusName()
    {
        return statusNames[status];
    }

    public final void setTime(Date date1)
    {
        // The Date is kept by reference, not copied, so later changes to date1 also change this
        // point's time.
        time = date1;
        fireStateChanged();
    }

    public String toString()
    {
        return super.toString() + " at " + time;
    }

    public final double getStepDistance(boolean b)
    {
        if (b)
                return sensorStepDistance;
        else
                return pathDistance;
    }

    public final double getSpeedValue(boolean b)
    {
        if (b)
                return speed;
        else
                return averageSpeed;
    }

    public final String toTrkptXml()
    {
        String rv = "";

        rv += "\n<trkpt ";
        rv += "lat=\"" + y + "\" ";
        rv += ("lon=\"" + x + "\">");
        rv += ("<ele>" + elevation + "</ele>");
        rv += ("<time>" + formatTime() + "</time>");

        if (speed > 0) rv += ("\n<speed>" + speed + "</speed>");
        if (hdop >= 0.0d) rv += ("\n<hdop>" + hdop + "</hdop>");
        if (satellites >= 0) rv += ("\n<sat>" + satellites + "</sat>");
        // Unlike speed, hdop and sat, satsInView is always written, even while it still holds its
        // default of -1.
        rv += ("\n<gpsarPro:satsInView>" + satsInView + "</gpsarPro:satsInView>"); // nsv

        rv += "</trkpt>";

        return rv;
    }

    public final String formatTime()
    {
        Calendar calendar = toCalendar(time);

        String rv = "";

        // Calendar.MONTH counts from 0, hence the +1. Each field is padded to two digits, which
        // gives the form YYYY-MM-DDTHH:MM:SS.
        rv += (calendar.get(Calendar.YEAR)) + "-"
                        + twoDigitFormat.format(calendar.get(Calendar.MONTH) + 1) + "-"
                        + twoDigitFormat.format(calendar.get(Calendar.DAY_OF_MONTH)) + "T";

        rv += twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":";
        rv += twoDigitFormat.format(calendar.get(Calendar.MINUTE)) + ":"
                        + twoDigitFormat.format(calendar.get(Calendar.SECOND));

        // Milliseconds are added only when non-zero, padded to three digits: 5 ms gives ".005",
        // and 0 ms adds nothing.
        rv += calendar.get(Calendar.MILLISECOND) == 0 ? "" :
            "." +
                        threeDigitFormat.format(calendar.get(Calendar.MILLISECOND));

        rv += "Z";

        return rv;
    }

    public static Calendar toCalendar(Date date1)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        return calendar;
    }
}
