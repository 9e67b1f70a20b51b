/*
 * Reads .vrun XML from a chosen file, a URL or a string, and feeds every source through the same
 * parse step. That step uses a VirtualRunParser bound to the track model. Any failure is printed
 * and shown in an error dialog, never thrown to the caller.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Loads virtual runs (.vrun XML) into the track model
 */
public final class VirtualRunLoader implements FileOpenListener {
	private TrackModel trackModel;

	public VirtualRunLoader(TrackModel trackModel) {
		this.trackModel = trackModel;
	}

	public final void onFileChosen(File file) {
		// try-with-resources closes the file even when parsing fails; parse handles its own
		// errors, so only opening or closing reaches this catch.
		try (FileInputStream input = new FileInputStream(file)) {
			InputSource source = new InputSource(input);
			parse(source);
		} catch(IOException e){
			e.printStackTrace();
			MainWindow.showError(e.toString());
		}
	}

	public final void load(URL url) {
		InputStream stream = null;
		try {
			stream = url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			MainWindow.showError(e.toString());
			return;
		}

		// parse never throws, so the stream is always closed after parsing.
		parse(new InputSource(stream));
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void load(String xml) {
		parse(new InputSource(new StringReader(xml)));
	}

	private void parse(InputSource source) {
		try {
			// Every exception, including XML errors, is printed and shown; nothing is rethrown.
			RegattaLoader.newParser().parse(source, new VirtualRunParser(trackModel));
		} catch (Exception e) {
			e.printStackTrace();
			MainWindow.showError(e.toString());
		}
	}
}
