/*
 * Contract for a clock whose time can be set and which reports its start time in milliseconds.
 */
package unnamed;

public interface Clock
{

    public abstract void setTime(long time);

    public abstract long getStartMillis();
}
