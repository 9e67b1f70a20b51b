/*
 * Interface for items that have a name and notify change listeners.
 */
package unnamed;

import javax.swing.event.ChangeListener;

public interface NamedItem {
    String getName();
    void addChangeListener(ChangeListener l);
}
