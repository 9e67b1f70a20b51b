/*
 * A ChangeEvent subtype that adds nothing beyond its source object.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

public final class ModelChangeEvent extends ChangeEvent {
	public ModelChangeEvent(Object source) {
		super(source);
	}

}
