/*
 * Playback clock for tracks that passes every time query and change to one active timeline, either
 * a real-time one or a replay one, switched by useRealTimeSource and useReplaySource. A thread
 * started by play advances the active timeline about every 50 ms, by the elapsed wall time
 * multiplied by speed and direction. After a change, the clock pushes the new time to its Clock
 * listeners and fires a state change. For source or track changes, it also calls its Updatables.
 * Marks A and B define a selected time window that is reported to range listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public final class PlaybackClock extends StateNotifier implements TimeWindowSource, Updatable, Runnable {

    /**
     * Written only by setRange; the playback code here does not read them.
     */
    public long startTime;
    public long endTime;
    public boolean rangeSet;
    /**
     * Selection marks; their values count only while the matching hasMark flag is set, which
     * isReady checks.
     */
    private long markA;
    private long markB;
    private boolean hasMarkA = false;
    private boolean hasMarkB = false;
    /**
     * Volatile because the playback thread reads this flag while other threads set it.
     */
    public volatile boolean paused;
    private Thread playThread;
    private RealTimeline realTimeSource;
    private RunTimeline replaySource;
    private RunTimeline activeSource;
    private ArrayList listeners = new ArrayList();
    private ArrayList updatables = new ArrayList();
    private ArrayList rangeListeners = new ArrayList();
    public ArrayList sources = new ArrayList();
    public boolean hasTracks;
    private long lastWall;
    private long wallNow;
    private float playSpeed;
    /**
     * Set to 1 after play and to 2 after pause or before any play; togglePause does nothing while
     * it is 2.
     */
    private int playState;
    private int playDirection;
    public boolean replayFlag;

    public PlaybackClock() {
        paused = true;
        realTimeSource = new RealTimeline(this);
        replaySource = new ReplayTimeline(this);
        // Runs before playState and the fields below are set; the listener lists are still empty,
        // so its notifications reach no one.
        useRealTimeSource();
        playState = 2;
        playDirection = 1;
        playSpeed = 1;
        hasTracks = false;
        replayFlag = false;
    }

    /**
     * Returns the start time of the active source.
     */
    public final Date getStartTime() {
        return activeSource.getStartTime();
    }

    /**
     * Returns the end time of the active source.
     */
    public final Date getEndTime() {
        return activeSource.getEndTime();
    }

    public final long getDurationMillis() {
        return getEndTime().getTime() - getStartTime().getTime();
    }

    /**
     * Synchronized because notify requires this object's monitor, which is the same one the
     * playback thread waits on.
     */
    public final synchronized void play() {

        playState = 1;
        // Reset here so the first step after resuming does not count the time spent paused.
        lastWall = new Date().getTime();

        if (playThread == null) {
            playThread = new Thread(this);
            paused = false;
            playThread.start();
        } else {
            if (paused) {
                paused = false;
                notify(); // resume
            }
        }
    }

    /**
     * Takes no lock: the playback thread sees the flag after its next 50 ms sleep and then waits
     * until play calls notify.
     */
    public final void pause() {
        playState = 2;
        paused = true;
    }

    public final void setHourOffset(int h) {
        realTimeSource.setHourOffset(h);
    }

    /**
     * Switches to replay clock.
     */
    public final void useReplaySource() {
        clearMarks();
        activeSource = replaySource;
        notifyListeners();
        fireStateChanged();
        notifyUpdatables();
    }

    /**
     * Switches to real-time clock.
     */
    public final void useRealTimeSource() {
        clearMarks();
        activeSource = realTimeSource;
        notifyListeners();
        fireStateChanged();
        notifyUpdatables();
    }

    public final boolean isUsingReplay() {
        if (activeSource == replaySource)
            return true;
        return false;
    }

    public final void addListener(Clock ca) {
        listeners.add(ca);
        // A new Clock is brought up to the active timeline's state immediately.
        notifyOne(ca);
    }

    public final void removeListener(Clock ca) {
        listeners.remove(ca);
    }

    /**
     * Applies updated time parameters to a single listener.
     */
    private void notifyOne(Clock ca) {
        activeSource.updateClock(ca);
    }

    /**
     * Applies updated time parameters to entire list of listeners.
     */
    final void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            notifyOne( (Clock) listeners.get(i));
        }
    }

    public final String getStartText() {
        // Returns -- until a track is added; the selection and hundredths getters below have no
        // such check.
        if (hasTracks == false) {
            return "--";
        }
        String s = activeSource.getStartText();
        return s;
    }

    public final String getEndText() {
        if (hasTracks == false) {
            return "--";
        }
        return activeSource.getEndText();
    }

    public final String getCurrentText() {
        if (hasTracks == false) {
            return "--";
        }
        return activeSource.getCurrentText();
    }

    public final String getSelectionStartText() {
        return activeSource.getSelectionStartText();
    }

    public final String getSelectionEndText() {
        return activeSource.getSelectionEndText();
    }

    public final String getHundredthsText() {
        return activeSource.getHundredthsText();
    }

    /**
     * Add an Track object as a data source for this PlaybackClock.
     */
    public final void addTrack(Track t) {
        // Each track feeds both timelines and calls this clock's update when it changes; the first
        // track enables the text getters and playback steps.
        sources.add(t);
        t.addUpdatable(this);
        realTimeSource.addTrack(t);
        replaySource.addTrack(t);
        if (!hasTracks) {
            hasTracks = true;
        }
        notifyListeners();
        fireStateChanged();
        notifyUpdatables();
    }

    public final void removeTrack(Track t) {
        sources.remove(t);
        t.removeUpdatable(this);

        // With no tracks left, playback pauses and both timelines reload; otherwise both only call
        // clearTracks. In either case only the Updatables are notified.
        if (sources.size() == 0) {
            hasTracks = false;
            pause();
            realTimeSource.reload();
            replaySource.reload();
        } else {
            realTimeSource.clearTracks();
            replaySource.clearTracks();
        }
        notifyUpdatables();
    }

    public final void setScale(double s) {
        activeSource.setScale(s);
        notifyListeners();
        fireStateChanged();

    }

    /**
     * Sets an absolute time from datasource.
     */
    public final void setCurrentTime(long time) {
        activeSource.setCurrentTime(time);
        notifyListeners();
        fireStateChanged();
    }

    public final void moveTo(TimeWindowSource ts, long time) {
        activeSource.moveTo(ts, time);
        notifyListeners();
        fireStateChanged();
    }

    /**
     * Returns the playback position of the active source.
     */
    public final double getPlaybackPosition() {
        return activeSource.getScale();
    }

    public final void notifyUpdatables() {
        for (int i = 0; i < updatables.size(); i++) {
            ( (Updatable) updatables.get(i)).update();
        }
    }

    public final void notifyRangeListeners() {
        for (int i = 0; i < rangeListeners.size(); i++) {
            ( (RangeListener) rangeListeners.get(i)).onRangeChanged(this);
        }
    }

    public final void setPlaySpeed(int s) {
        playSpeed = s;
    }

    public final void run() {
        while (true) {

            try {
                // Each pass sleeps 50 ms before checking paused, so a pause takes effect within
                // one tick.
                Thread.sleep(50);
                if (paused) {
                    synchronized (this) {

                        // The loop keeps waiting if the thread wakes while still paused; only play
                        // clears the flag and calls notify.
                        while (paused) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (hasTracks) {
                synchronized("lock") {
                    wallNow = new Date().getTime();
                    long interval = wallNow - lastWall;
                    lastWall = wallNow;
                    // Step in timeline milliseconds: speed 2, a 50 ms wall interval and the
                    // backward direction give -100.
                    advanceBy((long) playSpeed * interval * playDirection);

                }
            } else try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Advances the active source by the given interval.
     */
    public final void advanceBy(long interval) {

        try {
            activeSource.advanceBy(interval);
            notifyListeners();
            fireStateChanged();
        } catch (Exception e) {
            System.out.println("TimeJump");
        }
    }

    public final void playForward() {
        playDirection = 1;

        play();
    }

    public final void playBackward() {
        playDirection = -1;
        play();
    }

    public final void togglePause() {
        // Only pauses or resumes a playback that was started and not stopped by pause. Pausing
        // this way leaves playState at 1, so the next toggle resumes.
        if (playState == 2)
            return;
        if (this.paused == true) {
            play();
        } else {
            paused = true;
        }
    }

    public final void resetClock() {
        activeSource.pause();
        notifyListeners();
        fireStateChanged();
    }

    public final void stepClock() {
        activeSource.stop();
        notifyListeners();
        fireStateChanged();
    }

    public final Date getCurrentDate() {
        return activeSource.getCurrentTime();
    }

    public final Date getDisplayDate() {
        return activeSource.getDisplayTime();
    }

    public final Date toDisplayTime(Date time) {
        return activeSource.toDisplayTime(time);
    }

    /**
     * Returns the given source's own time at the given timeline time.
     */
    public final Date toTrackTime(TimeWindowSource t, long timeStamp) {
        return activeSource.toTrackTime(t, timeStamp);
    }

    /**
     * Returns the given source's own time at the given timeline time.
     */
    public final Date toTrackTime(TimeWindowSource t, Date timeRequest) {
        return toTrackTime(t, timeRequest.getTime());
    }

    public final Date toDisplayTime(TimeWindowSource t, Date timeRequest) {
        return activeSource.toDisplayTime(t, timeRequest.getTime());
    }

    /**
     * Returns the first marked time.
     */
    public final long getMinTime() {
        // Marks are ordered here, so A may lie after B in time; the values are meaningful only
        // when isReady returns true.
        return Math.min(markA, markB);
    }

    /**
     * Returns the second marked time.
     */
    public final long getMaxTime() {
        return Math.max(markA, markB);
    }

    public final boolean isReady() {
        if (hasMarkA && hasMarkB) {
            return true;
        }
        return false;
    }

    public final void setMarkA(long time) {
        // Setting A starts a new selection by dropping both marks first, so range listeners are
        // notified twice: once with no marks and once with A set.
        clearMarks();
        markA = time;
        hasMarkA = true;
        notifyRangeListeners();
    }

    public final void setMarkB(long time, boolean notifyFlag) {
        // Negative times are ignored, leaving any previous B in place.
        if (time < 0) {
            return;
        }
        markB = time;
        hasMarkB = true;

        // Passing false updates B without notifying range listeners.
        if (notifyFlag == true) {
            notifyRangeListeners();
        }
    }

    public final void setMarkB(long time) {
        setMarkB(time, true);
    }

    public final void setRange(long a, long b) {
        startTime = a;
        endTime = b;
        rangeSet = true;
    }

    public final void clearMarks() {
        hasMarkA = false;
        hasMarkB = false;
        notifyRangeListeners();
    }

    public final boolean isValid(Track track, long time) {
        return activeSource.isValid(track, time);
    }

    public final void update() {
        // Called by tracks registered in addTrack. Both timelines call clearTracks, and the Clock
        // listeners and Updatables are refreshed, but no state change is fired.
        realTimeSource.clearTracks();
        replaySource.clearTracks();
        notifyListeners();
        notifyUpdatables();
    }

    public final void removeUpdatable(Updatable j) {
        updatables.remove(j);
    }

    public final void addUpdatable(Updatable j) {
        updatables.add(j);
    }

    public final void addRangeListener(RangeListener rl) {
        rangeListeners.add(rl);
        // New range listeners receive the current selection at once.
        rl.onRangeChanged(this);
    }

    public final int getHourOffset() {
        return realTimeSource.hourOffset;
    }

}
