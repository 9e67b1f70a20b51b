/*
 * Keeps two EventListenerLists: one receives plain ChangeEvents and the other receives
 * ModelChangeEvents, and each is fired by its own method. Adding a listener to either list calls
 * it once right away, so it can take up the current state.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Contains functionality for objects to issue ChangeEvents to all their
 * listeners.
 */
public class ChangeNotifier {

    public EventListenerList listeners = new EventListenerList();
    public EventListenerList deferredListeners = new EventListenerList();

    public final void addChangeListener(ChangeListener cl) {
        listeners.add(ChangeListener.class, cl);
        cl.stateChanged(new ChangeEvent(this));
    }
    public final void addDeferredChangeListener(ChangeListener cl) {
        deferredListeners.add(ChangeListener.class, cl);
        cl.stateChanged(new ModelChangeEvent(this));
    }

    /**
     * Removes the listener only from the plain list; deferred listeners stay registered.
     */
    public final void removeChangeListener(ChangeListener cl) {
        listeners.remove(ChangeListener.class, cl);
    }

    public final void fireChangeEvent() {
        Object lst[] = listeners.getListenerList();
        ChangeEvent ev;
        // EventListenerList stores class/listener pairs, so the loop steps by two from the last
        // pair and listeners hear events newest first; each listener gets its own event object.
        for (int i = lst.length-2;i>=0;i-=2) {
            if (lst[i] == ChangeListener.class) {
                ev = new ChangeEvent(this);
                ((ChangeListener)lst[i+1]).stateChanged(ev);
            }
        }
    }

    public final void fireDeferredChangeEvent() {
        Object lst[] = deferredListeners.getListenerList();
        ChangeEvent ev;
        for (int i = lst.length-2;i>=0;i-=2) {
            if (lst[i] == ChangeListener.class) {
                ev = new ModelChangeEvent(this);
                ((ChangeListener)lst[i+1]).stateChanged(ev);
            }
        }
    }

}
