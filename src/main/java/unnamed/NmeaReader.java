/*
 * Loads NMEA text from a file or URL into a Track and passes it to fireTrackChanged when it has
 * points. Each line is split into fields and dispatched by sentence name. Position sentences set
 * the time and coordinates on a pending TrackPoint, while speed, course and wind sentences only
 * add fields to it. flushIfNewTime adds the pending point to the track once a later timestamp
 * arrives and then starts a new point, so a point collects every sentence seen between two
 * distinct times. All parse state lives in instance fields and is reset at the start of each
 * parse.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public final class NmeaReader extends AbstractLoader {

    /**
     * Order matters: the switch in parseStream uses each name's position in this array, e.g. GPRMC
     * is 0 and IIRMC is 6. IIVHW, at 4, has no case and is ignored.
     */
    private static final String[] sentenceNames = new String[] { "GPRMC",
            "GPGLL",
            "IIMWV",
            "GPVTG",
            "IIVHW",
            "IIGLL",
            "IIRMC",
            "IIVTG"
    };

    private static final Hashtable sentenceIndex = new Hashtable();

    static {
        {
            for (int i = 0; i < sentenceNames.length; i++) {
                sentenceIndex.put(sentenceNames[i], new Integer(i));
            }
        }
    }

    private Track track;

    /**
     * Pending point that collects fields until flushIfNewTime adds it to the track.
     */
    private TrackPoint point;

    /**
     * Last true wind angle seen. It stays -1 until an MWV sentence with reference T arrives, and
     * is copied onto points that lack their own angle.
     */
    private int heading = -1;

    private double lastSpeed = -1;

    private double lastCourse = -1;

    /**
     * Timestamp of the last added point; null until the first timed fix.
     */
    private Date lastTime;

    /**
     * An open failure is only printed, and no track is fired.
     */
    public final void loadUrl(URL url) {
        try {
            InputStream inputStream = url.openStream();

            parseStream(new InputStreamReader(inputStream));
        } catch (IOException e) {
            System.out.println("probleme lors de la lecture du fichier");
        }
    }

    public final void loadFile(File file) {
        try {
            FileReader fileReader = new FileReader(file);

            parseStream(fileReader);
        } catch (FileNotFoundException fnf) {
            System.out.println("Fichier " + file + " non trouvé");
        }
    }

    public final void onFileChosen(File file) {
        loadFile(file);
    }

    public final void load(URL url) {
        loadUrl(url);
    }

    private void parseStream(Reader reader) {
        // Resets the state so the same reader can parse several inputs without carrying anything
        // over.
        lastTime = null;

        track = new Track(MainWindow.getInactivityTimeout());

        point = new TrackPoint();

        heading = -1;

        lastSpeed = -1;

        lastCourse = -1;

        BufferedReader bufReader;

        // This field buffer is reused across lines and never cleared, so slots past the current
        // line's last field keep values from earlier lines. Its 35 slots bound the number of
        // fields per line.
        String[] sentences = new String[35];

        {
            try {
                bufReader = new BufferedReader(reader);

                String ligne;
                int lineno = 0;

                while ((ligne = bufReader.readLine()) != null) {
                    try {
                        Integer sentenceID;

                        lineno++;

                        // Only lines starting with '$' are parsed; blank lines and all others are
                        // skipped.
                        if ((ligne.length() < 1) || (ligne.charAt(0) != '$')) {
                            continue;
                        }

                        splitSentence(ligne, sentences);

                        if (sentences[0] == null) {
                            continue;
                        }

                        // Unknown sentence names are not in the index and get skipped below.
                        sentenceID = (Integer) sentenceIndex.get(sentences[0]);

                        if (sentenceID == null) {
                            continue;
                        }

                        switch (sentenceID.intValue()) {
                        case 0:
                        case 6:
                        {

                            // In RMC, field 2 must be A or the fix is skipped. Field 1 is hhmmss
                            // with an optional fraction, 3 to 6 are latitude and longitude with
                            // their hemispheres, 7 is speed, 8 is course and 9 is ddmmyy.
                            if (!sentences[2].equalsIgnoreCase("A")) {
                                continue;
                            }

                            String hhmmss, ddmmaa;
                            int yyyy, mm, dd, hh, min, ss;

                            hhmmss = sentences[1];

                            ddmmaa = sentences[9];

                            // The two-digit year is prefixed with "20".
                            yyyy = Integer.parseInt("20" + ddmmaa.substring(4, 6));
                            mm = Integer.parseInt(ddmmaa.substring(2, 4));
                            dd = Integer.parseInt(ddmmaa.substring(0, 2));

                            hh = Integer.parseInt(hhmmss.substring(0, 2));
                            min = Integer.parseInt(hhmmss.substring(2, 4));
                            ss = Integer.parseInt(hhmmss.substring(4, 6));

                            int index1;
                            int millis;

                            // The fraction of a second becomes milliseconds: 123519.5 gives
                            // 12:35:19 plus round(0.5*1000) = 500 ms.
                            if ((index1 = hhmmss.indexOf('.')) == -1) {
                                millis = 0;
                            } else {
                                millis = (int) Math.round(Double.parseDouble("0" + hhmmss.substring(index1)) * 1000);
                            }

                            // Calendar months are zero-based, hence mm - 1, and the calendar uses
                            // the default time zone.
                            Calendar c = new GregorianCalendar(yyyy, mm - 1, dd, hh, min, ss);

                            Date d = new Date(c.getTimeInMillis() + millis);

                            double x = parseCoordinate(sentences[3], sentences[4]);
                            double y = parseCoordinate(sentences[5], sentences[6]);

                            point.setTime(d);

                            lastSpeed = Double.parseDouble(sentences[7]);

                            point.speed = lastSpeed / 1.9438444924406046;

                            lastCourse = Double.parseDouble(sentences[8]);

                            point.course = lastCourse;

                            setPosition(x, y);

                            // The fields are written before the flush, so the point that gets
                            // added is the one carrying this newer time and position.
                            flushIfNewTime(d);
                            break;
                        }
                        case 5:
                        case 1:
                        {
                            String hhmmss;
                            Date d;
                            double x, y;
                            int hh, mm, ss;

                            // GLL carries no date, so the point's date and milliseconds come from
                            // the current clock; only the hours, minutes and seconds are taken
                            // from field 5.
                            d = new Date();

                            hhmmss = sentences[5];

                            x = parseCoordinate(sentences[1], sentences[2]);

                            y = parseCoordinate(sentences[3], sentences[4]);

                            hh = Integer.parseInt(hhmmss.substring(0, 2));
                            mm = Integer.parseInt(hhmmss.substring(2, 4));
                            ss = Integer.parseInt(hhmmss.substring(4, 6));
                            d.setHours(hh);

                            d.setMinutes(mm);

                            d.setSeconds(ss);

                            point.setTime(d);

                            setPosition(x, y);

                            flushIfNewTime(d);
                            break;
                        }
                        case 3:
                        case 7:
                        {

                            // In VTG, speed from field 5 and course from field 1 go onto the
                            // pending point without flushing it.
                            point.speed = Double.parseDouble(sentences[5]) / 1.9438444924406046;
                            point.course = Double.parseDouble(sentences[1]);
                            break;
                        }
                        case 2:
                        {

                            int angle;

                            // In MWV, field 1 is parsed as an integer, so an angle written with a
                            // decimal point throws and the line is reported as corrupted.
                            angle = Integer.parseInt(sentences[1]);

                            // Parsed only as a check: a malformed field 3 throws and drops the
                            // line.
                            Double.parseDouble(sentences[3]);

                            // Only reference T is used; R and any other value leave the state
                            // unchanged.
                            if (sentences[2].equals("R")) {
                                break;
                            }

                            if (!sentences[2].equals("T")) {
                                break;
                            }

                            heading = angle;

                            point.trueWindAngle = angle;

                            track.autoHistograms = true;

                            break;
                        }
                        default:
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("NMEA corrupted at line :" + lineno + ". Line ignored, Please correct it");
                    }
                }
            } catch (IOException e) {
                System.out.println("probleme lors de la lecture du fichier" + e);
            }
        }

        // An input that added no point fires nothing.
        if (track.getPointCount() > 0)
        fireTrackChanged(track);
    }

    /**
     * Splits the text after the first '$' on commas into sentences[0..]. An empty field becomes
     * "", but a trailing empty field after the last comma is not stored. A line with no comma
     * returns 0 without touching the array.
     */
    private static int splitSentence(String ligne, String[] sentences) {
        String trame, restant;
        int i, index1, compteur;

        i = ligne.indexOf("$");

        if (i < 0) {
            return 0;
        }

        trame = ligne.substring(i + 1);

        if ((index1 = trame.indexOf(",")) < 0) {
            return 0;
        }

        compteur = 0;

        sentences[compteur++] = trame.substring(0, index1);

        restant = trame.substring(index1 + 1);

        while (restant.length() > 0) {
            if ((index1 = restant.indexOf(",")) < 0) {
                sentences[compteur++] = restant;

                break;
            }

            try {
                sentences[compteur++] = (index1 == 0) ? "" : restant.substring(0, index1);
            } catch (Exception e) {
                e.printStackTrace();

                System.out.println("compteur=" + compteur + " i=" + index1 + " trame=" + restant);
            }

            restant = restant.substring(index1 + 1);
        }

        return 1;
    }

    private static double parseCoordinate(String s, String s1) {
        double x;
        int degrees;

        x = Double.parseDouble(s);

        // Converts ddmm.mmmm to decimal degrees: 4807.038 gives 48 degrees plus 7.038/60, about
        // 48.1173.
        degrees = (int) (x / 100.0);

        x = (degrees + (x - (100 * degrees)) / 60.0);

        // South and west become negative.
        if (s1.equals("S")) {
            x = -x;
        }

        if (s1.equals("W")) {
            x = -x;
        }

        return x;
    }

    /**
     * The first timed fix only records its time, so its point stays pending and is filled again by
     * the next fix. A fix at the same or an earlier time also leaves the pending point in place to
     * be overwritten.
     */
    private void flushIfNewTime(Date d) {
        if (lastTime == null) {
            lastTime = d;
        }

        if (d.getTime() - lastTime.getTime() > 0) {
            track.addPoint(point);

            point = new TrackPoint();

            lastTime = d;
        }
    }

    private void setPosition(double x, double y) {
        // x comes from the first coordinate pair (latitude in RMC and GLL), so translate receives
        // the coordinates in (y, x) order.
        point.translate(y, x);
        // A wind angle already set by MWV is kept; otherwise the last heading is used, which is -1
        // before any has arrived.
        if (point.trueWindAngle == -1) {
            point.trueWindAngle = heading;
        }
    }
}
