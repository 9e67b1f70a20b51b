package unnamed;

public final class PortBuoy extends DistanceCost {
	public PortBuoy(Blank parent, TimedValue2 model) {
		super(parent, model);
	}
	public final String getTypeName() { return Messages.getString("portBuoy"); }
	public final int getSide() { return 1; }
}
