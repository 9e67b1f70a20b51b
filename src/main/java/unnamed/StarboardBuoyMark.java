/*
 * A wind-axis buoy whose side code is 2 and whose type name is the localized starboardBuoy text.
 */
package unnamed;

public final class StarboardBuoyMark extends WindAxisBuoy {
	public StarboardBuoyMark(GeoPoint position,WindModel timedPosition){
		super(position,timedPosition);
	}	
	
	
	public int getSide() {
		return 2;
	}
	
	public String getTypeName(){
		return Messages.getString("starboardBuoy");
	}

	

}
