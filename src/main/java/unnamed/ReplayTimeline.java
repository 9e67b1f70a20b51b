/*
 * Timeline where every time is an offset from a track's own start, so tracks recorded at different
 * clock times replay together. startTime is 0 and endTime is the longest track duration added
 * since the last reset. Conversions between track time and display time add or subtract the
 * source's start time.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReplayTimeline extends TimelineModel {

  static {
    new SimpleDateFormat("HH:mm:ss");
  }

  public ReplayTimeline (PlaybackClock clock) {
    super( clock);

    // Marking the timeline dirty makes the first addTrack set endTime whatever its value.
    this.markDirty();


    this.startTime.setTime(0);

  }

  public final Date getDisplayTime() {
    return this.currentTime;

  }

  public final Date toDisplayTime(Date time) {

    return time;
  }

  public final Date toDisplayTime(TimeWindowSource source, long time) {

    // The shared lastTime object is overwritten and returned, so each call changes the Date given
    // out by the one before.
    this.lastTime.setTime(time - source.getStartTime().getTime());
    return this.lastTime;

  }

  public final Date toTrackTime(TimeWindowSource source, long time) {

    // The inverse of the line above: a source starting at 10:00:00 and an offset of 90000 gives
    // 10:01:30.
    this.lastTime.setTime(time + source.getStartTime().getTime());
    return this.lastTime;

  }

  public final void addTrack(Track track) {

    // This is the track duration, for example 3600000 ms for a one-hour track.
    long time = track.getEndTime().getTime() - track.getStartTime().getTime();

    // When dirty, endTime is replaced even by a shorter duration; otherwise it only grows.
    if (this.dirty || time > this.endTime.getTime()) {

      this.endTime.setTime(time);
    }

    this.commitIfStale();
  }

  public final String getStartText() {
    return TimeFormat.formatDuration(this.startTime.getTime());
  }

  public final String getEndText() {
    return TimeFormat.formatDuration(this.endTime.getTime());
  }

  public final String getCurrentText() {
    return TimeFormat.formatDuration(this.currentTime.getTime());
  }

  public final String getSelectionStartText() {
    if (this.owner.isReady()) {
      return TimeFormat.formatDuration(this.owner.getMinTime());
    } else {
      return "--";
    }
  }

  public final String getSelectionEndText() {
    if (this.owner.isReady()) {
      return TimeFormat.formatDuration(this.owner.getMaxTime());
    } else {
      return "--";
    }
  }

  public final void updateClock(Clock listener) {
    // The clock's start plus the current offset puts each clock at the same relative moment.
    listener.setTime(listener.getStartMillis() + this.currentTime.getTime());

  }

  public final boolean isValid(TimeWindowSource listener, long time) {
    long newTime = time - listener.getStartTime().getTime();

    // Both bounds are inclusive; an offset equal to the minimum or maximum is still valid.
    if (newTime < this.owner.getMinTime() || newTime > this.owner.getMaxTime()) {
      return false;
    }

    return true;
  }

  public final void moveTo(TimeWindowSource listener, long time) {
    this.currentTime.setTime(time - listener.getStartTime().getTime());
  }

  public final void reload() {
    // The next addTrack then resets endTime instead of only extending it.
    this.dirty = true;
  }

}
