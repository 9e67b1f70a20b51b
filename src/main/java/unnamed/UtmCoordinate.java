/*
 * Holds a projected UTM position, built either from a given easting, northing and zone or by
 * projecting a latitude/longitude in radians with a series in the squared eccentricity. The zone
 * fixes the central meridian, and the hemisphere is stored only as the false northing, which
 * isNorthern reads back.
 */
package unnamed;

/**
 * A UTM map coordinate in the plane
 */
public final class UtmCoordinate {
	public double easting;
	public double northing;
	public int zone;
	public double centralMeridian;
	public double falseNorthing;

	private UtmCoordinate(double easting, double northing){
		this.easting = easting;
		this.northing = northing;
	}

	public UtmCoordinate(double easting, double northing, int zone, boolean isNorthern){
		this(easting, northing);
		falseNorthing = (isNorthern) ? 0 : 10000000;
		if(zone > 60){
			zone = 60;
		} else if (zone < 1){
			zone = 1;
		}
		this.zone = zone;
		// Zone 31 gives 2π/60·30.5 − π = π/60 rad, i.e. 3° east.
		centralMeridian = 2*Math.PI/60*(zone-0.5)-Math.PI;
	}

	/** Create coordinate from a geographic one */
	public UtmCoordinate(int zone, GeoCoordinate latLon, double radius, double eccentricity) {
		// Apply the UTM scale factor k0
		radius = radius*0.9996;

		falseNorthing = (latLon.latitude >= 0) ? 0 : 10000000;
		this.zone = zone;
		centralMeridian = 2*Math.PI/60*(zone-0.5)-Math.PI;

		// Series coefficients in powers of the squared eccentricity
		double eccSquared = eccentricity * eccentricity;
		double eccFourth = eccSquared * eccSquared;
		double eccSixth = eccFourth * eccSquared;
		double eccEighth = eccFourth * eccFourth;
		double[] k = {1-eccSquared/4-3*eccFourth/64-5*eccSixth/256
				-175*eccEighth/16384,
			    eccSquared/8-eccFourth/96-9*eccSixth/1024
			    -901*eccEighth/184320,
			    13*eccFourth/768+17*eccSixth/5120
			    -311*eccEighth/737280,
			    61*eccSixth/15360+899*eccEighth/430080,
			    49561*eccEighth/41287680};

		// latitudeTan ends up as the log of this product, the isometric latitude; fracReLon and
		// fracImLon are then its hyperbolic cosine and sine.
		double gpsLat = eccentricity * Math.sin(latLon.latitude);
		double gpsLong = Math.tan(latLon.latitude/2+Math.PI/4)*Math.pow((1-gpsLat)/(1+gpsLat),eccentricity/2);
		double latitudeTan = Math.log(gpsLong);

		double cosLon = Math.cos(latLon.longitude-centralMeridian);
		double fracReLon = (Math.exp(latitudeTan)+Math.exp(-latitudeTan))/2;
		double fracImLon = (Math.exp(latitudeTan)-Math.exp(-latitudeTan))/2;

		// With Δλ as the longitude minus the central meridian, longitudeTan equals atanh(sin Δλ /
		// cosh latitudeTan), since ln tan(π/4 + x/2) = atanh(sin x).
		double longitudeSin = Math.asin(Math.sin(latLon.longitude-centralMeridian)/fracReLon);
		double longitudeTan = Math.log(Math.tan(Math.PI/4+longitudeSin/2));

		double latitudeCos = Math.atan(fracImLon/cosLon);

		northing = k[0]*latitudeCos;
		easting = k[0]*longitudeTan;
		// Adds four harmonic terms: sinRe is sin(2iξ)·cosh(2iη) and cosRe is cos(2iξ)·sinh(2iη),
		// where ξ is latitudeCos and η is longitudeTan.
		for(int i = 1; i < 5; i++){
			double sinRe = Math.sin(2*i*latitudeCos)/2*(Math.exp(2*i*longitudeTan)
					+Math.exp(-2*i*longitudeTan));
			double cosRe = Math.cos(2*i*latitudeCos)/2*(Math.exp(2*i*longitudeTan)
					-Math.exp(-2*i*longitudeTan));
			northing += k[i]*sinRe;
			easting += k[i]*cosRe;
		}
		easting *= radius;
		easting += 500000d;
		northing *= radius;
		northing += falseNorthing;
	}


	public UtmCoordinate(GeoCoordinate latLon, double radius, double eccentricity){
		// A longitude of 3° (0.0524 rad) gives floor(30.5)+1 = 31.
		this((int) Math.floor((latLon.longitude+Math.PI)/(2*Math.PI/60))+1,
				latLon, radius, eccentricity);
	}

	public static double getFalseEasting(){
		return 500000d;
	}

	public final boolean isNorthern(){
		return (falseNorthing == 0) ? true : false;
	}
}
