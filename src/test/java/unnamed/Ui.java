package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** Finds and drives the program's own components, on the event thread, as a user clicks them. */
final class Ui {

	/** Runs on the event thread and returns the result. */
	static <T> T edt(Callable<T> c) {
		// A one-element array, so the lambda can hand back its result.
		final Object[] result = new Object[1];
		try {
			// invokeAndWait throws an Error when called on the event thread, so these helpers must
			// be called from another thread.
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					// Checked exceptions are wrapped. invokeAndWait reports anything thrown,
					// Errors included, as the cause of an InvocationTargetException.
					throw new RuntimeException(e);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			// The cause is rethrown instead, so the test sees the lambda's own exception or
			// assertion failure.
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Clicks a button without the pause of a pressed look. */
	static void click(AbstractButton b) {
		// 0 ms pressed, so no sleep on the event thread.
		run(() -> b.doClick(0));
	}

	static void run(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** The first component of the type under root whose name or button text is the given one (any if null). */
	static <T extends Component> T find(Container root, Class<T> type, String nameOrText) {
		// Depth first, in component order: the first match wins, even when one inside a container
		// comes before a later sibling.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (nameOrText == null || nameOrText.equals(c.getName())
					|| c instanceof AbstractButton && nameOrText.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, nameOrText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the menu item of that name in the menu bar. */
	static void menu(JMenuBar bar, String name) {
		JMenuItem item = menuItem(bar, name);
		if (item == null)
			throw new AssertionError("no menu item " + name);
		click(item);
	}

	/**
	 * Matches the component name only, not the item text.
	 */
	private static JMenuItem menuItem(MenuElement e, String name) {
		for (MenuElement child : e.getSubElements()) {
			if (child instanceof JMenuItem && name.equals(((JMenuItem) child).getName()))
				return (JMenuItem) child;
			JMenuItem found = menuItem(child, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The content of the showing frame whose content pane is of that type. */
	static <T extends Container> T frameContent(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing() && type.isInstance(((JFrame) w).getContentPane()))
				return type.cast(((JFrame) w).getContentPane());
		throw new AssertionError("no window showing a " + type.getSimpleName());
	}

	/** Sets a check box the way a click does (its listeners run) if it is not already so. */
	static void check(Container root, String name, boolean selected) {
		AbstractButton box = find(root, AbstractButton.class, name);
		if (box == null)
			throw new AssertionError("no check box " + name);
		run(() -> {
			// Clicks only when the state differs, so a box already set is not flipped back.
			if (box.isSelected() != selected)
				box.doClick(0);
		});
	}
}
