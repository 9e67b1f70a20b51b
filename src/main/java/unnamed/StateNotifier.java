/*
 * Keeps a list of Swing ChangeListeners and calls each one when fireStateChanged is invoked.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class StateNotifier
{
   public EventListenerList eventListeners;

   public StateNotifier()
   {
      eventListeners = new EventListenerList();
   }

   public final void addChangeListener(ChangeListener changeListener)
   {
      // The listener is registered and then called once at once, so it can pick up the current
      // state.
      addChangeListenerAndNotify(changeListener, true);
   }

   public final void addChangeListenerAndNotify(ChangeListener changeListener, boolean fireUpdate)
   {
      eventListeners.add(ChangeListener.class, changeListener);

      if(fireUpdate)
         changeListener.stateChanged(new ChangeEvent(this));
   }

   public final void removeChangeListener(ChangeListener changeListener)
   {
      eventListeners.remove(ChangeListener.class, changeListener);
   }

   public final void fireStateChanged()
   {
      Object listeners[] = null;

      // getListenerList returns class/listener pairs flattened into one array, so the loop steps
      // back two at a time from the last pair. The listener added last is called first, and each
      // one gets its own ChangeEvent whose source is this object.
      for(int i = (listeners = eventListeners.getListenerList()).length - 2; i >= 0; i -= 2)
         if(listeners[i] == ChangeListener.class)
            ((ChangeListener)listeners[i + 1]).stateChanged(new ChangeEvent(this));

   }
}
