package unnamed;

import java.text.DecimalFormat;

public final class CoordinateLabels extends LabelBase {
	public final String getLongitudeLabel(){
		return "Longitude : ";
	}

	public final String getLatitudeLabel(){
		return "Latitude : ";
	}

	public final DecimalFormat getFormat(){
		return NumberFormats.tenDecimals;
	}
}
