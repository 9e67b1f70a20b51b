/*
 * Plain event object that carries only its source, used for model notifications.
 */
package unnamed;

import java.util.EventObject;

public final class ModelEvent extends EventObject {
  public ModelEvent(Object source) {
    super(source);
  }
}
