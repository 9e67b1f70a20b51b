/*
 * Turns SAX callbacks for GPX elements into tracks, points, waypoints and annotations, which are
 * handed to the loader sink. startElement records which child value is open in currentField and
 * whether a waypoint or a track is the context, and characters gathers the text. endElement parses
 * that text by field, clears the field, and when trkpt, trk, wpt or annotation closes, builds the
 * object from the values gathered so far. Heart rates are stored during the parse and attached by
 * time to the last track at endDocument. Fields are reused across elements, so any value that is
 * not reset carries over.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class GpxSaxHandler extends DefaultHandler {
	private AbstractLoader sink;

	/**
	 * Holds the qName of each open element: pushed on start and popped on end.
	 */
	private Stack elementStack;

	/**
	 * Receives points; it is replaced at each trk start, or created when the first trkpt arrives
	 * outside a trk.
	 */
	private Track currentTrack = null;

	private TrackPoint currentPoint;

	private double lon;

	private double lat;

	private double ele;

	private double speed;

	private double hdop;

	private int satellites;

	private String comments;

	/**
	 * Holds the latest time read in track context, and starts at the moment the handler was built.
	 */
	private Date time = new Date();

	private Date previousTime = null;

	private String trackName = "";

	private long tracksInView;

	private String text;

	private double wptLon;

	private double wptLat;

	private double wptEle;

	private String wptName;

	private int color = 0;

	private long annotationTime;

	private String annotationText;

	/**
	 * Names the field that owns the text of the element closing next; -1 means no field.
	 */
	private int currentField = -1;

	private int context = -1;

	private final static int TIME = 0, ELE = 1, NAME = 2, SPEED = 3, HDOP = 4,
			COMMENTS = 5, SATS = 6, TIASVIEW = 7, CONTEXT_WPT = 8,
			CONTEXT_TRK = 9, COLOR = 10, NGPS = 11, MAXNODATADURATION = 12,
			ANNOTATION = 14, ANNOTATIONTIME = 15, ANNOTATIONCONTENT = 16,
			NMEA_SPEED = 17, NMEA_COURSE = 18;

	private boolean keepTracks;

	private boolean keepWaypoints;

	/**
	 * Stays true until the first point of the current track is kept, and is set back to true at
	 * each trk end.
	 */
	private boolean firstPoint = true;

	private int nGPS;

	private long maxNoDataDuration;

	/**
	 * Created anew by startDocument.
	 */
	private ArrayList heartRates;

	private static class HeartRate {
		public double heartRate;

		public Date time;
	}

	public GpxSaxHandler(AbstractLoader sink, boolean keepTracks,
			boolean keepWaypoints) {
		super();
		this.sink = sink;
		this.keepTracks = keepTracks;
		this.keepWaypoints = keepWaypoints;
		elementStack = new Stack();
		reset();
	}

	/**
	 * Clears the per-point extras so that a trkpt without speed, hdop, sat or satsInView gets 0
	 * rather than the previous point's value; ele and time are not cleared.
	 */
	private void reset() {
		hdop = 0;
		satellites = 0;
		speed = 0;
		tracksInView = 0;
	}

	public final void startElement(String uri, final String localName,
			String qName, Attributes attributes) {
		elementStack.push(qName);
		// Restarted at every start tag, so text holds only the characters after the most recent
		// tag opened.
		text = "";
		if (qName.equalsIgnoreCase("trkpt")) {
			reset();
			// If either attribute is missing, Double.parseDouble(null) throws a
			// NullPointerException, which ends the parse.
			lon = Double.parseDouble(attributes.getValue("lon"));
			lat = Double.parseDouble(attributes.getValue("lat"));
		}
		if (qName.equalsIgnoreCase("wpt")) {
			// The context is set even when waypoints are dropped, so the waypoint's ele and name
			// don't land in track fields.
			context = CONTEXT_WPT;
			if (keepWaypoints) {
				wptLon = Double.parseDouble(attributes.getValue("lon"));
				wptLat = Double.parseDouble(attributes.getValue("lat"));
			}
		}
		if (qName.equalsIgnoreCase("gpsarPro:annotation")) {
			currentField = ANNOTATION;
			annotationTime = 0;
			annotationText = "";
		}
		if (qName.equalsIgnoreCase("gpsarPro:annotationContent")) {
			currentField = ANNOTATIONCONTENT;
		}
		if (qName.equalsIgnoreCase("gpsarPro:annotationTime")) {
			currentField = ANNOTATIONTIME;
		}
		// Matching ignores case but compares the full qName, prefix included, so a prefixed
		// element counts only with exactly this prefix.
		if (qName.equalsIgnoreCase("nmea:speed"))
			currentField = NMEA_SPEED;
		if (qName.equalsIgnoreCase("nmea:course"))
			currentField = NMEA_COURSE;
		if (qName.equalsIgnoreCase("color"))
			currentField = COLOR;
		if (qName.equalsIgnoreCase("time"))
			currentField = TIME;
		if (qName.equalsIgnoreCase("ele"))
			currentField = ELE;
		if (qName.equalsIgnoreCase("name"))
			currentField = NAME;
		if (qName.equalsIgnoreCase("speed"))
			currentField = SPEED;
		if (qName.equalsIgnoreCase("sat"))
			currentField = SATS;
		if (qName.equalsIgnoreCase("hdop"))
			currentField = HDOP;
		if (qName.equalsIgnoreCase("gpsarPro:comments"))
			currentField = COMMENTS;
		if (qName.equalsIgnoreCase("gpsarPro:nGPS"))
			currentField = NGPS;
		if (qName.equalsIgnoreCase("gpsarPro:maxNoDataDuration"))
			currentField = MAXNODATADURATION;

		// Heart rate is read from attributes, not text, and kept until endDocument because its
		// point may not exist yet.
		if (qName.equalsIgnoreCase("st:heartRate")) {
			final double bpm = Double.parseDouble(attributes.getValue("bpm"));
			final Date heartTime = TimeFormat.parseDate(attributes
					.getValue("time"));
			heartRates.add(new HeartRate() {
				{
					heartRate = bpm;
					time = heartTime;
				}
			});

		}
		if (qName.equalsIgnoreCase("gpsarPro:satsInView"))
			currentField = TIASVIEW;
		// Each trk restarts the track defaults: nGPS is 1 and the no-data limit comes from the
		// inactivity timeout.
		if (qName.equalsIgnoreCase("trk")) {
			context = CONTEXT_TRK;
			trackName = "";
			comments = "";
			nGPS = 1;
			maxNoDataDuration = MainWindow.getInactivityTimeout();
			currentTrack = new Track(MainWindow.getInactivityTimeout());
		}
	}

	public final void endElement(String uri, String localName, String qName) {
		elementStack.pop();
		// The field comes from the latest start tag, and it is cleared after each end tag. A
		// parent end such as trkpt therefore matches no case, and only the name checks below
		// apply. Example: for ele 12.5 inside trkpt, closing ele sets ele to 12.5, and closing
		// trkpt then builds the point.
		switch (currentField) {
		case TIME:
			// A time outside a track, for example in a waypoint, is ignored; each track time moves
			// the old value into previousTime.
			if (context == CONTEXT_TRK) {
				previousTime = time;
				time = TimeFormat.parseDate(text);
			}
			break;
		case ELE:
			if (context == CONTEXT_WPT)
				wptEle = Double.parseDouble(text);
			else
				ele = Double.parseDouble(text);
			break;
		case NAME:
			if (context == CONTEXT_WPT) {
				wptName = text;
			} else {
				trackName = text;
				if (currentTrack != null)
					currentTrack.setName(trackName);
			}
			break;
		case COLOR:
			// The text is parsed as a decimal int, and Color(int) takes its low 24 bits as RGB.
			color = Integer.parseInt(text);
			if (currentTrack != null) {
				currentTrack.setColor(new Color(color));
			}
			break;
		case ANNOTATION:
			break;
		case ANNOTATIONCONTENT:
			annotationText = text;
			break;
		case ANNOTATIONTIME:
			annotationTime = Long.parseLong(text);
			break;
		case NMEA_SPEED:
			speed = Double.parseDouble(text);
			System.out.println("nmea speed : " + speed);
			break;
		case NMEA_COURSE:
			break;
		case SPEED:
			speed = Double.parseDouble(text);
			break;
		case HDOP:
			hdop = Double.parseDouble(text);
			break;
		case SATS:
			satellites = Integer.parseInt(text);
			break;
		case COMMENTS:
			comments = text;
			break;
		case NGPS:
			nGPS = Integer.parseInt(text);
			break;
		case MAXNODATADURATION:
			maxNoDataDuration = Long.parseLong(text);
			break;
		case TIASVIEW:
			tracksInView = Long.parseLong(text);
		}
		currentField = -1;

		if (qName.equalsIgnoreCase("gpsarPro:annotation")) {
			final Annotation annotation = new Annotation(annotationTime,
					annotationText);

			sink.fireAnnotation(annotation);
		}

		if (qName.equalsIgnoreCase("trkpt")) {
			if (!keepTracks)
				return;
			// points whose time does not advance are skipped
			if (firstPoint || previousTime == null
					|| time.getTime() > previousTime.getTime()) {
				firstPoint = false;
				currentPoint = new TrackPoint(lon, lat, ele, time);
				currentPoint.speed = speed;
				currentPoint.satellites = satellites;
				currentPoint.hdop = hdop;
				currentPoint.satsInView = tracksInView;
				// Handles a trkpt that appears with no enclosing trk.
				if (currentTrack == null) {
					currentTrack = new Track(MainWindow.getInactivityTimeout());
				}
				currentTrack.addPoint(currentPoint);
			}
		}

		if (qName.equalsIgnoreCase("trk")) {
			// Reset before the keepTracks check, so the next track starts fresh either way.
			firstPoint = true;
			if (!keepTracks)
				return;
			// Track metadata is copied at the trk end, so comments, nGPS and the no-data limit
			// count wherever they appear in the track; a track with no points is not reported.
			currentTrack.comments = comments;
			currentTrack.nGps = nGPS;
			currentTrack.maxGapMillis = maxNoDataDuration;
			if (currentTrack.getPointCount() > 0) {
				sink.fireTrackChanged(currentTrack);
			}
		}

		if (qName.equalsIgnoreCase("wpt")) {
			if (!keepWaypoints)
				return;
			// The name and elevation carry over from the previous waypoint when this one lacks
			// them.
			final Waypoint waypoint = new Waypoint(wptLon, wptLat, wptEle,
					wptName);
			sink.fireWaypoint(waypoint);
		}
	}

	public final void characters(final char[] chars, final int start,
			final int length) {
		// A parser may deliver one text node in several chunks, so they are appended.
		text = text + new String(chars, start, length);
	}

	public final void startDocument() {
		heartRates = new ArrayList();
	}

	/**
	 * Only the last track built gets heart rates. An entry whose time indexAt cannot match,
	 * signalled by a negative index, is skipped, and the track is recalculated only if some heart
	 * rates were read.
	 */
	public final void endDocument() {
		if (heartRates.size() == 0)
			return;
		if (currentTrack != null) {
			for (Iterator i = heartRates.iterator(); i.hasNext();) {
				HeartRate heartRate = (HeartRate) i.next();
				int indexAt = currentTrack.indexAt(heartRate.time);
				TrackPoint trackPoint = null;
				if (indexAt >= 0)
					trackPoint = currentTrack.getPoint(indexAt);
				if (trackPoint != null)
					trackPoint.heartRate = heartRate.heartRate;

			}
			currentTrack.recalculateAll();
			currentTrack.refreshViews();
		}
	}
}
