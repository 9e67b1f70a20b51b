/*
 * Tracks the race state of one track against the course marks. rebuildEntries records the crossing
 * point of each mark in turn, and setTime places the clock time between two track points.
 * updateSegment turns both into the last mark passed, the distance to the next mark and an
 * estimated time to reach it. compareTo ranks entries from these values. Changes to the track or
 * to the marks arrive through stateChanged, which rebuilds the crossings before recomputing the
 * position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ContestEntry
            extends MapElement
            implements Comparable, Clock, ChangeListener, ItemRangeListener {
        public Track track;
        /**
         * Crossing points, one per mark passed; position i pairs with segments entry i.
         */
        private ArrayList entries;
        private TrackCollection segments;
        private TrackContest contest;
        private long time;
        /**
         * Last mark passed at the current time, or NO_SEGMENT; null until setTime or stateChanged
         * has run.
         */
        public TrackEntry currentSegment;
        private TrackEntry nextSegment;
        public int segmentIndex;
        private int nextIndex;
        /**
         * getDistance from the current position to the next mark; 0 once the last mark is passed.
         */
        public double remainingFraction;
        /**
         * Result of timeBetween for the next mark, or -1 when no estimate is made.
         */
        public long estimatedTime;
        public long startTime;
        public long finishTime;
        private int startIndex;
        private int endIndex;
        private TrackPoint startPoint;
        private TrackPoint endPoint;
        /**
         * True once every mark has been crossed in order.
         */
        private boolean complete;
        /**
         * Shared sentinel meaning no mark has been passed yet.
         */
        public static final TrackEntry NO_SEGMENT = new TrackEntry(null);
        /**
         * Together with index: the current time lies this fraction of the way from track point
         * index to index + 1.
         */
        private double ratio;
        private int index;
        private TrackPoint interpolated;
        private Date now;

        public ContestEntry(Track track2, TrackContest contest2) {
            this.complete = false;
            this.segmentIndex = -1;
            this.track = track2;
            this.entries = new ArrayList();
            this.contest = contest2;
            this.segments = contest2.segments;
            this.ratio = 0.0d;
            this.index = -1;
            this.now = new Date();
            this.interpolated = new TrackPoint();
            contest2.options.addListener(this);
            this.track.addListener(this);
            this.track.addChangeListener(this);
            this.segments.addChangeListener(this);
        }

        public final int getEntryCount() {
            return this.entries.size();
        }

        /**
         * Removes only the segments and track change listeners; the other registrations made in
         * the constructor stay.
         */
        public final void detach() {
            this.segments.removeChangeListener(this);
            this.track.removeChangeListener(this);
        }

        // Walks the track and records the points where it passes each course mark in order.
        private void rebuildEntries() {
            this.startPoint = null;
            this.endPoint = null;
            this.entries.clear();
            int numMarks = this.segments.entries.size();
            if (numMarks == 0) {
                return;
            }
            int index2 = 0;
            TrackEntry currentSegment2 = this.segments.getEntry(0);
            this.complete = false;
            int i = 1;
            while (i < this.track.getPointCount()) {
                TrackPoint lastSeg = this.track.getPoint(i - 1);
                TrackPoint thisSeg2 = this.track.getPoint(i);
                boolean inScope = true;
                // With a scheduled course, a track step counts only when its earlier point's time
                // lies within startTime to endTime.
                if (this.segments.scheduled && (lastSeg.time.getTime() < this.segments.startTime || lastSeg.time.getTime() > this.segments.endTime)) {
                    inScope = false;
                }
                if (inScope) {
                    // While only the first mark has been passed, crossing it again restarts the
                    // attempt: a start at t=10 followed by a recross at t=50 leaves t=50 as the
                    // start and a single entry.
                    if (index2 == 1 && segments.getEntry(0).drawable.isBetween(lastSeg, thisSeg2)) {
                        TrackPoint segment = segments.getEntry(0).drawable.pick(lastSeg, thisSeg2);
                        startPoint = new TrackPoint(segment);
                        startTime = segment.time.getTime();
                        startIndex = i;
                        entries.clear();
                        entries.add(segment);
                        contest.updateBounds();
                    } else if (currentSegment2.drawable.isBetween(lastSeg, thisSeg2)) {
                        TrackPoint segment2 = currentSegment2.drawable.pick(lastSeg, thisSeg2);
                        if (index2 == 0) {
                            startPoint = new TrackPoint(segment2);
                            startTime = segment2.time.getTime();
                            startIndex = i;
                            contest.updateBounds();
                        }
                        entries.add(segment2);
                        index2++;
                        // Crossing the last mark records the finish and ends the scan; later
                        // points are not examined.
                        if (index2 == numMarks) {
                            endPoint = new TrackPoint(segment2);
                            finishTime = segment2.time.getTime();
                            endIndex = i;
                            complete = true;
                            return;
                        }
                        currentSegment2 = segments.getEntry(index2);
                    }
                }
                i++;
            }
        }

        public final long getEntryTime(int index2) {
            return ((TrackPoint) this.entries.get(index2)).time.getTime();
        }

        public final long getElapsedTime() {
            // Example: with earliestStart 1000 and a completed finishTime of 5000, now 7000 gives
            // 4000, now 3000 gives 2000 and now 500 gives 0.
            if (now.getTime() < contest.earliestStart) {
                return 0;
            }
            if (finishTime < now.getTime() && complete) {
                return getFinishOffset();
            }
            return now.getTime() - contest.earliestStart;
        }

        private long getFinishOffset() {
            return finishTime - contest.earliestStart;
        }

        private TrackPoint getEntry(int i) {
            return (TrackPoint) this.entries.get(i);
        }

        private long getEntryTimeMillis(int index2) {
            return getEntry(index2).time.getTime();
        }

        /**
         * Scans all crossings and keeps the last one strictly before j: times 10, 20, 30 with j 20
         * give 0; no crossings, or none earlier, give -1.
         */
        private int indexBefore(long j) {
            if (entries.size() == 0) {
                return -1;
            }
            int indexBefore2 = -1;
            for (int i = 0; i < entries.size(); i++) {
                if (getEntryTimeMillis(i) < j) {
                    indexBefore2 = i;
                }
            }
            return indexBefore2;
        }

        private TrackEntry segmentAt(long millis) {
            int i;
            if ((i = indexBefore(millis)) == -1) {
                return NO_SEGMENT;
            }
            // The crossing at position i belongs to mark i, so this is the last mark passed.
            return segments.getEntry(i);
        }

        public final int compareTo(Object other) {
            ContestEntry otherEntry = (ContestEntry) other;
            // Two finished entries rank by earlier finish; otherwise the entry past the
            // higher-order mark ranks first, then the one with the smaller remaining distance. A
            // negative result puts this entry ahead.
            if (isFinished() && otherEntry.isFinished()) {
                if (finishTime < otherEntry.finishTime) {
                    return -1;
                }
                if (finishTime > otherEntry.finishTime) {
                    return 1;
                }
                return 0;
            } else if (this.currentSegment.order > otherEntry.currentSegment.order) {
                return -1;
            } else {
                if (this.currentSegment.order < otherEntry.currentSegment.order) {
                    return 1;
                }
                if (remainingFraction < otherEntry.remainingFraction) {
                    return -1;
                }
                if (remainingFraction > otherEntry.remainingFraction) {
                    return 1;
                }
                return 0;
            }
        }

        public final void setTime(long millis) {
            now.setTime(millis);
            Reading marker;
            // The Reading stored on the track caches index and ratio for one timestamp, so
            // repeated calls for the same time skip the search.
            if ((marker = (Reading) track.getProperty("memoIndexAndRatio")) != null && marker.timestamp == millis) {
                index = marker.count;
                ratio = marker.value;
            } else {
                index = 0;
                // Stops at the first point after now; the step back then gives the last point at
                // or before now.
                while (index < track.getPointCount()) {
                    Date time2 = track.getPoint(index).time;
                    if (time2.after(now)) {
                        break;
                    }
                    index++;
                }
                index--;
                if (index < 0) {
                    index = 0;
                    ratio = 0.0d;
                } else if (index < track.getPointCount() - 1) {
                    // Points at 1000 and 2000 with now 1250 give index 0 and ratio 0.25.
                    ratio = ((double) (now.getTime() - track.getPoint(index).time.getTime())) / ((double) (track.getPoint(index + 1).time.getTime() - track.getPoint(index).time.getTime()));
                } else {
                    // At or past the last point, the position is the end of the final step: index
                    // is the second-last point and ratio is 1.
                    ratio = 1.0d;
                    index = track.getPointCount() - 2;
                }
                if (marker == null) {
                    track.setProperty("memoIndexAndRatio", new Reading(millis, index, ratio));
                } else {
                    marker.set(millis, index, ratio);
                }
            }
            time = millis;
            // updateSegment reads time, index and ratio, so it must follow them.
            updateSegment();
        }

        private void updateSegment() {
            if (segments.entries.size() == 0) {
                currentSegment = NO_SEGMENT;
                estimatedTime = -1;
                return;
            }
            currentSegment = segmentAt(time);
            // On the last mark there is no next mark to measure, so estimatedTime falls through to
            // -1.
            if (currentSegment.order == segments.entries.size() - 1) {
                segmentIndex = currentSegment.order;
                remainingFraction = 0.0d;
            } else {
                segmentIndex = currentSegment.order;
                nextIndex = currentSegment.order + 1;
                nextSegment = segments.getEntry(nextIndex);
                track.interpolatePoint(interpolated, index, ratio);
                remainingFraction = nextSegment.drawable.getDistance(interpolated);
                // An estimate is made only when the point 20 samples back (or point 0) was
                // recorded after the current mark's crossing, so the whole span lies on the
                // current leg.
                if (segmentIndex >= 0 && segmentIndex < segments.entries.size() && track.getPoint(Math.max(0, index - 20)).time.getTime() > getEntry(segmentIndex).time.getTime()) {
                    estimatedTime = nextSegment.drawable.timeBetween(track.getPoint(Math.max(0, index - 20)), interpolated);
                    return;
                }
            }
            estimatedTime = -1;
        }

        public final boolean isFinished() {
            // Finished means the mark passed at the current time is the final mark, whatever
            // complete says.
            if (currentSegment.order == segments.entries.size() - 1) {
                return true;
            }
            return false;
        }

        public final long getStartMillis() {
            return track.getStartMillis();
        }

        public final void stateChanged(ChangeEvent changeEvent) {
            // Crossings are rebuilt before updateSegment, which reads them.
            rebuildEntries();
            updateSegment();
            fireStateChanged();
        }

    public final void itemsAdded(RangeChangeEvent trackListEvent) {
    }

    public final void itemsRemoved(RangeChangeEvent trackListEvent) {
    }

    public final void itemsChanged(RangeChangeEvent trackListEvent) {
    }

    public final void itemsMoved(RangeChangeEvent trackListEvent) {
    }

    public final void itemsReset(RangeChangeEvent trackListEvent) {
    }

        public final void onWindChanged(ModelEvent settingsEvent) {
            // Unregisters from the clock's listeners and from segment change events; the track
            // registrations stay.
            contest.options.removeListener(this);
            segments.removeChangeListener(this);
        }

        // Cuts the track into one sub-track per completed pass and adds each to the map.
        public final void splitInto(TrackModel mapBounds) {
            // Each loop copies one complete pass, cuts the working track after its finish and
            // rescans the rest with a temporary ContestEntry to find the next pass. It stops when
            // no complete pass remains.
            Track sub;
            TrackPoint start = startPoint;
            TrackPoint end = endPoint;
            int iStart = startIndex;
            int iEnd = endIndex;
            Track shortTrack2 = new Track(track, false);
            while (start != null && end != null) {
                sub = new Track(MainWindow.getInactivityTimeout());
                // Copies from the point before the start crossing to the point after the finish
                // crossing, clamped to the track: start 5 and finish 40 copy points 4 to 40.
                for (int j = Math.max(0, iStart - 1); j < Math.min(iEnd + 1, shortTrack2.getSize()); j++) {
                    sub.addPoint(new TrackPoint(shortTrack2.getPoint(j)));
                }
                sub.recalculateAll();
                mapBounds.addItem(sub);
                shortTrack2.removePointsUpTo(iEnd);
                ContestEntry next = new ContestEntry(shortTrack2, contest);
                next.rebuildEntries();
                iStart = next.startIndex;
                iEnd = next.endIndex;
                start = next.startPoint;
                end = next.endPoint;
            }
        }
}
