/*
 * Collects candidate speed runs over one track and picks a non-overlapping best subset. addPass
 * stores each run with its own copy of the sensor values and keeps the largest end index and run
 * number seen so far. selectPasses sorts the stored runs into descending order in place, then
 * greedily takes runs whose point ranges are still free. It can also block neighbouring points
 * that keep the same heading, so later picks must lie past a turn or a slowdown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class PassList {

    public ArrayList passes;
    public int maxEndIndex = 0;
    public int maxRunNumber = 0;

    public PassList() {
        passes = new ArrayList();
    }

    /**
     * Headings are compared after wrapping their difference into -180..180: with angle1 350 and
     * angle2 10 the raw -340 becomes 20, which counts as separated only if the speed argument is
     * under 8.
     */
    private static boolean isSeparated(final double angle1, final double angle2, final double SpeedOverGround) {
    	double angleSeparation;

        if ((angleSeparation = angle2 - angle1) > 180.0)
        	angleSeparation -= 360.0;
        
        if(angleSeparation < -180.0)
        	angleSeparation += 360.0;

        // separated when headings differ by more than 100 degrees or speed is below 8 knots
        return (Math.abs(angleSeparation) > 100 ||
        	    SpeedOverGround  < 8.0);
    }

    public final void addPass(Track track, int startIndex, int endIndex, double speed, double distance, double[] sensorValues, double durationMs, int runNumber, int method) {
        if (endIndex > maxEndIndex)
            maxEndIndex = endIndex;
        if (runNumber > maxRunNumber)
            maxRunNumber = runNumber;

        // keep a private copy of the data
        final double[] buffer;
        int start;
        // Later writes to the caller's array therefore do not reach the stored run; a null array
        // throws at the length read.
        for (start = 0, buffer = new double[sensorValues.length]; start < sensorValues.length; start++) {
            buffer[start] = sensorValues[start];
        }

        passes.add(new SpeedRun(track, startIndex, endIndex, speed, distance, buffer, durationMs, runNumber, method));
    }

    // picks the best ranked passes whose points are not used by an already chosen pass
    public final ArrayList selectPasses(int maxPasses, boolean preferDirectionChanges, Track track) {
        // Reversing SpeedRun's natural order puts the highest-ranked runs first; this reorders
        // passes itself, which toString then reflects.
        Collections.sort(passes, Collections.reverseOrder());
        ArrayList results = new ArrayList();

        boolean allFree;

        // One flag per track point; every run's startIndex..endIndex must lie within the track's
        // point count or the check below throws.
        final boolean free[] = new boolean[track.getPointCount()];
        for (int i = 0; i < free.length; i++)
             free[i] = true;

        int ind;

        // Stops once maxPasses runs are chosen; with maxPasses 0 nothing is returned.
        for (int i = 0; i < passes.size() && results.size() < maxPasses; i++) {
        	SpeedRun curRun = (SpeedRun) passes.get(i);

            // usable only if none of its points is taken yet
            allFree = true;
            for (int y = curRun.startIndex; y <= curRun.endIndex;  y++) {
            	allFree = allFree && free[y];
            }

        	if (allFree)
        	{
        		for (ind = curRun.startIndex; ind <= curRun.endIndex; ind++)
                     free[ind] = false;

                if (preferDirectionChanges) {
                    // Walk forward from the point after the run, blocking points while their
                    // heading stays within 100 degrees of the run's final heading and their speed,
                    // converted from metres per second to knots by the factor, is at least 8.
                    ind = curRun.endIndex + 1;

	            	final double matchCourse = track.getPoint(curRun.endIndex).heading;
                    double candBrn;

                    // mark following points also if they keep the same heading
                    while (ind < track.getPointCount() && !isSeparated(
                    	candBrn = track.getPoint(ind).heading,
                    	matchCourse,
                    	track.getPoint(ind).averageSpeed * 1.9438444924406046
					)			
                    ) {
                        free[ind] = false;
                    	ind++;
                    }	

                    // Same walk backwards from the point before the run, compared against the
                    // run's first heading, stopping at index 0.
                    ind = curRun.startIndex - 1;
                    // mark preceding points also if they have same heading

                    double diffBrn;
                    final double diffCourse = track.getPoint(curRun.startIndex).heading;

                    while (ind >= 0 && !isSeparated(
                            diffBrn = track.getPoint(ind).heading,
                            diffCourse,
                            (track.getPoint(ind).averageSpeed * 1.9438444924406046)
                    )) {
                        free[ind] = false;
                        ind--;
                    }
                }

                // Only runs that passed the free check are added, in ranking order.
                results.add(curRun);
            }
        }

        return results;
    }

    public final String toString() {
    	String summary = "";
        for (int i = 0; i < passes.size();i++) {
        	summary += passes.get(i) + "\n";
        }
        
        return summary;
    }

}
