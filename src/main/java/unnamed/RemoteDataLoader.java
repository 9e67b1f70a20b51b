/*
 * Reads a line-based update stream into the session. Header lines set the type for the data lines
 * that follow them, and they record the last-read counter on the client. The map, course,
 * virtual-run and annotation loaders each handle one type. Other types are ignored.
 */
package unnamed;

import com.beldetec.core.main.GpsarPro;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;

public final class RemoteDataLoader {
	
	public   static       String MAP_PATH   = "maps/";
	
	private RaceClient client;
	private VirtualRunLoader virtualRunLoader;
	private RegattaLoader regattaLoader;
	private MapOverlayLoader mapLoader;
	private TrackModel session;
	
	public RemoteDataLoader(RaceClient client, TrackModel session, MapController mapController) {
		this.client = client;
		this.session = session;
		this.regattaLoader = new RegattaLoader(session, mapController);
		this.virtualRunLoader = new VirtualRunLoader(session);
		this.mapLoader = new MapOverlayLoader(session, session);
	}
	
	/**
	 * Returns false only for a null reader. A parse or read error stops reading, is printed, and
	 * still returns true, and lines already handled stay loaded.
	 */
	public boolean load(BufferedReader in) {
		if (in == null)
			return false;
			
		int type = -1;
		try {
			int lastRead = -1;
			for (String line; (line = in.readLine()) != null;) {
				if (line.length() == 0)
					continue;
				if (line.indexOf("header") >= 0) {
					// Fields are split on "=": token 1 is the last-read counter and token 3 the
					// type, so a line "header=42=x=2" sets lastRead 42 and type 2, and token 2 is
					// ignored.
					String[] tokens = line.split("=");
					lastRead = Integer.parseInt(tokens[1]);
					client.lastRead = lastRead;
					type = Integer.parseInt(tokens[3]);
					if (type == 9)
						System.out.println("reload tracks");
					continue;
				}
				// Before the first header the type is -1, and data lines are skipped.
				switch (type) {
					case 1: //Map 
						// The layer is cleared before every line of this type, so each line
						// replaces what the previous one loaded.
						session.getLayer("map").clearItems();
						mapLoader.loadRelative(new URL("http://remote.example/remotedata/" + MAP_PATH), line);
						break;
					case 2: //Course
						session.getLayer("steps").clearItems();
						session.courseState.clearEntries();
						regattaLoader.loadFromString(line);
						break;
					case 3: //VR
						session.getLayer("virtualRun").clearItems();
						virtualRunLoader.load(line);
						break;
					case 10: //Annotations
						// Annotation lines are "id#text", with the id parsed as a long.
						int pos = line.indexOf("#");
						String idString = line.substring(0, pos);
						String text = line.substring(pos + 1);
						if (!GpsarPro.annotationsDisabled)
							session.marks.add(new Annotation(Long.parseLong(idString), text));
						break;
				}
			}
			if (lastRead >= 0)
				client.lastRead = lastRead;
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
