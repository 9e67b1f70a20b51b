package unnamed;

import java.util.ArrayList;

/**
 * Window search over a Track: point i starts the window and the steps from j to j + 1 are summed
 * into it.
 */
public  final class SegmentFinder {
  /**
   * Indices match the type argument of findSegmentsByTime: 0 rectangle, 1 trapeze, 2 cubic spline.
   */
  public static final String[] integrationMethods = { "rectangle", "trapeze", "cubicspline" };
  /** only runs from fromTime to toTime (ms) are kept: the time selection when the search is restrained to it */
  public long fromTime = Long.MIN_VALUE, toTime = Long.MAX_VALUE;

  /** True when the run from point first to the point after last lies within fromTime..toTime. */
  private boolean inTime(Track gps, int first, int last) {
    // Reads point last + 1, so last must be below getPointCount() - 1.
    return gps.getPoint(first).time.getTime() >= fromTime && gps.getPoint(last + 1).time.getTime() <= toTime;
  }
  
  /**
   * Finds the fastest runs of at most the given distance whose end lies near their start.
   *
   * @param tol_dist largest distance allowed between start and end of a run
   * @param gps gps data
   * @param projected true to integrate speeds with the trapeze rule
   * @param minDistance largest distance of a run
   * @param minPointsPerKnot count handed to the collector together with segmentCount
   * @param segmentCount number of elements of collection returned
   * @param ignoreWeak not used
   * @param useGpsSpeed use gps speed
   * @param crop skip points with fewer satellites than num_sat
   * @param num_sat number of satellites
   * @param max skip points whose sensor value is above max_sensor_value
   * @param max_sensor_value max value of sensor
   *
   * @return the runs found
   */
  public final ArrayList findSegmentsByDistance(double tol_dist, Track gps, boolean projected, double minDistance, int minPointsPerKnot, int segmentCount, boolean ignoreWeak, boolean useGpsSpeed, boolean crop, int num_sat, boolean max, double max_sensor_value) {
    // Method code handed to addPass: 1 for the trapeze rule, 0 otherwise.
    int method;
    if (projected) {
      method = 1;
    } else {
      method = 0;
    }
    PassList seg = new PassList();
    double segmentDistance = 0.0;
    double segmentTime = 0.0;
    gps.getPoint(0);
    boolean grow = true;
    boolean tooLong = false;
    boolean rewindSet = false;
    int rewindPoint = 0;
    double sinceRewindDistance = 0.0;
    double sinceRewindTime = 0.0;
    double bestSpeed = 0.0;
    int bestStart = 0;
    int bestEnd = 0;
    double bestDistance = 0.0;
    double bestTime = 0.0;
    int i = 0;
    int j = 0;
    // Each step reads point j + 1, so j stops one short of the last point.
    while (j < gps.getPointCount() - 1 && i < gps.getPointCount() - 1) {
      boolean skip = crop && gps.getPoint(j).satellites < num_sat || max && gps.getPoint(j).hdop > max_sensor_value;
      // A flagged or rejected point ends the window; the search restarts at the next point with
      // all sums cleared.
      if (gps.getPoint(j).status != 0 || skip) {
        j = i = j + 1;
        segmentTime = 0.0;
        segmentDistance = 0.0;
        rewindSet = false;
        sinceRewindDistance = 0.0;
        sinceRewindTime = 0.0;
        // No step from j to j + 1 is left to read.
        if (j >= gps.getPointCount() - 1) break;
      }
      // grow is false right after the start moved, so the step at j, already counted, is not added
      // again.
      if (grow) {
        segmentTime += (double) gps.getPoint(j).timeMillis;
        // Step length from j to j + 1. Trapeze example: speeds 4 and 6 over 1000 ms give 5.0; the
        // rectangle rule uses the speed at j alone, or pathDistance.
        double step = projected
            ? useGpsSpeed ? (gps.getPoint(j).speed + gps.getPoint(j + 1).speed) / 2.0 * gps.getPoint(j).timeMillis / 1000.0
            : (gps.getPoint(j).averageSpeed + gps.getPoint(j + 1).averageSpeed) / 2.0 * gps.getPoint(j).timeMillis / 1000.0
            : useGpsSpeed ? gps.getPoint(j).speed * gps.getPoint(j).timeMillis / 1000.0 : gps.getPoint(j).pathDistance;
        segmentDistance += step;
        if (rewindSet) {
          sinceRewindTime += (double) gps.getPoint(j).timeMillis;
          sinceRewindDistance += step;
        }
      }
      // Window too long: if a closing point was recorded, j returns there and the steps added
      // since are taken back out; then the start moves.
      if (segmentDistance > minDistance) {
        if (rewindSet) {
          j = rewindPoint;
          segmentDistance -= sinceRewindDistance;
          segmentTime -= sinceRewindTime;
          sinceRewindDistance = 0.0;
          sinceRewindTime = 0.0;
          rewindSet = false;
        }
        tooLong = true;
      } else if (segmentDistance > minDistance / 2.0 && GeoDistance.distance(gps.getPoint(i), gps.getPoint(j + 1)) <= tol_dist) {
        double speed;
        // Speed per second: distance 500 over 100000 ms gives 5.0.
        if ((speed = segmentDistance / segmentTime * 1000.0) > bestSpeed && inTime(gps, i, j)) {
          bestStart = i;
          bestEnd = j;
          bestDistance = segmentDistance;
          bestTime = segmentTime;
          bestSpeed = speed;
        }
        // rewindPoint is the first j where the window closes; later steps also go into the
        // sinceRewind sums.
        if (!rewindSet) {
          rewindSet = true;
          rewindPoint = j;
        }
      } else {
        // Leaving the closing zone also sends j back to the first closing point and undoes the
        // steps added since.
        if (rewindSet) {
          j = rewindPoint;
          segmentDistance -= sinceRewindDistance;
          segmentTime -= sinceRewindTime;
          sinceRewindDistance = 0.0;
          sinceRewindTime = 0.0;
        }
        rewindSet = false;
      }
      // Shrinks from the start with the same step rule used to grow, so the sums stay those of
      // points i to j + 1.
      if (tooLong) {
        tooLong = false;
        // drop the first point of the run
        segmentTime -= (double) gps.getPoint(i).timeMillis;
        double firstStep;
        if (projected) {
          if (useGpsSpeed) {
            firstStep = (gps.getPoint(i).speed + gps.getPoint(i + 1).speed) / 2.0 * gps.getPoint(i).timeMillis / 1000.0;
          } else {
            firstStep = (gps.getPoint(i).averageSpeed + gps.getPoint(i + 1).averageSpeed) / 2.0 * gps.getPoint(i).timeMillis / 1000.0;
          }
        } else {
          firstStep = useGpsSpeed ? gps.getPoint(i).speed * gps.getPoint(i).timeMillis / 1000.0 : gps.getPoint(i).pathDistance;
        }
        segmentDistance = segmentDistance - firstStep;
        i++;
        // The best candidate is handed to seg only here, once per start point; one still pending
        // when the loop ends is not added. The reset below starts the next start point from zero.
        if (bestSpeed > 0.0) {
          seg.addPass(gps, bestStart, bestEnd, bestDistance / bestTime * 1000.0, bestDistance, new double[0], bestTime, 0, method);
        }
        bestStart = 0;
        bestEnd = 0;
        bestDistance = 0.0;
        bestTime = 0.0;
        bestSpeed = 0.0;
        // j is kept and rechecked against the shorter window; once i passes j the window grows
        // again.
        if (j >= i) {
          grow = false;
          continue;
        }
      }
      j++;
      grow = true;
    }
    // At least minPointsPerKnot runs are asked for, even when segmentCount is smaller.
    return seg.selectPasses(Math.max(segmentCount, minPointsPerKnot), false, gps);
  }
  
