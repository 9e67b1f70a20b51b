/*
 * Copies one Date's instant into another by overwriting its millisecond value.
 */
package unnamed;

import java.util.Date;

public final class DateUtils {

    public static void copyTime(Date to, Date from) {
        to.setTime(from.getTime());
    }
}
