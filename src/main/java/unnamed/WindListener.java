/*
 * EventListener whose single callback receives a ModelEvent.
 */
package unnamed;

import java.util.EventListener;

public interface WindListener extends EventListener {
     public void onWindChanged(ModelEvent ev);
}
