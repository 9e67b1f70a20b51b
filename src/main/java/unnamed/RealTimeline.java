/*
 * Timeline over real clock time that widens its start and end times to cover the tracks added to
 * it. It shows every time shifted by a whole-hour offset: the text getters add hourOffset hours
 * and format with dateFormat, while the selection getters read the owner's min and max times. Most
 * Date results are kept fields that are reused, so a caller must copy a returned Date before the
 * next call overwrites it.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RealTimeline extends TimelineModel {
	public int hourOffset;
	private Date tmpStartDate = new Date();
	private Date tmpEndDate = new Date();
	private Date tmpMidDate = new Date();
	private Date tmpDate = new Date();
	private Date scratchDate = new Date();
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"(d MMM y) HH:mm:ss");

	public RealTimeline(PlaybackClock clock) {
		super(clock);
		hourOffset = 0;
		markDirty();
	}

	/**
	 * clampToRange runs before the owner is updated and notified, so listeners see the adjusted
	 * state.
	 */
	public final void setHourOffset(int hours) {
		hourOffset = hours;
		clampToRange();
		owner.update();
		owner.fireStateChanged();
	}

	public final void addTrack(Track track) {
		// While dirty, the track's times are copied unconditionally, so the first track after
		// reload sets the range and later tracks can only widen it.
		if (dirty || track.getStartTime().before(startTime))
			DateUtils.copyTime(startTime, track.getStartTime());
		if (dirty || track.getEndTime().after(endTime))
			DateUtils.copyTime(endTime, track.getEndTime());
		commitIfStale();
	}

	public final String getStartText() {
		// 0x36ee80L is 3,600,000 ms, one hour; an offset of -5 moves the shown time back by
		// 18,000,000 ms.
		tmpStartDate.setTime(startTime.getTime() + (long) hourOffset
				* 0x36ee80L);
		return dateFormat.format(tmpStartDate);
	}

	public final String getEndText() {
		tmpEndDate.setTime(endTime.getTime() + (long) hourOffset * 0x36ee80L);
		return dateFormat.format(tmpEndDate);
	}

	public final String getCurrentText() {
		tmpMidDate.setTime(currentTime.getTime() + (long) hourOffset
				* 0x36ee80L);
		return dateFormat.format(tmpMidDate);
	}

	public final String getSelectionStartText() {
		if (owner.isReady()) {
			scratchDate.setTime(owner.getMinTime() + (long) hourOffset * 0x36ee80L);
			return dateFormat.format(scratchDate);
		} else {
			return "--";
		}
	}

	public final String getSelectionEndText() {
		if (owner.isReady()) {
			scratchDate.setTime(owner.getMaxTime() + (long) hourOffset * 0x36ee80L);
			return dateFormat.format(scratchDate);
		} else {
			return "--";
		}
	}

	public final Date getDisplayTime() {
		tmpMidDate.setTime(currentTime.getTime() + (long) hourOffset
				* 0x36ee80L);
		return tmpMidDate;
	}

	public final Date toDisplayTime(Date date) {
		tmpDate.setTime(date.getTime() + (long) hourOffset * 0x36ee80L);
		return tmpDate;
	}

	/**
	 * The hour offset is not applied here, and the result shares scratchDate with the selection
	 * text getters.
	 */
	public final Date toTrackTime(TimeWindowSource p, long time) {
		scratchDate.setTime(time);
		return scratchDate;
	}

	public final void updateClock(Clock item) {
		item.setTime(currentTime.getTime());
	}

	public final void reload() {
		dirty = true;
	}

	/**
	 * Both bounds are inclusive; the source argument is ignored.
	 */
	public final boolean isValid(TimeWindowSource p, long time) {
		if (time >= owner.getMinTime() && time <= owner.getMaxTime()) {
			return true;
		} else
			return false;
	}

	public final void moveTo(TimeWindowSource source, long time) {
		currentTime.setTime(time);
	}

	/**
	 * Unlike the one-argument overload, this returns a new Date on each call.
	 */
	public final Date toDisplayTime(TimeWindowSource source, long time) {
		Date date = new Date(time + (long) hourOffset * 0x36ee80L);
		return date;
	}

}
