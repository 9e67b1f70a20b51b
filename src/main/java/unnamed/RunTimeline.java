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
	public abstract Date getMaxTime();
	public abstract Date getStartTime();
	public abstract Date getEndTime();
	
	public abstract Date clampTime(Date date); //return a date within the run interval if date passed is outside the run interval
	public abstract Date nextTime(TimeWindowSource from, long millis);
	public abstract Date previousTime(TimeWindowSource from, long millis);
	
	public abstract void updateClock(Clock listener);
	public abstract void setFinishTime(long timeInMillis);
	public abstract void setCurrentTime(long timeInMillis);
	public abstract void moveTo(TimeWindowSource from, long timeInMillis);
	public abstract void setScale(double scale);
	public abstract double getScale();
	public abstract boolean isValid(TimeWindowSource from, long timeInMillis);
	public abstract String getSelectionStartText();
}
