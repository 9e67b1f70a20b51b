package unnamed;

import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The main window of the desktop program, and the settings shared by the whole program.
 */
public class MainWindow extends JFrame {

	/** The one preferences store of the program; the applet replaces it with its own. */
	public static Preferences prefs;

	static {
		try {
			prefs = Preferences.userNodeForPackage(MainWindow.class);
		} catch (SecurityException e) {
			prefs = null;
		}
	}

	/** Longest gap without data (ms) that a new track keeps before it splits. */
	public static long getInactivityTimeout() {
		return prefs.getLong("inactivityDuration", 60 * 1000L);
	}

	public static void setInactivityTimeout(long millis) {
		prefs.putLong("inactivityDuration", millis);
	}

	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "information", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(String message) {
		JOptionPane.showMessageDialog(null, message, "error", JOptionPane.ERROR_MESSAGE);
	}

	public static void showResult(String html) {
		JOptionPane.showMessageDialog(null, html, "information", JOptionPane.PLAIN_MESSAGE);
	}
}
