/*
 * Supplies fixed longitude and latitude labels and the shared NumberFormats.tenDecimals format for
 * coordinate display.
 */
package unnamed;

import java.text.DecimalFormat;

public final class CoordinateLabels extends LabelBase {
	public final String getXLabel(){
		return "Longitude : ";
	}

	public final String getYLabel(){
		return "Latitude : ";
	}

	public final DecimalFormat getFormat(){
		return NumberFormats.tenDecimals;
	}
}