  /**
   * Finds the fastest runs over the given distance or duration.
   *
   * @param gps gps data
   * @param type integration method, an index of integrationMethods
   * @param target run distance, or run duration in seconds
   * @param byDistance true if target is a distance
   * @param minPointsPerKnot count handed to the collector together with segmentCount
   * @param segmentCount number of elements of collection returned
   * @param removeExcludedParts handed to the collector
   * @param useGpsSpeed use gps speed
   * @param crop skip points with fewer satellites than num_sat
   * @param num_sat number of satellites
   * @param max skip points whose sensor value is above max_sensor_value
   * @param max_sensor_value max value of sensor
   *
   * @return the runs found
   */
  public final ArrayList findSegmentsByTime(Track gps, int type, double target, boolean byDistance, int minPointsPerKnot, int segmentCount, boolean removeExcludedParts, boolean useGpsSpeed, boolean crop, int num_sat, boolean max, double max_sensor_value) {
    // a one hour run keeps going over rejected points and only counts them out
    boolean hourRun = !byDistance && target == 3600.0;
    // type indexes integrationMethods; only the trapeze rule reads point j + 1 for the step.
    boolean trapeze = type == 1;
    PassList seg = new PassList();
    double segmentDistance = 0.0;
    double segmentTime = 0.0;
    // One integral per sensor channel, only when nGps is above 1; otherwise no sensor sums are
    // kept.
    double[] currentSensor = new double[gps.nGps > 1 ? gps.nGps : 0];
    for (int ii = 0; ii < currentSensor.length; ii++) {
      currentSensor[ii] = 0.0;
    }
    gps.getPoint(0);
    // Runs over 2000 in distance or over 100 seconds are not broken by points with a nonzero
    // status.
    boolean longRun = byDistance && target > 2000.0 || !byDistance && target > 100.0;
    boolean grow = true;
    int i = 0;
    int j = 0;
    // With the trapeze rule the window end stays two points short of the track end.
    while (j < gps.getPointCount() - (trapeze ? 2 : 1) && i < gps.getPointCount()) {
      boolean skip = crop && gps.getPoint(j).satellites < num_sat || max && gps.getPoint(j).hdop > max_sensor_value;
      // Outside an hour run, a rejected point, or a flagged one in a short run, clears the window
      // and restarts after it.
      if ((gps.getPoint(j).status != 0 && !longRun || skip) && !hourRun) {
        j = i = j + 1;
        segmentTime = 0.0;
        segmentDistance = 0.0;
        for (int ii = 0; ii < currentSensor.length; ii++) {
          currentSensor[ii] = 0.0;
        }
        if (j >= gps.getPointCount() - (trapeze ? 2 : 1)) break;
      }
      // For type 2 only time grows here; the distance comes from splineMean once the duration is
      // reached.
      if (grow) {
        segmentTime += (double) gps.getPoint(j).timeMillis;
        if (trapeze) {
          if (useGpsSpeed) {
            double step;
            // step * 1000 / timeMillis is speed per second, and the factor turns metres per second
            // into knots: 5.0 m over 1000 ms is about 9.72 knots.
            double knots = (step = (gps.getPoint(j).speed + gps.getPoint(j + 1).speed) / 2.0 * gps.getPoint(j).timeMillis / 1000.0)
                * 1000.0 / gps.getPoint(j).timeMillis * 1.9438444924406046;
            // In an hour run only steps from points that pass the crop and max tests and reach 5
            // knots add distance; time is always added.
            if (!hourRun || (!crop || gps.getPoint(j).satellites >= num_sat) && (!max || !(gps.getPoint(j).hdop > max_sensor_value)) && knots >= 5.0) {
              segmentDistance += step;
            }
            // Sensor values are integrated over time only when useGpsSpeed is set.
            for (int ii = 0; ii < currentSensor.length; ii++) {
              currentSensor[ii] += (gps.getPoint(j).getValue(ii) + gps.getPoint(j + 1).getValue(ii)) / 2.0 * gps.getPoint(j).timeMillis
                  / 1000.0;
            }
          } else {
            double step;
            double knots = (step = (gps.getPoint(j).averageSpeed + gps.getPoint(j + 1).averageSpeed) / 2.0 * gps.getPoint(j).timeMillis / 1000.0)
                * 1000.0 / gps.getPoint(j).timeMillis * 1.9438444924406046;
            if (!hourRun || (!crop || gps.getPoint(j).satellites >= num_sat) && (!max || !(gps.getPoint(j).hdop > max_sensor_value)) && knots >= 5.0) {
              segmentDistance += step;
            }
          }
        } else if (type == 0) {
          double step;
          double knots = (step = useGpsSpeed ? gps.getPoint(j).speed * gps.getPoint(j).timeMillis / 1000.0 : gps.getPoint(j).pathDistance) * 1000.0
              / gps.getPoint(j).timeMillis * 1.9438444924406046;
          if (!hourRun || (!crop || gps.getPoint(j).satellites >= num_sat) && (!max || !(gps.getPoint(j).hdop > max_sensor_value)) && knots >= 5.0) {
            segmentDistance += step;
          }
          if (useGpsSpeed) {
            for (int ii = 0; ii < currentSensor.length; ii++) {
              currentSensor[ii] += gps.getPoint(j).getValue(ii) * gps.getPoint(j).timeMillis / 1000.0;
            }
          }
        }
      }
      // Duration runs count from 3 ms short of the target: 10 s is reached at 9997 ms.
      if (byDistance && segmentDistance >= target || !byDistance && segmentTime >= target * 1000.0 - 3.0) {
        if (type == 2) {
          // The spline replaces the window by exactly target intervals from i, which assumes
          // points one second apart; splineMean gives 0 otherwise.
          double mean = splineMean((int) target, gps, i);
          j = i + (int) target - 1;
          double duration = target;
          segmentDistance = mean * duration;
          segmentTime = duration * 1000.0;
        }
        // Only runs inside the time selection are added, but the window moves on either way.
        if (inTime(gps, i, j)) seg.addPass(gps, i, j, segmentDistance / segmentTime * 1000.0, segmentDistance, currentSensor, segmentTime, 0, type);
        // drop the first point of the run
        if ((segmentTime -= (double) gps.getPoint(i).timeMillis) < 0.0) {
          segmentTime = 0.0;
        }
        // Removal repeats the growth rule, hour run filter included, so each step takes out
        // exactly what it added.
        if (trapeze) {
          if (useGpsSpeed) {
            double step;
            double knots = (step = (gps.getPoint(i).speed + gps.getPoint(i + 1).speed) / 2.0 * gps.getPoint(i).timeMillis / 1000.0)
                * 1000.0 / gps.getPoint(i).timeMillis * 1.9438444924406046;
            if (!hourRun || (!crop || gps.getPoint(i).satellites >= num_sat) && (!max || !(gps.getPoint(i).hdop > max_sensor_value)) && knots >= 5.0) {
              segmentDistance -= step;
            }
            for (int ii = 0; ii < currentSensor.length; ii++) {
              currentSensor[ii] -= (gps.getPoint(i).getValue(ii) + gps.getPoint(i + 1).getValue(ii)) / 2.0 * gps.getPoint(i).timeMillis
                  / 1000.0;
            }
          } else {
            double step;
            double knots = (step = (gps.getPoint(i).averageSpeed + gps.getPoint(i + 1).averageSpeed) / 2.0 * gps.getPoint(i).timeMillis / 1000.0)
                * 1000.0 / gps.getPoint(i).timeMillis * 1.9438444924406046;
            if (!hourRun || (!crop || gps.getPoint(i).satellites >= num_sat) && (!max || !(gps.getPoint(i).hdop > max_sensor_value)) && knots >= 5.0) {
              segmentDistance -= step;
            }
          }
        } else if (type == 0) {
          double step;
          double knots = (step = useGpsSpeed ? gps.getPoint(i).speed * gps.getPoint(i).timeMillis / 1000.0 : gps.getPoint(i).pathDistance) * 1000.0
              / gps.getPoint(i).timeMillis * 1.9438444924406046;
          if (!hourRun || (!crop || gps.getPoint(i).satellites >= num_sat) && (!max || !(gps.getPoint(i).hdop > max_sensor_value)) && knots >= 5.0) {
            segmentDistance -= step;
          }
          if (useGpsSpeed) {
            for (int ii = 0; ii < currentSensor.length; ii++) {
              currentSensor[ii] -= gps.getPoint(i).getValue(ii) * gps.getPoint(i).timeMillis / 1000.0;
            }
          }
        }
        // i moves first; if j is still ahead, the window is rechecked without adding step j twice.
        if (j >= ++i) {
          grow = false;
          continue;
        }
      }
      j++;
      grow = true;
    }
    // removeExcludedParts is passed on; at least minPointsPerKnot runs are asked for.
    return seg.selectPasses(Math.max(segmentCount, minPointsPerKnot), removeExcludedParts, gps);
  }
  /**
   * Second derivatives c[0..n] of a natural cubic spline through the speeds of points i to i + n
   * at unit spacing. c needs n + 1 slots; fewer than 3 intervals give false and leave c untouched.
   */
  private static boolean computeSplineCoefficients(int n, Track gps, int i, double[] c) {
    if (n < 3) return false;
    double[] g = new double[n];
    double[] gam = new double[n];
    double[] r = new double[n];
    // g[j] is the speed change over interval j, its slope at unit spacing.
    for (int j = 0; j < n; j++) g[j] = gps.getPoint(j + i + 1).speed - gps.getPoint(j + i).speed;
    // Forward pass of the tridiagonal system c[j-1] + 4c[j] + c[j+1] = 6(g[j] - g[j-1]); gam[0] is
    // never used.
    gam[1] = 4;
    r[1] = 6 * (g[1] - g[0]);
    for (int j = 2; j < n; j++) {
      gam[j] = 4 - 1 / gam[j - 1];
      r[j] = 6 * (g[j] - g[j - 1]) - r[j - 1] / gam[j - 1];
    }
    // Natural ends: zero second derivative at both ends, then back substitution.
    c[n] = 0;
    for (int j = n - 1; j > 0; j--) c[j] = (r[j] - c[j + 1]) / gam[j];
    c[0] = 0;
    return true;
  }
  /**
   * Mean speed over n unit intervals from point i: the exact spline integral divided by n. Returns
   * 0 for n below 3 or if any of points i to i + n has timeMillis outside 990..1010.
   */
  private static double splineMean(int n, Track gps, int i) {
    if (n < 3) return 0.0;
    double[] c = new double[n + 1];
    if (!computeSplineCoefficients(n, gps, i, c)) return 0.0;
    double mean = 0;
    double C = 0;
    for (int ii = 0; ii <= n; ii++) {
      long deltaTime;
      if ((deltaTime = gps.getPoint(ii + i).timeMillis) < 990 || deltaTime > 1010) return 0;
      mean += gps.getPoint(ii + i).speed;
      C += c[ii];
    }
    // Trapezoid sum: all speeds, with the two end speeds at half weight.
    mean -= 0.5 * (gps.getPoint(0 + i).speed + gps.getPoint(n + i).speed);
    C -= 0.5 * (c[0] + c[n]);
    // Each interval's spline integral is its trapezoid less (c[j] + c[j+1]) / 24; summed, that is
    // C / 12. Example: a constant speed of 5 gives all c zero and a mean of 5.
    mean -= C / 12;
    return mean /= n;
  }
}
