/*
 * Table model that lists tracks as rows with name, colour and show columns. It reads the layer
 * list's items directly, together with a parallel list of Boolean flags indexed by the same row.
 * The whole table is refreshed when items are added, removed or reset.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public final class RunTableModel extends AbstractTableModel implements ItemRangeListener
{
    private ArrayList runs;
    private ArrayList checked;
    private static final String[] columnNames 
        = new String[]{"name","color","show"};
    /**
     * Maps each visible column to a field index; here the mapping is the identity.
     */
    private static final int[] columnIndexes 
		= new int[]{0,1,2};
    
    public final int getColumnCount()
    {
        return columnNames.length;
    }

    public final String getColumnName(int i)
    {
        return Messages.getString(columnNames[columnIndexes[i]]);
    }

    public final Object getValueAt(int r, int c2)
    {
        int c = columnIndexes[c2];
        Track trk = (Track) runs.get(r);
        // checked must hold a Boolean at every row index that runs has.
        Boolean isChecked = (Boolean)checked.get(r); 
        switch(c)
        {
        case 0: return  trk.name; 
        case 1: return trk.color;
        case 2: return isChecked;
        case 3: return "";
        default: return "to do"; 
        }
    }

    public RunTableModel(LayerList layers, ArrayList checked)
    {
        layers.addListener(this);
        this.runs = layers.items;
        this.checked = checked;
    }

   

    public final int getRowCount()
    {
        return runs.size();
    }
    
    public final Class getColumnClass(int c)
    {
        // The class comes from row 0's value, so the table needs at least one row when this is
        // called.
        return getValueAt(0,c).getClass();
    }

    public final void refresh()
    {
        fireTableDataChanged();
    }

    public final void onWindChanged(ModelEvent e)
    {
        // do nothing
    }

    public final void itemsAdded(RangeChangeEvent e)
    {
        fireTableDataChanged();
    }

    /**
     * Change and move events leave the table as it is.
     */
    public final void itemsChanged(RangeChangeEvent e)
    {
        // do nothing
    }

    public final void itemsMoved(RangeChangeEvent e)
    {
        // do nothing
    }

    public final void itemsRemoved(RangeChangeEvent e)
    {
        fireTableDataChanged();
    }

    public final void itemsReset(RangeChangeEvent e)
    {
        fireTableDataChanged();
    }

}
