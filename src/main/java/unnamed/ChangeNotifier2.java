package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ChangeNotifier2
{
   public EventListenerList eventListeners;
   public static Class eventListenerClass;

   public ChangeNotifier2()
   {
      eventListeners = new EventListenerList();
   }

   public final void addChangeListener(ChangeListener changeListener)
   {
      addChangeListenerAndNotify(changeListener, true);
   }

   public final void addChangeListenerAndNotify(ChangeListener changeListener, boolean fireUpdate)
   {
      eventListeners.add(eventListenerClass != null ? eventListenerClass : (eventListenerClass = loadClass("javax.swing.event.ChangeListener")), changeListener);

      if(fireUpdate)
         changeListener.stateChanged(new ChangeEvent(this));
   }

   public final void removeChangeListener(ChangeListener changeListener)
   {
      eventListeners.remove(eventListenerClass != null ? eventListenerClass : (eventListenerClass = loadClass("javax.swing.event.ChangeListener")), changeListener);
   }

   public final void fireStateChanged()
   {
      Object listeners[] = null;
      Object listeners2[] = null;

      for(int i = (listeners = eventListeners.getListenerList()).length - 2; i >= 0; i -= 2)
         if(listeners[i] == (eventListenerClass != null ? eventListenerClass : (eventListenerClass = loadClass("javax.swing.event.ChangeListener"))))
            ((ChangeListener)listeners[i + 1]).stateChanged(new ChangeEvent(this));

   }

   public static Class loadClass(String s)
   {
      Class class1;

      try
      {
         class1 = Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
      }

      return class1;
   }
}
