/*
 * Callback set for a listener that is told when a range of a list's items is added, removed,
 * changed, moved or reset, on top of the wind notifications it inherits.
 */
package unnamed;

public interface ItemRangeListener
    extends WindListener
{
    
    public void itemsAdded(
    	RangeChangeEvent event);
    
    public void itemsRemoved(
    	RangeChangeEvent event);
    	
    public void itemsChanged(
    	RangeChangeEvent event);
    
    public void itemsMoved(
    	RangeChangeEvent event);
    
    public void itemsReset(
    	RangeChangeEvent event);
        
}
