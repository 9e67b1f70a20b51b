/*
 * Fixed-pattern DecimalFormat constants; each pattern prints at least one digit before the point
 * and exactly the given number of decimals.
 */
package unnamed;

import java.text.DecimalFormat;

/**
 * The number formats shared by the labels, tables and reports.
 */
public final class NumberFormats {
    public static final DecimalFormat wholeNumber = new DecimalFormat("0");
    /**
     * Pads to two digits: 7 prints as "07".
     */
    public static final DecimalFormat twoDigitInt = new DecimalFormat("00");
    public static final DecimalFormat oneDecimal = new DecimalFormat("0.0");
    public static final DecimalFormat twoDecimals = new DecimalFormat("0.00");
    public static final DecimalFormat threeDecimals = new DecimalFormat("0.000");
    public static final DecimalFormat sixDecimals = new DecimalFormat("0.000000");
    public static final DecimalFormat sevenDecimals = new DecimalFormat("0.0000000");
    public static final DecimalFormat tenDecimals = new DecimalFormat("0.0000000000");
}
