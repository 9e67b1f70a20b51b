package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.beldetec.core.main.GpsarPro;

/**
 * A new user at the start, in a JVM of its own (StartTest runs it, since the start may end the JVM):
 * runs GpsarPro.main with the given arguments and answers the windows it opens, printing what it sees.
 * First argument "close": closes the registration form; otherwise accepts the licence and types five
 * wrong keys. The preferences hold licenceAccepted, unitPref and a wrong key before the start.
 */
public final class StartProbe {

	public static void main(String[] args) throws Exception {
		// These are written and flushed before main starts, so the start finds the licence
		// accepted, a unit and a wrong key unless "reset" empties them.
		MainWindow.prefs.clear();
		MainWindow.prefs.putBoolean("licenceAccepted", true);
		MainWindow.prefs.put("unitPref", "KMH");
		MainWindow.prefs.put("key", "12345");
		MainWindow.prefs.flush();
		final boolean close = args[0].equals("close");
		// main runs on a daemon thread. This thread stays free to answer its windows, and the
		// started thread does not keep the JVM alive.
		Thread start = new Thread(() -> GpsarPro.main(Arrays.copyOfRange(args, 1, args.length)));
		start.setDaemon(true);
		start.start();

		Window first = await();
		if (first instanceof LicenceDialog) {
			say("licence keys=" + Arrays.toString(MainWindow.prefs.keys()));
			click(first, Messages.getString("accept"));
			click(first, Messages.getString("startButton"));
		}
		final Window registration = await();
		say("registration " + field(registration, false).getText() + " keys=" + Arrays.toString(MainWindow.prefs.keys()));
		if (close) {
			SwingUtilities.invokeAndWait(() -> registration.dispatchEvent(new WindowEvent(registration, WindowEvent.WINDOW_CLOSING)));
		}
		for (int i = 1; i <= 5; i++) {
			SwingUtilities.invokeAndWait(() -> field(registration, true).setText("12345"));
			click(registration, Messages.getString("registerButton"));
			// The fifth key is expected to end the JVM, so StartTest sees four such lines and
			// never "still running".
			say("wrong key " + i + (registration.isShowing() ? " form open" : " form closed"));
		}
		say("still running");
	}

	private static void say(String line) {
		System.out.println(line);
		System.out.flush();
	}

	/** The licence terms or the registration form once shown, reporting any main window. */
	private static Window await() throws InterruptedException {
		// 3000 polls of 20 ms give about 60 s.
		for (int t = 0; t < 3000; t++) {
			for (Window w : Window.getWindows()) {
				// This is printed on every poll in which a main window exists. The expected output
				// holds no such line.
				if (w instanceof MainWindow)
					say("main window");
				if ((w instanceof LicenceDialog || w instanceof RegistrationDialog) && w.isShowing())
					return w;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no licence or registration window");
	}

	private static void click(Window w, String text) throws Exception {
		final AbstractButton b = (AbstractButton) find(w, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private static JTextField field(Window w, boolean editable) {
		return (JTextField) find(w, c -> c instanceof JTextField && ((JTextField) c).isEditable() == editable);
	}

	/**
	 * The search is depth first and returns the first match, or null when none matches.
	 */
	static Component find(Container c, java.util.function.Predicate<Component> p) {
		for (Component child : c.getComponents()) {
			if (p.test(child))
				return child;
			if (child instanceof Container) {
				Component r = find((Container) child, p);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
