package unnamed;

public final class StarboardBuoyMark extends DistanceCost {
	public StarboardBuoyMark(Blank position,TimedValue2 timedPosition){
		super(position,timedPosition);
	}	
	
	
	public int getSide() {
		return 2;
	}
	
	public String getTypeName(){
		return Messages.getString("starboardBuoy");
	}

	

}
