/*
 * Keeps four recent-file lists of 15 paths each, stored in MainWindow.prefs under
 * "lastloads<list>-<slot>", and runs file-open dialogs for a fixed set of file kinds. A method
 * index picks matching entries from extensionGroups, filterKeys and historyIndices. chooseAndLoad
 * shows a chooser filtered to that kind and passes each readable file to the FileOpenListener. It
 * records each such file in the mapped history list and saves the first file's path as the next
 * starting location. Each recorded file makes every registered menu bar rebuild that list's menu.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * Handles the file history, and file chooser dialogs for loading.
 */
public final class FileHistory {
	/**
	 * Parallel with filterKeys and historyIndices: all three have 13 entries and are indexed by
	 * the same method index.
	 */
	public static final String[][] extensionGroups = { { "gpx" }, { "maps" }, { "jpg", "jpeg" },
			{ "sbn" }, { "txt", "nmea" }, { "sbp" }, { "regatta" }, { "ubx" }, { "vrun" },
			{ "html", "htm" }, { "colors" }, { "vcc" }, { "srt" } };

	/**
	 * Each key serves twice: as the message key for the filter description and as the preference
	 * key for the last chosen path.
	 */
	public static final String filterKeys[] = { "gpx", "mapsFiles", "jpg", "sbn", "nmea", "sbp",
			"regatta", "ubx", "virtualRuns", "html", "colors", "vcc", "srt" };

	private static ArrayList listeners = new ArrayList();

	/**
	 * Maps the keys in filterKeys to the correct list. The entry is -1 if that filter doesn't need
	 * to be recorded.
	 */
	public static final int historyIndices[] = { 0, 1, -1, 0, 0, 0, 2, 0, 3, -1, -1, 0, -1 };
	/**
	 * Four lists, matching the highest value 3 in historyIndices; slots never filled hold the text
	 * "null".
	 */
	public static String recentFiles[][] = new String[4][15];

	static {
		for (int i = 0; i < recentFiles.length; i++) {
			for (int j = 0; j < 15; j++) {
				recentFiles[i][j] = MainWindow.prefs.get("lastloads" + i + "-" + j, "null");
			}
		}
	}

	public static void addListener(MainMenuBar menuBar) {
		listeners.add(menuBar);
	}

	/**
	 * Moves pathname to slot 0 without duplicating it. If it already sits at slot i, slots 0..i-1
	 * shift down and cover it; otherwise all shift and slot 14 is dropped. Example: [a,b,c,…]
	 * recording c gives [c,a,b,…]. A negative index records nothing.
	 */
	public static void recordRecentFile(String pathname, int methodIndex) {
		if (methodIndex < 0) {
			return;
		}

		int firstEmptySlot = 14;

		for (int i = 0; i < 15; i++) {
			if (recentFiles[methodIndex][i].equals(pathname)) {
				firstEmptySlot = i;
				break;
			}
		}

		// Runs from the end backwards so each slot is copied before it is overwritten, and each
		// moved slot is persisted.
		for (int i = firstEmptySlot; i >= 1; i--) {
			recentFiles[methodIndex][i] = recentFiles[methodIndex][i - 1];
			MainWindow.prefs.put("lastloads" + methodIndex + "-" + i, recentFiles[methodIndex][i]);
		}

		recentFiles[methodIndex][0] = pathname;
		MainWindow.prefs.put("lastloads" + methodIndex + "-" + 0, recentFiles[methodIndex][0]);

		for (int i = 0; i < listeners.size(); i++) {
			((MainMenuBar) listeners.get(i)).refreshMenu(methodIndex);
		}
	}

	/**
	 * With backgroundThread set, the dialog and loading run on a new thread instead of the
	 * caller's.
	 */
	public static void loadFiles(final FileOpenListener listener, final int methodIndex,
			final boolean allowMultipleSelection, final boolean backgroundThread) {
		if (backgroundThread) {
			new Thread() {
				public final void run() {
					chooseAndLoad(listener, methodIndex, allowMultipleSelection);
				}
			}.start();
		} else {
			chooseAndLoad(listener, methodIndex, allowMultipleSelection);
		}
	}

	/**
	 * Shows a centred, indeterminate progress window on a new thread while the listener processes
	 * the file, and disposes it once onFileChosen returns.
	 */
	public static void loadFileWithProgress(final FileOpenListener listener, final File file) {
		new Thread() {
			public final void run() {
				JProgressBar bar = new JProgressBar();

				bar.setIndeterminate(true);
				bar.setString(Messages.getString("workInProgress"));
				bar.setStringPainted(true);

				JWindow dlg = new JWindow();

				dlg.setContentPane(bar);
				dlg.pack();
				dlg.setSize(300, 80);
				dlg.setLocation(200, 200);

				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

				// Centres the window on screen; for example, 300x80 on a 1920x1080 screen lands at
				// (810, 500).
				dlg.setLocation((screenSize.width - dlg.getWidth()) / 2,
						(screenSize.height - dlg.getHeight()) / 2);
				dlg.show();
				listener.onFileChosen(file);
				dlg.dispose();
			}
		}.start();
	}

	public static void chooseAndLoad(FileOpenListener listener, int methodIndex,
			boolean allowMultipleSelection) {
		// Starts in the path saved after the last load of this kind, or the default directory when
		// none is stored.
		String filepref = MainWindow.prefs.get(filterKeys[methodIndex], "");
		JFileChooser chooser = new JFileChooser(filepref);

		chooser.setMultiSelectionEnabled(allowMultipleSelection);
		chooser.addChoosableFileFilter(new ExtensionFileFilter(extensionGroups[methodIndex],
				Messages.getString(filterKeys[methodIndex])));

		int answer = chooser.showOpenDialog(null);

		if (answer == JFileChooser.APPROVE_OPTION) {
			JProgressBar bar = new JProgressBar();

			bar.setIndeterminate(true);
			bar.setString(Messages.getString("workInProgress"));
			bar.setStringPainted(true);

			JWindow dlg = new JWindow();

			dlg.setContentPane(bar);
			dlg.pack();
			dlg.setSize(300, 80);
			dlg.setLocation(200, 200);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			dlg.setLocation((screenSize.width - dlg.getWidth()) / 2,
					(screenSize.height - dlg.getHeight()) / 2);
			dlg.show();

			File[] result;

			if (allowMultipleSelection) {
				result = chooser.getSelectedFiles();
			} else {
				// A single selection is wrapped in a one-element array so the same loop handles
				// both modes.
				result = new File[1];
				result[0] = chooser.getSelectedFile();
			}

			for (int i = 0; i < result.length; i++) {
				// Unreadable files produce an error message and are neither loaded nor recorded.
				if (!result[i].canRead()) {
					MainWindow.showMessage(Messages.getString("fileError"));
				} else {
					listener.onFileChosen(result[i]);
					recordRecentFile(result[i].toString(), historyIndices[methodIndex]);
				}
			}

			// The first selected file's path is stored whether or not it could be read.
			if (result.length > 0) {
				String abspath = result[0].getAbsolutePath();

				MainWindow.prefs.put(filterKeys[methodIndex], abspath);
			}

			dlg.dispose();
		}
	}
}
