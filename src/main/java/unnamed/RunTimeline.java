/*
 * Contract for a playback timeline over the loaded tracks. Implementations take tracks through
 * addTrack and clearTracks, are controlled by reload, pause and stop, and move the current time by
 * setting it, advancing it or moving it relative to a TimeWindowSource. They convert times between
 * track time and display time, and they supply formatted texts for the start, end, current time,
 * selection bounds and hundredths.
 */
package unnamed;

import java.util.Date;

public interface RunTimeline
{
	public abstract void addTrack(Track track);
	public abstract void clearTracks();
	public abstract void reload();
	public abstract void pause();
	public abstract void stop();
	
	public abstract String getStartText();
	public abstract String getEndText();
	public abstract String getCurrentText();
	public abstract String getSelectionEndText();
	public abstract String getHundredthsText();

	public abstract Date getCurrentTime();
	public abstract Date getDisplayTime();
	public abstract Date getStartTime();
	public abstract Date getEndTime();
	
	public abstract Date toDisplayTime(Date date); //the date as shown: shifted by the hour offset in real time
	public abstract Date toDisplayTime(TimeWindowSource from, long millis);
	public abstract Date toTrackTime(TimeWindowSource from, long millis);
	
	public abstract void updateClock(Clock listener);
	public abstract void advanceBy(long millis);
	public abstract void setCurrentTime(long timeInMillis);
	public abstract void moveTo(TimeWindowSource from, long timeInMillis);
	public abstract void setScale(double scale);
	public abstract double getScale();
	public abstract boolean isValid(TimeWindowSource from, long timeInMillis);
	public abstract String getSelectionStartText();
}
