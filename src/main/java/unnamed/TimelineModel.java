package unnamed;

import java.util.Date;

/**
 * Timeline position between a start and an end time, following a playback clock
 */
public abstract class TimelineModel implements RunTimeline {
    /**
     * Clock this timeline follows
     */
    public PlaybackClock owner;

    /**
     * These Date objects are changed in place, so references returned by the getters see every
     * update.
     */
    public Date startTime, endTime, currentTime, lastTime;

    public boolean dirty;

    /**
     * Construct a new timeline listener
     * @param _owner clock to sync up with
     */
    public TimelineModel(PlaybackClock _owner) {
        owner = _owner;

        startTime = new Date();
        endTime = new Date();
        currentTime = new Date();
        lastTime = new Date();

        markDirty();
    }

    /**
     * Get the current hundredths of a second as a 2-figure string
     * @return hundredths of the current second, two digits
     */
    public final String getHundredthsText(){
        // Example: 12345 ms gives 1234 hundredths and "34"; 12009 ms gives "00".
        long hundreds = currentTime.getTime() / 10;
        int tenths = (int)(hundreds - hundreds / 100 * 100);
        return (tenths < 10 ? "0" : "") + tenths;
    }

    public final Date getStartTime() {
        return startTime;
    }

    public final Date getEndTime() {
        return endTime;
    }

    public final Date getCurrentTime() {
        return currentTime;
    }

    /**
     * Rewind to the start time if the clock isn't running, and clear the out of date flag
     */
    public final void commitIfStale() {
        // pause() moves the current time back to the start time.
        if (owner.paused || !owner.hasTracks)
            pause();

        dirty = false;
    }

    /**
     * Mark re-loading the track as an operation that needs to be performed
     */
    public final void markDirty() {
        dirty = true;
    }

    /**
     * Re-load the track from the current timeline settings
     */
    public void reload() {
        dirty = true;
    }

    /**
     * Move timeline to start time
     */
    public final void pause(){
        DateUtils.copyTime(currentTime, startTime);
        owner.notifyListeners();
    }

    /**
     * Move timeline to end time
     */
    public final void stop(){
        DateUtils.copyTime(currentTime, endTime);
        owner.notifyListeners();
    }

    /**
     * Move the current time to a given ratio between start and end time
     * @param _scale ratio of timeline to move (0..1 )
     */
    public final void setScale(double _scale) {
        // Scale 0 gives start, 1 gives end and 0.5 the midpoint. Values outside 0 to 1 are clamped
        // by setCurrentTime.
        setCurrentTime((long)(startTime.getTime() * (1 - _scale)
                + endTime.getTime() * _scale));
    }

    /**
     * Set the current time in the timeline, clamping to start and end time if past limits
     * @param _time current timeline position
     */
    public final void setCurrentTime(long _time) {
        if (_time < startTime.getTime()) {
            _time = startTime.getTime();
        }
        if (_time > endTime.getTime()) {
            _time = endTime.getTime();
        }
        currentTime.setTime(_time);
    }

    /**
     * @return ratio of the current date in the min -> max range, 0-1
     */
    public final double getScale() {
        // When start equals end the divisor is zero; with a double numerator the result is NaN or
        // infinite, not an exception.
        return (double)(currentTime.getTime() - startTime.getTime()) /
                (endTime.getTime() - startTime.getTime());
    }

    public final void setCurrentTimeUnclamped(long _time) {
        currentTime.setTime(_time);
    }

    /**
     * Move a given distance along the timeline, wrapping round or stopping when it
     * hits the ends of the timeline.
     * @param _millis fixed distance to travel, either direction
     */
    public final void advanceBy(long _millis) {
        long support = currentTime.getTime() + _millis;
        // Going past the end jumps to the start when replayFlag is set and otherwise stays at the
        // end. Going before the start does the reverse.
        if (_millis > 0 && support > endTime.getTime()) {
            if (owner.replayFlag) {
                pause(); }
            else {
                stop(); }
            return;
        }
        if (_millis < 0 && support < startTime.getTime()) {
            if (owner.replayFlag) {
                stop(); }
            else {
                pause(); }
            return;
        }
        setCurrentTimeUnclamped(support);
    }

    /**
     * Clear existing tracks and adjust this model to timline settings
     */
    public final void clearTracks() {
        // reload() marks the model dirty, every source is re-added, and the current time is pulled
        // back into range.
        reload();
        for (int index = 0; index < owner.sources.size(); ++index)
            addTrack((Track)owner.sources.get(index));
        clampToRange();
    }

    /**
     * Clamp the timeline to its start and end values
     */
    public final void clampToRange() {
        if (currentTime.before(startTime))  {
            pause(); }
        if (currentTime.after(endTime))  {
            stop(); }
    }
}
