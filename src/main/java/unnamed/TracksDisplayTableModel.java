/*
 * Table model with one row per track in a LayerList, showing the name, the color and a visibility
 * flag taken from a separate list at the same index. Rows are counted from the tracks alone, so
 * the visibility list must have at least as many entries. The model listens to the LayerList:
 * additions and removals refresh the whole table, and other events are ignored.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class TracksDisplayTableModel extends AbstractTableModel implements ItemRangeListener {
  
  private ArrayList tracks;
  
  private ArrayList visible;
  
    private static final String[] columnNames = {
    "name",
    "color",
    "show"
    };
    
    /**
     * Maps each displayed column to a case in getValueAt; here it is the identity mapping.
     */
    private static final int[] columnIndices = {
    0,1,2
    };

  public TracksDisplayTableModel(
		LayerList tracks, ArrayList visible)
  {
    super();
  
  	tracks.addListener(this);
  	
  	this.tracks = tracks.items;
    this.visible=visible;
  }
    
    /* implement TableModel */
    
    public final int getColumnCount()
    {
        return columnNames.length;
    }
    
    public final String getColumnName(
        final int columnIndex)
    {
        // Column headers are the localized strings for the keys above.
        return Messages.getString(columnNames[columnIndices[columnIndex]]);
    }
    
    public final Object getValueAt(
        final int rowIndex, final int columnIndex)
    {
      	final Track track = (Track) tracks.get(rowIndex);
      	// Visibility is looked up by row index, so both lists must stay aligned after any add or
      	// remove.
      	final Boolean visibility=(Boolean)visible.get(rowIndex);
      	switch(columnIndices[columnIndex])
	    {
        case 0 : 
    	    return "" + track.name;
        case 1 : 
            return track.color;
        case 2 :
            return visibility;
	    case 3 : 
	        return "";
	    default : return "to do";
        }        
    }
    
    public final int getRowCount()
    {
	    return tracks.size();
    }
    
    public final Class getColumnClass(
        final int columnIndex)
    {
        // Uses the first row's value types, so the table can pick a renderer per column, such as a
        // check box for the Boolean flag; with no rows every column is Object.
        return tracks.isEmpty() ? Object.class : getValueAt(0, columnIndex).getClass();
    }
    
    public final void refresh()
    {
        fireTableDataChanged();
    }
    
    /* implements ItemRangeListener */
    
    public final void itemsAdded(
    	final RangeChangeEvent event)
    {
    	fireTableDataChanged();
	    return;
    } 

	public final void itemsRemoved(
		final RangeChangeEvent event)
	{
		fireTableDataChanged();
		return;
	}

	public final void itemsChanged(
		final RangeChangeEvent event)
	{
		return;
	}

	public final void itemsMoved(
		final RangeChangeEvent event)
	{
		return;
	}

	public final void itemsReset(
		final RangeChangeEvent event)
	{
		return;
	}

	public final void onWindChanged(
		final ModelEvent event)
	{
		return;
	}

}
