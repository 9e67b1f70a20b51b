/*
 * Measures a track point's signed distance from the buoy along the wind axis. The sign is chosen
 * by the buoy's side through sideDx.
 */
package unnamed;

import java.util.Date;

public abstract class WindAxisBuoy extends Buoy
{
    public WindAxisBuoy(GeoPoint buoyPlace, WindModel distance) {
        super(buoyPlace, distance);
    }

    public final double getDistance(TrackPoint point)
    {
        GeoPoint buoyPlace = this.position;

        if (this.firstTrack != null)
        {
            Date thedate = point.time;
            // When firstTrack is set, the buoy's position is taken from that track at the point's
            // time, so the buoy can move during the race.
            buoyPlace = this.firstTrack.getPoint(this.firstTrack.indexAt(thedate));
        }

        // offset from the buoy converted from degrees to metres, projected on the wind direction
        double d = this.wind.displayedDirection;
        double d1 = 69573.18730762396 * (point.x - buoyPlace.x);
        double d2 = 111317.09969219835 * (point.y - buoyPlace.y);

        // The offset is projected onto the unit vector (-sin d, -cos d), where d is in radians.
        return (d1 * -Math.sin(d) + d2 * -Math.cos(d)) * sideDx[this.getSide()];
    }
}
