/*
 * Feeds XML from a URL, a string or a file through one SAX pass whose ScenarioXmlHandler fills the
 * track model, then asks the controller to refresh its track steps. Parse errors are printed and
 * swallowed, and the refresh still runs. A URL that cannot be opened, or a missing file, returns
 * before parsing, so no refresh happens then.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Loads XML data into the track model
 */
public final class RegattaLoader implements FileOpenListener {
	private TrackModel trackModel;

	private MapController controller;

	public RegattaLoader(TrackModel trackModel, MapController controller) {
		this.trackModel = trackModel;
		this.controller = controller;
	}

	public final void loadFromUrl(URL url) {

		InputStream stream = null;
		try {
			stream = url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}    

		InputSource source = new InputSource(stream);

		parse(source);
	}

	public final void loadFromString(String string) {
		StringReader reader = new StringReader(string);

		InputSource source = new InputSource(reader);
		parse(source);
	}

	public final void loadFromFile(File file) {
		try {
			FileInputStream input = new FileInputStream(file);
			InputSource source = new InputSource(input);
			parse(source);
		} catch(FileNotFoundException e){
			e.printStackTrace();
		}
	}

	public final void onFileChosen(File file) {
		loadFromFile(file);
	}

	public final void load(URL url) {
		loadFromUrl(url);
	}

	private void parse(InputSource source) {
		try {
			// A new parser and handler are built for each call, so separate loads share no parser
			// state.
			newParser().parse(source, new ScenarioXmlHandler(trackModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.controller.refreshTrackSteps();
	}

	/** A SAX parser that resolves no external entity and loads no external DTD. */
	static SAXParser newParser() throws Exception {
		// If the factory's parser does not recognise one of these features, setFeature throws, and
		// parse prints the exception and still refreshes.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or load external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		return factory.newSAXParser();
	}

}
