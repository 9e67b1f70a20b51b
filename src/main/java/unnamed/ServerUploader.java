package unnamed;

/**
 * Sends the speed results of one track to the server, for the track loaded from the server.
 */
public final class ServerUploader {

	/** format id of the speed results for the server (1 maps, 2 regatta, 3 virtual run) */
	public static final int SPEED_RESULTS = 4;

	/**
	 * Sending happens in the constructor. The results are tagged with the race id last selected by
	 * a RaceClient, or null if none was selected.
	 */
	public ServerUploader(TrackView view) {
		HttpUploader.send(toXml(view), SPEED_RESULTS, RaceClient.currentRaceId);
	}

	private static String toXml(TrackView view) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
		// Names and labels are escaped because they go into attributes; numbers are appended as
		// they are.
		xml.append("<speedResults track=\"").append(Track.escapeXml(view.getName())).append("\">");
		for (int i = 0; i < view.results.size(); i++) {
			TrackView.Result r = (TrackView.Result) view.results.get(i);
			xml.append("<run name=\"").append(Track.escapeXml(r.label)).append("\" target=\"").append(r.target).append("\">");
			xml.append("<speed>").append(r.run.speed).append("</speed>");
			xml.append("<distance>").append(r.run.distance).append("</distance>");
			xml.append("<duration>").append(r.run.durationMs).append("</duration>");
			// startIndex is an index into the view's track points.
			xml.append("<startTime>").append(view.track.getPoint(r.run.startIndex).formatTime()).append("</startTime>");
			xml.append(r.run.getInitialPosXml()).append(r.run.getFinalPosXml());
			xml.append("</run>");
		}
		xml.append("</speedResults>");
		return xml.toString();
	}
}
