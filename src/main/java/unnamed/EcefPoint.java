/*
 * Converts a geodetic position (angles in radians, height) to Earth-centred Cartesian coordinates
 * on the WGS84 ellipsoid.
 */
package unnamed;

public final class EcefPoint
{
	public double x;
	public double y;
	public double z;

	public EcefPoint(final double longitude,final double latitude,final double height)
	{
		// WGS84 ellipsoid: equatorial radius and first eccentricity squared
		final double n=6.378137E06/Math.sqrt(1-0.006694380066764658*Math.sin(latitude)*Math.sin(latitude));
		this.x=(n+height)*Math.cos(latitude)*Math.cos(longitude);
		this.y=(n+height)*Math.cos(latitude)*Math.sin(longitude);
		// The second factor equals 1 minus the eccentricity squared (1-0.00669438...), which
		// scales the radius for z.
		this.z=(n*0.9933056199332353+height)*Math.sin(latitude);
	}

	public EcefPoint(final GeoCoordinate coord)
	{
		this(coord.longitude,coord.latitude,coord.altitude);
	}
}
