/*
 * Base of point filters that holds one threshold value set at construction.
 */
package unnamed;

public abstract class ThresholdFilter implements PointFilter {

	public double value;

	public ThresholdFilter(double value) {
		this.value = value;
	}

}
