/*
 * Reads GPX data from a file or a URL and passes it to a SAX handler, which reports tracks,
 * waypoints and annotations back to this loader as its sink. Both entry points wrap their stream
 * in an InputSource and share one parse routine. I/O and parse errors are printed and not
 * rethrown, so callers get no failure signal.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class GpxReader extends AbstractLoader {
	private boolean keepTracks;

	private boolean keepWaypoints;

	public GpxReader() {
		// By default, tracks are kept and waypoints are dropped.
		this(true, false);
	}

	public GpxReader(boolean keepTracks, boolean keepWaypoints) {
		super();
		this.keepTracks = keepTracks;
		this.keepWaypoints = keepWaypoints;
	}

	public final void parseFile(File file) {
        try {
			InputSource inputSource = new InputSource(new FileInputStream(file));
			parse(inputSource);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void parse(InputSource inputSource) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// If the factory rejects either feature, the catch below ignores it and parsing goes
			// ahead with the parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features; parse anyway
		}
		SAXParser saxParser = null;
		try {
			saxParser = factory.newSAXParser();
			// The handler receives this loader as its sink, along with the keep flags given at
			// construction.
			saxParser.parse(inputSource, new GpxSaxHandler(this,
					keepTracks, keepWaypoints));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void parseUrl(URL url) {
        try {
			InputSource inputSource = new InputSource(url.openStream());
			parse(inputSource);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void onFileChosen(File file) {
		parseFile(file);
	}

	public final void load(URL url) {
		parseUrl(url);
	}

}
