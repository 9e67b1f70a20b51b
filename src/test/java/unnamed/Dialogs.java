package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Runs an action that may show modal message boxes, and returns their texts, closing each box. */
final class Dialogs {

	static List<String> messagesOf(Runnable action) {
		final List<String> messages = new ArrayList<String>();
		final boolean[] done = { false };
		Thread watcher = new Thread(() -> {
			while (!done[0]) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = find(w);
						if (pane != null) {
							synchronized (messages) {
								messages.add(String.valueOf(pane.getMessage()));
							}
							SwingUtilities.invokeLater(w::dispose);
							try { Thread.sleep(100); } catch (InterruptedException e) { return; }
						}
					}
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/**
	 * Runs an action that asks for a file to write (the program's file chooser), chooses the given file, and waits
	 * until the program has written it.
	 */
	static void writeTo(File file, Runnable action) throws Exception {
		new Thread(action).start();
		long end = System.currentTimeMillis() + 10000;
		JFileChooser chooser = null;
		while (chooser == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no file chooser");
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && chooser == null)
					chooser = chooserIn(w);
		}
		final JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		for (long length = -1; length <= 0 || length != file.length(); Thread.sleep(200)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not written: " + file);
			length = file.length();
		}
	}

	private static JFileChooser chooserIn(Component c) {
		if (c instanceof JFileChooser)
			return (JFileChooser) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser found = chooserIn(child);
				if (found != null)
					return found;
			}
		return null;
	}

	private static JOptionPane find(java.awt.Container c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof java.awt.Container) {
				JOptionPane p = find((java.awt.Container) child);
				if (p != null)
					return p;
			}
		}
		return null;
	}
}
