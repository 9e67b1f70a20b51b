/*
 * Turns an earth-centred Cartesian point or a UTM position into longitude, latitude and altitude
 * in radians and metres, refining latitude until it changes by less than 1e-11.
 */
package unnamed;

/**
 * Geodetic coordinate computed from ECEF or UTM input.
 */
public final class GeoCoordinate {
	public double longitude;
	public double latitude;
	public double altitude;
	
	// ECEF to geodetic, iterating on the latitude
	private GeoCoordinate(double X, double Y, double Z) {
		// Distance from the polar axis, used for both longitude and latitude.
		double r = Math.sqrt(X*X+Y*Y);
		
		// Estimating longitude first
		longitude = 2.*Math.atan(Y/(X+r));
		
		// First latitude estimate; 42697.67319589413 is the semi-major axis times the eccentricity squared
		latitude = Math.atan(Z / (r* (1-42697.67319589413/Math.sqrt(X*X+Y*Y+Z*Z))));
		
		double convergence_param = 1.;
		
		while (convergence_param > 1e-11) {
			double h = Math.sin(latitude)*Math.sin(latitude);
			double old_lat = latitude;
			// Fixed-point step: each pass corrects for the ellipsoid's curvature at the latest
			// latitude, and the loop stops when a step moves it by 1e-11 or less.
			latitude = Math.atan(Z/r/(1.-42697.67319589413*Math.cos(latitude)/(r*Math.sqrt(1.-0.006694380066764658*h))));
			convergence_param = Math.abs(latitude-old_lat);
		}
		
		double h = Math.sin(latitude)*Math.sin(latitude);
		// Height above the ellipsoid: the distance along the normal to the axis, minus the
		// ellipsoid's normal radius at this latitude.
		altitude = r/Math.cos(latitude)-6378137.0/Math.sqrt(1.-0.006694380066764658*h);
	}
	
	public GeoCoordinate(EcefPoint ecefPoint) {
		this(ecefPoint.x, ecefPoint.y, ecefPoint.z);
	}
	
	public GeoCoordinate(UtmCoordinate position, double a, double eccentricity, double altitude) {
		// Scale factor 0.9996 times the semi-major axis, which converts metres into projection
		// units.
		double k1 = 0.9996 * a;
		double e2 = eccentricity*eccentricity;
		double e4 = e2*e2;
		double e6 = e4*e2;
		double e8 = e4*e4;
		// series coefficients of the inverse transverse Mercator projection
		double[] coeffs = {
			1 - e2/4 - 3*e4/64 - 5*e6/256 - 175*e8/16384,
			e2/8 + e4/48 + 7*e6/2048 + e8/61440,
			e4/768 + 3*e6/1280 + 559*e8/368640,
			17*e6/30720 + 283*e8/430080,
			4397*e8/41287680
		};

		// Normalised offsets from the false origin. delta runs north and zeta runs east.
		double delta = (position.northing - position.falseNorthing) / (k1 * coeffs[0]);
		double zeta = (position.easting - UtmCoordinate.getFalseEasting()) / (k1 * coeffs[0]);
		double delta0 = delta;
		double zeta0 = zeta;
		// Each of the four correction terms subtracts a coefficient times sin·cosh or cos·sinh of
		// 2j times the starting offsets, written out with exp.
		for (int j = 1; j < 5; j++) {
			double pd2 = 2.0 * j * delta0;
			double pd3 = 2.0 * j * zeta0;
			double ex3 = Math.exp(pd3);
			double emx3 = Math.exp(-pd3);
			double sin = Math.sin(pd2) / 2 * (ex3 + emx3);
			double cos = Math.cos(pd2) / 2 * (ex3 - emx3);
			delta -= coeffs[j] * sin;
			zeta -= coeffs[j] * cos;
		}
		// atan(sinh ζ / cos δ) is the longitude offset from the central meridian.
		longitude = position.centralMeridian + Math.atan((Math.exp(zeta) - Math.exp(-zeta)) / 2.0 / Math.cos(delta));
		
		double part = Math.log(Math.tan(Math.PI / 4
				+ Math.asin(Math.sin(delta) / ((Math.exp(zeta) + Math.exp(-zeta)) / 2.0)) / 2.0));
		latitude = 2.0 * Math.atan(Math.exp(part)) - Math.PI / 2;

		double tolerance = 1.0e-11;
		double previous;

		// Refines latitude from the conformal latitude in part until a step changes it by less
		// than 1e-11.
		do {
			previous = latitude;
			double esin = eccentricity * Math.sin(latitude);
			latitude = 2.0 * Math.atan(Math.pow((1 + esin) / (1 - esin), eccentricity / 2.0) * Math.exp(part)) - Math.PI / 2;
		} while (Math.abs(latitude - previous) >= tolerance);
		
		// The altitude is stored as given, since UTM carries no height.
		this.altitude = altitude;
	}
}
