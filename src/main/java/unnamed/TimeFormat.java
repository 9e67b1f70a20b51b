package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing and formatting of the times and durations shown by the program.
 * Like the readers and GpxWriter, times are wall-clock times in the default time zone.
 */
public final class TimeFormat {
    private static final SimpleDateFormat timeOfDay = new SimpleDateFormat("HH:mm:ss");
    private static final Pattern XML_TIME =
            Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})T(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:[.,](\\d+))?.*", Pattern.DOTALL);

    /**
     * Parse a GPX time (yyyy-MM-ddTHH:mm:ss[.SSS]Z), as written by TrackPoint.formatTime.
     */
    public static Date parseDate(String text) {
        Matcher m = XML_TIME.matcher(text);
        if (!m.matches())
            throw new IllegalArgumentException("bad time: " + text);
        GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = 0;
        if (m.group(7) != null)
            millis = Math.round(Double.parseDouble("0." + m.group(7)) * 1000);
        return new Date(calendar.getTimeInMillis() + millis);
    }

    /**
     * Time of day of a date given in milliseconds, HH:mm:ss.
     */
    public static String formatTime(long millis) {
        synchronized (timeOfDay) {
            return timeOfDay.format(new Date(millis));
        }
    }

    /**
     * Duration given in milliseconds, [-]h:mm:ss.
     */
    public static String formatDuration(long millis) {
        String sign = millis < 0 ? "-" : "";
        long s = Math.abs(millis) / 1000;
        return sign + (s / 3600) + ":" + NumberFormats.twoDigitInt.format((s / 60) % 60)
                + ":" + NumberFormats.twoDigitInt.format(s % 60);
    }

    /**
     * Duration given in seconds, [-]h:mm:ss.
     */
    public static String formatDuration(double seconds) {
        return formatDuration(Math.round(seconds * 1000));
    }

    /**
     * Short duration given in seconds, [-]m:ss.s (stopwatch display).
     */
    public static String formatClock(double seconds) {
        String sign = seconds < 0 ? "-" : "";
        long tenths = Math.round(Math.abs(seconds) * 10);
        return sign + (tenths / 600) + ":" + NumberFormats.twoDigitInt.format((tenths / 10) % 60)
                + "." + (tenths % 10);
    }

    /**
     * A number of seconds, with three decimals.
     */
    public static String formatSeconds(double seconds) {
        return NumberFormats.threeDecimals.format(seconds) + " s";
    }
}
