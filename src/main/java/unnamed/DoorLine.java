/*
 * A door mark is a line between two points that a track segment can cross. Either end can follow
 * another track: at a given time it takes that track's point in place of the fixed start or end.
 * isBetween, pick and getDistance all place the door at the time of the first track point before
 * testing, an optional tolerance pushes the ends outward, and endpoint change events are relayed
 * to this mark's listeners.
 */
package unnamed;

import java.awt.geom.Line2D;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DoorLine extends Mark implements ChangeListener
{

   public GeoPoint start;

   public GeoPoint end;

   /**
    * Offset endpoints keyed by the unshifted point. cachedStartPoint and cachedEndPoint fill them
    * lazily, and setTolerance empties them.
    */
   private final HashMap startCache;
   private final HashMap endCache;

   {
      startCache = new HashMap();
      endCache = new HashMap();
   }

   public DoorLine(final GeoPoint p1, final GeoPoint p2)
   {
      start = p1;
      end = p2;
      
      // Registering on both endpoints lets stateChanged relay any move of either point to this
      // mark's own listeners.
      start.addChangeListener(this);
      end.addChangeListener(this);
   }

   public final void export(final PrintWriter out)
   {
      // Writes the door element with its name and the two point indexes as attributes, then the
      // XML of each endpoint.
      out.print(new StringBuffer().append("  <door name=\"").append(name).append("\"").append(" mp1=\"").append(pointIndexA).append("\"").append(" mp2=\"").append(pointIndexB).append("\">").toString());
      out.print(new StringBuffer().append("    ").append(start.toXml()).toString());
      out.print(new StringBuffer().append("    ").append(end.toXml()).toString());
      out.print("  </door>");
   }

   public final int getCount()
   {
      return 2;
   }

   public final String getTypeName()
   {
      return Messages.getString("door");
   }

   /**
    * Tests the segment fr1 to fr2 against the door as placed at fr1's time. If that misses and a
    * track drives either end, it tests again with the door placed at fr2's time, so a moving door
    * lying across the segment at either end time counts as crossed.
    */
   public final boolean isBetween(final TrackPoint fr1, final TrackPoint fr2)
   {
      double sx1, sy1, ex1, ey1;
      double sx2, sy2, ex2, ey2;
      Date tStart, tEnd;
      GeoPoint tmpStart, tmpEnd;

      tStart = fr1.time;
      tmpStart = start;
      tmpEnd = end;
      // A followed end becomes that track's point at the index indexAt gives for the time.
      if (firstTrack != null)
         tmpStart = firstTrack.getPoint(firstTrack.indexAt(tStart));
      if (lastTrack != null)
         tmpEnd = lastTrack.getPoint(lastTrack.indexAt(tStart));

      // With a tolerance, each end is pushed outward along the door line, and this happens only
      // when firstTrack is set. The end is shifted away from the already shifted start.
      if (hasTolerance())
      {
         if (firstTrack != null)
         tmpStart = cachedStartPoint(tmpStart, tmpEnd, tolerance);
         if (firstTrack != null)
         tmpEnd = cachedEndPoint(tmpEnd, tmpStart, tolerance);
      }
      sx1 = tmpStart.x;
      sy1 = tmpStart.y;
      ex1 = tmpEnd.x;
      ey1 = tmpEnd.y;

      if (Line2D.linesIntersect(fr1.x, fr1.y, fr2.x, fr2.y, sx1, sy1, ex1, ey1)) return true;
      if (firstTrack != null || lastTrack != null)
      {
         tEnd = fr2.time;

         if (firstTrack != null) tmpStart = firstTrack.getPoint(firstTrack.indexAt(tEnd));
         if (lastTrack != null) tmpEnd = lastTrack.getPoint(lastTrack.indexAt(tEnd));

         sx2 = tmpStart.x;
         sy2 = tmpStart.y;
         ex2 = tmpEnd.x;
         ey2 = tmpEnd.y;

         return Line2D.linesIntersect(fr1.x, fr1.y, fr2.x, fr2.y, sx2, sy2, ex2, ey2);
      }
      else
      {
         return false;
      }
   }

   /**
    * Builds the crossing through createSegment, using the door placed at fr1's time with no
    * tolerance offset.
    */
   public final TrackPoint pick(final TrackPoint fr1, final TrackPoint fr2)
   {
      Date tStart;
      GeoPoint tmpStart2, tmpEnd2;

      tmpStart2 = start;
      tmpEnd2 = end;
      tStart = fr1.time;
      if (firstTrack != null) tmpStart2 = firstTrack.getPoint(firstTrack.indexAt(tStart));
      if (lastTrack != null) tmpEnd2 = lastTrack.getPoint(lastTrack.indexAt(tStart));

      return createSegment(fr1, fr2, tmpStart2, tmpEnd2);
   }

   public final double getDistance(final TrackPoint fr1)
   {
      Date tStart;
      GeoPoint tmpStart2, tmpEnd2;

      tStart = fr1.time;
      tmpStart2 = start;
      tmpEnd2 = end;
      if (firstTrack != null) tmpStart2 = firstTrack.getPoint(firstTrack.indexAt(tStart));
      if (lastTrack != null) tmpEnd2 = lastTrack.getPoint(lastTrack.indexAt(tStart));

      // Distance from fr1 to the door segment, not to the infinite line, with the door placed at
      // fr1's time.
      return Line2D.ptSegDist(tmpStart2.x, tmpStart2.y, tmpEnd2.x, tmpEnd2.y, fr1.x, fr1.y);
   }

   public final void stateChanged(final ChangeEvent e)
   {
      fireStateChanged();
   }

   /**
    * Bounds use only the fixed start and end points, never the followed tracks.
    */
   public final double getMinX()
   {
      return Math.min(start.x, end.x);
   }

   public final double getMaxX()
   {
      return Math.max(start.x, end.x);
   }

   public final double getMinY()
   {
      return Math.min(start.y, end.y);
   }

   public final double getMaxY()
   {
      return Math.max(start.y, end.y);
   }

   private void clearCaches()
   {
      startCache.clear();
      endCache.clear();
   }

   public final void setTolerance(final int set)
   {
      super.setTolerance(set);

      // Cached offset points were computed with the old tolerance, so they must be dropped.
      clearCaches();
   }

   private GeoPoint cachedStartPoint(GeoPoint start, final GeoPoint end, final double offset)
   {
      // On a miss the point is computed and stored. Later calls with the same start key return the
      // stored point even if end or offset differ.
      GeoPoint r = (GeoPoint) startCache.get(start);

      if (r == null)
      {
         r = computeOffsetPoint(start, end, offset);
         startCache.put(start, r);
      }

      return r;
   }

   private GeoPoint cachedEndPoint(GeoPoint end, final GeoPoint start, final double offset)
   {
      GeoPoint r = (GeoPoint) endCache.get(end);

      if (r == null)
      {
         r = computeOffsetPoint(end, start, offset);
         endCache.put(end, r);
      }

      return r;
   }

   /**
    * Copies p1 and moves the copy in UTM space by len, away from p2 along the line through both
    * points, then returns the copy. Example: p1 at (0,0) and p2 at (10,0) with len 2 give dx 10
    * and l 10, so the new point is (-2,0). Coincident points give l of zero and NaN coordinates.
    */
   private static GeoPoint computeOffsetPoint(final GeoPoint p1, final GeoPoint p2, final double len)
   {
      double x1, y1, dx, dy, l;
      GeoPoint r;
      Position bp;
      UtmPoint ptm;

      r = new GeoPoint(p1);
      ptm = new UtmPoint(r);
      bp = new UtmPoint(p2);

      x1 = ptm.x;
      y1 = ptm.y;
      dx = bp.x - x1;
      dy = bp.y - y1;
      l = Math.sqrt(dx * dx + dy * dy);
      ptm.setCoordinates(x1 - (dx / l * len), y1 - (dy / l * len), 0.0);
      
      return r;
   }
}
