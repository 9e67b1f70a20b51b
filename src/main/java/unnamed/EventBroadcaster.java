/*
 * Keeps two separate listener registries and fans events out to them: item-range listeners get
 * typed range events, and Swing change listeners get plain change events. Adding either kind sends
 * the new listener an initial event at once, so it can sync without waiting for the next change.
 * Every dispatch walks the EventListenerList backwards, so the most recently added listener is
 * notified first.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class EventBroadcaster implements GraphListener, ChangeSource
{
    //EventListenerList container of evt listeners and change listeners
    public EventListenerList dispatchListeners=new EventListenerList();
    public EventListenerList changeListeners=new EventListenerList();

    public EventBroadcaster()
    {
    }

    public final void addListener(ItemRangeListener listener)
    {
        dispatchListeners.add(ItemRangeListener.class, listener);
        // Kind 4 matches no case in dispatchRangeEvent; it reaches only this newly added listener,
        // as a reset.
        listener.itemsReset(new RangeChangeEvent(this, 4, 0, 0));
    }

    public final void removeListener(ItemRangeListener listener)
    {
        dispatchListeners.remove(ItemRangeListener.class, listener);
    }

    public final void fireItemsAdded(int index0, int index1)
    {
        dispatchRangeEvent(new RangeChangeEvent(this, 1, index0, index1));
    }

    public final void fireItemsRemoved(int index0, int index1)
    {
        dispatchRangeEvent(new RangeChangeEvent(this, 2, index0, index1));
    }

    public final void fireItemsChanged(int index0, int index1)
    {
        dispatchRangeEvent(new RangeChangeEvent(this, 0, index0, index1));
    }

    public final void fireItemsMoved(int index0, int index1)
    {
        dispatchRangeEvent(new RangeChangeEvent(this, 3, index0, index1));
    }

    /**
     * The listener array alternates class and listener, hence the step of 2 and the index i + 1.
     * Kinds map as 0 changed, 1 added, 2 removed and 3 moved; any other kind is dropped.
     */
    public final void dispatchRangeEvent(RangeChangeEvent event)
    {
        Object aobj[] = dispatchListeners.getListenerList();
        for(int i = aobj.length - 2; i >= 0; i -= 2)
        {
            if(aobj[i]==ItemRangeListener.class)
            {
                ItemRangeListener feListener = (ItemRangeListener)aobj[i + 1];
                switch(event.kind)
                {
                case 0:
                    feListener.itemsChanged(event);
                    break;

                case 1:
                    feListener.itemsAdded(event);
                    break;

                default:
                    break;

                case 2:
                    feListener.itemsRemoved(event);
                    break;

                case 3:
                    feListener.itemsMoved(event);
                    break;
                }
            }
        }

    }


    public final void fireUpdate()
    {

        Object aobj[] = dispatchListeners.getListenerList();
        for(int i = aobj.length - 2; i >= 0; i -= 2)
        {
            if(aobj[i]==ItemRangeListener.class)
            {
                // Entries registered as ItemRangeListener are cast to WindListener, and each gets
                // its own fresh ModelEvent.
                WindListener windListener = (WindListener)aobj[i + 1];
                windListener.onWindChanged(new ModelEvent(this));
            }
        }

    }


    public final void addChangeListener(ChangeListener l)
    {

        addChangeListener(l, true);
    }

    public final void addChangeListener(ChangeListener l, boolean fireImmediately)
    {
        // Removing before adding keeps a single registration when the same listener is added
        // twice.
        changeListeners.remove(ChangeListener.class, l);
        changeListeners.add(ChangeListener.class, l);
        if(fireImmediately)
            l.stateChanged(new ChangeEvent(this));
    }

    public final void removeChangeListener(ChangeListener changeListener)
    {
        changeListeners.remove(ChangeListener.class, changeListener);
    }

    public final void fireStateChanged()
    {
        Object aobj[] = changeListeners.getListenerList();
        for(int i = aobj.length - 2; i >= 0; i -= 2)
        {
            if(aobj[i]==ChangeListener.class)
            {
                ChangeListener changeListener = (ChangeListener)aobj[i + 1];
                // A new ChangeEvent is built for each listener rather than shared between them.
                changeListener.stateChanged(new ChangeEvent(this));
            }
        }

    }

}
