package unnamed;

public final class UpwindBuoy extends DistanceCost {
	public UpwindBuoy(Blank parent, TimedValue2 model) {
		super(parent, model);
	}
	public final String getTypeName() { return Messages.getString("upwindBuoy"); }
	public final int getSide() { return 0; }
}
