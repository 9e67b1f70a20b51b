/*
 * Formats a distance in meters with a unit from the message bundle. 1000 and above is shown as km
 * with three decimals, below 1 as whole centimeters (0.25 becomes 25), and anything else as meters
 * with two decimals.
 */
package unnamed;

import java.text.DecimalFormat;

public final class DistanceFormatter {
    public static String formatDistance(double meters) {
        String str;
        DecimalFormat decfm = null;
        if (meters >= 1000) {
            str = Messages.getString("km");
            decfm = NumberFormats.threeDecimals;
            meters = meters / 1000;
        } else if (meters <1) {
            str = Messages.getString("cm");
            decfm = NumberFormats.wholeNumber;
            meters = meters * 100;
        } else {
            str = Messages.getString("meter");
            decfm = NumberFormats.twoDecimals;
        }
        return ""+decfm.format(meters)+" "+str;
    }
}
