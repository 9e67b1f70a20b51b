/*
 * Holds a timestamp, a count and a measured value; the constructor delegates to set, so an
 * instance can be refilled in place.
 */
package unnamed;

/**
 * Container for a measured value
 */
public final class Reading {
	public long timestamp;
    public int count;
	public double value;

	public Reading(long _timestamp, int _count, double _value) {
		set(_timestamp, _count, _value);
	}

	public final void set(long _timestamp, int _count, double _value) {
		this.timestamp = _timestamp;
        this.count = _count;
		this.value = _value;
	}
}
