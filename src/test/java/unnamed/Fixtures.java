package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The program's parts joined as GpsarPro joins them, and the test files under src/test/resources. */
final class Fixtures {

	final TrackModel model = new TrackModel();
	final PlaybackClock clock = new PlaybackClock();
	final MapController controller;

	Fixtures() {
		// English messages, so the texts the tests compare ("Jibe", "knots") match.
		Messages.setLocale(Locale.ENGLISH);
		// The model has its clock before the controller is built over them.
		model.clock = clock;
		controller = new MapController(model, clock, true);
	}

	/** Loads a test file through the loader the menu item calls, as the file chooser hands it over. */
	Fixtures load(FileOpenListener loader, String resource) {
		loader.onFileChosen(file(resource));
		return this;
	}

	/** A copy of a test resource in a temporary folder, under its own name. */
	static File file(String resource) {
		// Every call copies into a new temporary folder.
		return files(resource);
	}

	/** Copies of test resources side by side in one temporary folder; returns the first. */
	static File files(String... resources) {
		try {
			File dir = Files.createTempDirectory("gpsarpro").toFile();
			for (String resource : resources) {
				try (InputStream in = Fixtures.class.getResourceAsStream("/" + resource)) {
					// A missing resource fails at once instead of yielding an empty file.
					if (in == null)
						throw new IllegalArgumentException("no test resource " + resource);
					// Files with the same name in one call overwrite each other; the last one is
					// kept.
					Files.copy(in, new File(dir, new File(resource).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// An empty list of resources throws here.
			return new File(dir, new File(resources[0]).getName());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The main window over these parts, as GpsarPro builds it (on the event thread). */
	MainWindow window() {
		return Ui.edt(() -> new MainWindow(controller, clock));
	}

	/** Closes every window the test opened. */
	static void closeWindows() {
		Ui.run(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
	}

	/** The components of the given type inside a window or panel, in the order of the component tree. */
	static <T extends Component> List<T> components(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// A matching container is both added and searched, so nested matches follow it in tree
			// order.
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(components((Container) c, type));
		}
		return found;
	}

	Track track(int i) {
		return (Track) model.getLayer("track").items.get(i);
	}
}
