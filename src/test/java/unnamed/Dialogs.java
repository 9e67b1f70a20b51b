package unnamed;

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
		Window keepAlive = keepEventThread();
		try {
			action.run();
		} finally {
			done[0] = true;
			keepAlive.dispose();
		}
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/** Runs an action that opens a file chooser, and answers the chooser with the given file. */
	static void choosing(File file, Runnable action) {
		final boolean[] done = { false };
		Thread watcher = new Thread(() -> {
			while (!done[0]) {
				for (Window w : Window.getWindows()) {
					JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find(w, JFileChooser.class) : null;
					if (chooser != null) {
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							if (chooser.isMultiSelectionEnabled())
								chooser.setSelectedFiles(new File[] { file });
							chooser.approveSelection();
						});
						try { Thread.sleep(300); } catch (InterruptedException e) { return; }
					}
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		Window keepAlive = keepEventThread();
		try {
			action.run();
		} finally {
			done[0] = true;
			keepAlive.dispose();
		}
	}

	/**
	 * A modal box shown from a test thread can hang for good if the event thread shuts down (no window left) just
	 * then: a displayable window keeps it running.
	 */
	private static Window keepEventThread() {
		Window w = new Window(null);
		w.pack();
		try {
			SwingUtilities.invokeAndWait(() -> { });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return w;
	}

	private static <T> T find(java.awt.Container c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof java.awt.Container) {
				T p = find((java.awt.Container) child, type);
				if (p != null)
					return p;
			}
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
