package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Loader for SiRF binary track logs (.sbn): messages framed A0 A2, length (2 bytes,
 * big-endian), payload, checksum (2 bytes), B0 B3. The fixes are taken from
 * message 41, Geodetic Navigation Data.
 */
public final class SirfReader extends AbstractLoader {

    private static final int GEODETIC_NAVIGATION_DATA = 41;

    public final void onFileChosen(File file) {
        try {
            read(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void load(URL url) {
        try {
            read(url.openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read(InputStream in) throws IOException {
        InputStream stream = new BufferedInputStream(in);
        try {
            parse(stream);
        } finally {
            stream.close();
        }
    }

    // Scans for A0 A2, reads one message and checks its checksum and end sequence.
    private void parse(InputStream stream) throws IOException {
        Track track = new Track(MainWindow.getInactivityTimeout());
        int previous = -1;
        int value;
        while ((value = stream.read()) != -1) {
            if (previous != 0xA0 || value != 0xA2) {
                previous = value;
                continue;
            }
            previous = -1;
            int length = readUnsigned(stream, 2);
            if (length < 0 || length > 0x7FFF)
                continue;
            byte[] payload = new byte[length];
            if (readFully(stream, payload) < length)
                break;
            int checksum = readUnsigned(stream, 2);
            int end1 = stream.read();
            int end2 = stream.read();
            if (end1 != 0xB0 || end2 != 0xB3)
                continue;
            int sum = 0;
            for (int i = 0; i < length; i++)
                sum = (sum + (payload[i] & 0xFF)) & 0x7FFF;
            if (sum != checksum || length == 0)
                continue;
            if ((payload[0] & 0xFF) == GEODETIC_NAVIGATION_DATA && length >= 91) {
                TrackPoint point = readGeodeticNavigationData(payload);
                if (point != null)
                    track.addPoint(point);
            }
        }
        if (track.getPointCount() > 0)
            fireTrackChanged(track);
    }

    /**
     * Message 41: nav type at 3, UTC date and time at 11-18, satellite mask at 19,
     * latitude, longitude (1e-7 deg) at 23 and 27, altitude MSL (cm) at 35,
     * speed over ground (cm/s) at 40, course over ground (0.01 deg) at 42,
     * number of satellites at 88, HDOP (x5) at 89.
     */
    private static TrackPoint readGeodeticNavigationData(byte[] p) {
        int navType = (int) getUnsigned(p, 3, 2);
        if ((navType & 7) == 0)
            return null; // no fix
        int year = (int) getUnsigned(p, 11, 2);
        int month = (int) getUnsigned(p, 13, 1);
        int day = (int) getUnsigned(p, 14, 1);
        int hour = (int) getUnsigned(p, 15, 1);
        int minute = (int) getUnsigned(p, 16, 1);
        long millis = getUnsigned(p, 17, 2);
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
        Date time = new Date(calendar.getTimeInMillis() + millis);

        double lat = (int) getUnsigned(p, 23, 4) / 1E7D;
        double lon = (int) getUnsigned(p, 27, 4) / 1E7D;
        double altitude = (int) getUnsigned(p, 35, 4) / 100D;

        TrackPoint point = new TrackPoint(lon, lat, altitude, time);
        point.speed = getUnsigned(p, 40, 2) / 100D;
        point.course = getUnsigned(p, 42, 2) / 100D;
        point.satsInView = getUnsigned(p, 19, 4);
        point.satellites = (int) getUnsigned(p, 88, 1);
        point.hdop = getUnsigned(p, 89, 1) / 5D;
        return point;
    }

    // big-endian unsigned value of n bytes at offset
    private static long getUnsigned(byte[] p, int offset, int n) {
        long v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (p[offset + i] & 0xFF);
        return v;
    }

    private static int readUnsigned(InputStream stream, int n) throws IOException {
        int v = 0;
        for (int i = 0; i < n; i++) {
            int b = stream.read();
            if (b == -1)
                return -1;
            v = (v << 8) | b;
        }
        return v;
    }

    private static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = stream.read(buffer, total, buffer.length - total);
            if (n == -1)
                break;
            total += n;
        }
        return total;
    }
}
