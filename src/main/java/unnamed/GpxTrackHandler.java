/*
 * Builds one Track per CapturedTrack element from its Trackpoint attributes and hands each
 * non-empty track to the loader's fireTrackChanged when the element closes. startElement opens the
 * track and appends points to it, and endElement delivers and forgets it, so Trackpoints outside a
 * CapturedTrack are dropped. With keepTracks false no track is ever started, so nothing is
 * delivered.
 */
package unnamed;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Velocitek Control Center files (.vcc): each CapturedTrack element
 * holds Trackpoint elements with the attributes dateTime, latitude, longitude,
 * speed (knots) and heading (degrees). VCC files hold no waypoints.
 */
public final class GpxTrackHandler extends DefaultHandler {
	/**
	 * Captures the sign, hours and minutes of an offset after the time part:
	 * "2010-05-01T14:30:00+02:00" gives "+", "02", "00", while a time ending in "Z" does not
	 * match.
	 */
	private static final Pattern ZONE_OFFSET = Pattern.compile(".*T.*([+-])(\\d{1,2}):?(\\d{2})\\s*");

	private AbstractLoader sink;

	private boolean keepTracks;

	private Track currentTrack = null;

	public GpxTrackHandler(AbstractLoader sink, boolean keepTracks,
			boolean keepWaypoints) {
		super();
		this.sink = sink;
		this.keepTracks = keepTracks;
	}

	public final void startElement(String uri, String localName,
			String qName, Attributes attributes) {
		if (!keepTracks)
			return;
		if (qName.equalsIgnoreCase("CapturedTrack")) {
			// A new CapturedTrack replaces any track still being built.
			currentTrack = new Track(MainWindow.getInactivityTimeout());
			if (attributes.getValue("name") != null)
				currentTrack.setName(attributes.getValue("name"));
		}
		if (qName.equalsIgnoreCase("Trackpoint") && currentTrack != null) {
			// A Trackpoint without latitude or longitude makes Double.parseDouble throw, which
			// stops the parse; speed and heading are optional.
			double lon = Double.parseDouble(attributes.getValue("longitude"));
			double lat = Double.parseDouble(attributes.getValue("latitude"));
			TrackPoint point = new TrackPoint(lon, lat, 0, toUtc(attributes.getValue("dateTime")));
			if (attributes.getValue("speed") != null)
				point.speed = Double.parseDouble(attributes.getValue("speed")) / 1.9438444924406046;
			if (attributes.getValue("heading") != null)
				point.course = Double.parseDouble(attributes.getValue("heading"));
			currentTrack.addPoint(point);
		}
	}

	public final void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("CapturedTrack") && currentTrack != null) {
			// Empty tracks are not delivered; currentTrack is cleared either way, so later
			// Trackpoints need a new CapturedTrack.
			if (currentTrack.getPointCount() > 0)
				sink.fireTrackChanged(currentTrack);
			currentTrack = null;
		}
	}

	// VCC times are local times with their offset; the other readers give UTC times
	private static Date toUtc(String dateTime) {
		Date date = TimeFormat.parseDate(dateTime);
		Matcher m = ZONE_OFFSET.matcher(dateTime);
		if (m.matches()) {
			// Offset in milliseconds: "+02:00" gives (2 * 60 + 0) * 60000 = 7,200,000. A positive
			// offset moves the parsed time back and a negative one moves it forward.
			long offset = (Integer.parseInt(m.group(2)) * 60L + Integer.parseInt(m.group(3))) * 60000L;
			date.setTime(date.getTime() - (m.group(1).equals("-") ? -offset : offset));
		}
		return date;
	}
}
