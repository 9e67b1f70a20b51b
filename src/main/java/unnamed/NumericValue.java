package unnamed;

public abstract class NumericValue implements RouteCondition {

	public double value;

	public NumericValue(double value) {
		this.value = value;
	}

}
