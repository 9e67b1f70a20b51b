package unnamed;

import java.awt.Window;
import java.util.ArrayList;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Runs an action that may show modal message boxes, and returns their texts, closing each box. */
final class Dialogs {

	static List<String> messagesOf(Runnable action) {
		return watch(action, false);
	}

	/** Like messagesOf, but answers each box with its first button (OK, Yes), keeping the value it proposes. */
	static List<String> answersOf(Runnable action) {
		return watch(action, true);
	}

	private static List<String> watch(Runnable action, boolean accept) {
		final List<String> messages = new ArrayList<String>();
		// An array so the watcher's lambda can read the flag that the calling thread sets.
		final boolean[] done = { false };
		// Compared by identity, so a box still showing on the next pass is not recorded twice.
		final java.util.Set<JOptionPane> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<JOptionPane, Boolean>());
		final List<Window> answered = new ArrayList<Window>();
		Thread watcher = new Thread(() -> {
			while (!done[0]) {
				// a box closed before its modal loop began would wait for good: closing it again ends that loop
				for (Window w : answered)
					SwingUtilities.invokeLater(w::dispose);
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = find(w);
						if (pane != null && seen.add(pane)) {
							synchronized (messages) {
								// Guarded because the watcher adds while the calling thread later
								// copies the list.
								messages.add(String.valueOf(pane.getMessage()));
							}
							// Closing or clicking runs on the event thread; the watcher only finds
							// the boxes.
							SwingUtilities.invokeLater(accept ? () -> find(pane, JButton.class).doClick() : w::dispose);
							answered.add(w);
							// A pause after each box gives the event thread time to close it
							// before the next pass.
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
			// Disposed only after the action has returned, so the event thread stays up for the
			// whole action.
			keepAlive.dispose();
		}
		synchronized (messages) {
			// A copy, so the caller's list does not change if the watcher is still running.
			return new ArrayList<String>(messages);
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
			// Waits until the event thread is running with the window displayable.
			SwingUtilities.invokeAndWait(() -> { });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return w;
	}

	/** Answers the next file chooser that opens with these files, as a user picks them; gives the chooser. */
	static CompletableFuture<JFileChooser> choose(File... files) {
		final CompletableFuture<JFileChooser> answered = new CompletableFuture<JFileChooser>();
		Thread watcher = new Thread(() -> {
			while (!answered.isDone()) {
				for (Window w : Window.getWindows()) {
					JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find(w, JFileChooser.class) : null;
					if (chooser != null && !answered.isDone()) {
						try {
							SwingUtilities.invokeAndWait(() -> {
								// A single-selection chooser approves the file set by
								// setSelectedFile; a multi-selection one approves the files set
								// last.
								chooser.setSelectedFiles(files);
								chooser.setSelectedFile(files[0]);
								if (chooser.isMultiSelectionEnabled())
									chooser.setSelectedFiles(files);
								chooser.approveSelection();
							});
						} catch (Exception e) {
							answered.completeExceptionally(e);
						}
						// Completing once ends the loop, so only the first chooser found is
						// answered.
						answered.complete(chooser);
					}
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		return answered;
	}

	/** Runs an action that asks for a file to write, chooses the given file, and waits until the program has written it. */
	static void writeTo(File file, Runnable action) throws Exception {
		choose(file);
		action.run();
		long end = System.currentTimeMillis() + 10000;
		// Waits until the file is non-empty and its length is the same on two reads 200 ms apart;
		// gives up after 10 seconds.
		for (long length = -1; length <= 0 || length != file.length(); Thread.sleep(200)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not written: " + file);
			length = file.length();
		}
	}

	private static JOptionPane find(java.awt.Container c) {
		return find(c, JOptionPane.class);
	}

	private static <T> T find(java.awt.Container c, Class<T> type) {
		// The container itself is checked first, then its children depth first; the first match
		// wins.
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
}
