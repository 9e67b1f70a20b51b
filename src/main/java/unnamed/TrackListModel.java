/*
 * Swing list model that shows a LayerList's items. It turns the layer's add, remove and change
 * range events into AbstractListModel interval events. Moves, resets and wind changes are not
 * passed on.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public final class TrackListModel extends AbstractListModel
    implements ItemRangeListener
{

    private LayerList layer;
    private ArrayList items;

    public TrackListModel(LayerList layerlist)
    {
        layer = layerlist;
        // Reads the layer's own list without copying it, so size and elements reflect the layer's
        // current contents.
        items = layer.items;
        layer.addListener(this);
    }

    public final int getSize()
    {
        return items.size();
    }

    public final Object getElementAt(int i)
    {
        return items.get(i);
    }

    public final void itemsAdded(RangeChangeEvent rangechangeevent)
    {
        fireIntervalAdded(this, rangechangeevent.start, rangechangeevent.end);
    }

    public final void itemsRemoved(RangeChangeEvent rangechangeevent)
    {
        fireIntervalRemoved(this, rangechangeevent.start, rangechangeevent.end);
    }

    public final void itemsChanged(RangeChangeEvent rangechangeevent)
    {
        fireContentsChanged(this, rangechangeevent.start, rangechangeevent.end);
    }

    public final void itemsMoved(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsReset(RangeChangeEvent rangechangeevent)
    {
    }

    public final void onWindChanged(ModelEvent modelevent)
    {
    }
}
