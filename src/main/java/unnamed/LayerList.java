/*
 * Ordered list of named items for one layer of a TrackModel. It broadcasts range events when items
 * are added or removed and turns change events from its items into its own state change. Removing
 * an item also calls back into the model through removeFromGraph, which unregisters tracks from
 * the playback clock. Tracks added here get this list as a track listener, and onWindChanged
 * removes whichever item is the event source.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class LayerList extends EventBroadcaster
    implements ChangeListener, ItemRangeListener, WindListener
{

    /**
     * Shared by reference with TrackListModel, CumulatedUpwindGraph and VirtualRunXmlWriter. It is
     * only cleared in place and never reassigned, so those references stay valid.
     */
    public ArrayList items;
    private TrackModel model;

    /**
     * The name argument is not stored; TrackModel keeps the mapping from name to list.
     */
    public LayerList(TrackModel trackmodel, String s)
    {
        model = trackmodel;
        items = new ArrayList();
    }

    public final void addItem(NamedItem named)
    {
        // Duplicates, as judged by equals, are ignored, so no event is fired and no listener is
        // attached a second time.
        if(items.contains(named))
        {
            return;
        } else
        {
            items.add(named);
            // The new item is always last, so the event covers the single index size - 1, and it
            // is fired before this list starts listening to the item.
            fireItemsAdded(items.size() - 1, items.size() - 1);
            named.addChangeListener(this);
            if(named instanceof Track)
            {
                ((Track)named).addListener(this);
            }
            return;
        }
    }

    public final void removeItem(NamedItem named)
    {
        int i;
        if((i = items.indexOf(named)) < 0)
        {
            return;
        } else
        {
            // The removal event is sent while the item is still in the list at index i; only
            // afterwards is it removed and detached from the clock.
            fireItemsRemoved(i, i);
            items.remove(named);
            model.removeFromGraph(named);
            return;
        }
    }

    public final void clearItems()
    {
        int i;
        if((i = items.size()) == 0)
        {
            return;
        }
        // A single event covers indices 0 to size - 1. Each item is then detached before the list
        // is cleared in place, and an empty list fires nothing.
        fireItemsRemoved(0, i - 1);
        for(int j = 0; j < i; j++)
        {
            model.removeFromGraph((NamedItem)items.get(j));
        }

        items.clear();
    }

    public final void stateChanged(ChangeEvent changeevent)
    {
        fireStateChanged();
    }

    public final void itemsAdded(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsRemoved(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsChanged(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsMoved(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsReset(RangeChangeEvent rangechangeevent)
    {
    }

    public final void onWindChanged(ModelEvent modelevent)
    {
        removeItem((NamedItem)modelevent.getSource());
    }
}
