package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes the playback as SubRip subtitles (.srt), to lay over a video of the session: one cue
 * per second of the playback, giving the time and, for each track sailing at that time, its
 * speed (knots) and heading.
 */
public final class SubtitleBuilder {
	/** Length of one cue (ms). */
	public static final long STEP = 1000L;
	private static final double KNOTS = 1.9438444924406046D;

	public SubtitleBuilder(TrackModel model, PlaybackClock clock) {
		if (!clock.hasTracks) {
			MainWindow.showMessage(Messages.getString("noTrackLoaded"));
			return;
		}
		FileExporter.export(new TextFileWriter(build(model.getLayer("track").items, clock.getStartTime().getTime(),
				clock.getEndTime().getTime(), clock.getHourOffset())), 12, true);
	}

	/**
	 * The subtitles of the tracks from start to end (ms); the clock lines are the track time shifted
	 * by hourOffset hours (the time zone chosen in the settings), as the playback bar shows it;
	 * the heading is a compass bearing, as the map labels show it.
	 */
	public static String build(ArrayList tracks, long start, long end, int hourOffset) {
		SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm:ss");
		StringBuffer srt = new StringBuffer();
		int cue = 1;
		// Cues cover start to end inclusive, so a 10 s playback gives 11 cues. Each cue lasts STEP
		// and is numbered from 1.
		for (long t = start; t <= end; t += STEP, cue++) {
			srt.append(cue).append("\r\n");
			srt.append(cueTime(t - start)).append(" --> ").append(cueTime(t - start + STEP)).append("\r\n");
			// 3600000 ms is one hour.
			srt.append(clockFormat.format(new Date(t + hourOffset * 3600000L))).append("\r\n");
			for (int i = 0; i < tracks.size(); i++) {
				Track track = (Track) tracks.get(i);
				// Tracks that are empty or not sailing at t get no line in this cue.
				if (track.getPointCount() == 0 || t < track.getStartMillis() || t > track.getEndTime().getTime()) {
					continue;
				}
				TrackPoint point = track.getPoint(track.indexAt(t));
				srt.append(track.name).append(" : ")
						.append(NumberFormats.twoDecimals.format(point.averageSpeed * KNOTS)).append(" ")
						.append(Messages.getString("unitKnots")).append("  ")
						.append((Math.round(point.heading + 90) % 360 + 360) % 360).append("\u00b0\r\n");
			}
			srt.append("\r\n");
		}
		return srt.toString();
	}

	/** A cue time "hh:mm:ss,mmm" from the start of the playback. */
	public static String cueTime(long millis) {
		// Example: 3723004 ms gives 01:02:03,004. Hours are not wrapped.
		long h = millis / 3600000L;
		long m = millis / 60000L % 60;
		long s = millis / 1000L % 60;
		long ms = millis % 1000L;
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s + ","
				+ (ms < 100 ? "0" : "") + (ms < 10 ? "0" : "") + ms;
	}
}
