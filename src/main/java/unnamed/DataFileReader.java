package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Loader for binary track log files: a text header followed by
 * fixed-size fix records.
 */
public final class DataFileReader extends AbstractLoader {
    /**
     * Static, so it counts records across every reader instance.
     */
    private static int parsedCount = 0;

    /**
     * powersOfTwo[i] is 2^i for bits 0 to 31 and is used by bitAt.
     */
    private static final long[] powersOfTwo = new long[32];

    /*
     * Generate array of powers of two for bit tests
     */
    static {
        powersOfTwo[0] = 1;
        for (int i = 1; i < 32; ++i) {
            powersOfTwo[i] = (long)Math.pow(2, i);
        }
        bitMask(22,31);
        bitMask(17,21);
        bitMask(12,16);
        bitMask(6,11);
        bitMask(0,5);
    }

    /**
     * Create bit mask for making a number of bits in a word significant
     * a and b are encoded relative to LSB but we store them relative to MSB
     * @param a start of bitmask
     * @param b end of bitmask
     * @return bit mask object
     */
    private static BitMask bitMask(int a, int b) {
        // Example: bitMask(22, 31) gives BitMask(0, 9).
        return new BitMask(31 - b, 31 - a);
    }

    /**
     * Return the integer value of a bit in a long
     * @param _value  the long to test
     * @param _bit  index of bit to test (0 = least significant, 31 = most significant)
     * @return bit value
     */
    private static int bitAt(long _value, int _bit) {
        // Bit 31 also works: a sign-extended long keeps bit 31 set, and the masked result 2^31 is
        // positive.
        if ((_value & powersOfTwo[_bit]) > 0)
            return 1;

        return 0;
    }

    public final void loadFile(File _file) {
        try (InputStream in = new FileInputStream(_file)) {
            parseStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseStream(InputStream stream) {
        // Read file header and apply to track model
        Track track = new Track(MainWindow.getInactivityTimeout());
        try {
            readHeader(stream, track);

            // Go round reading fixes in a catch block
            //noinspection InfiniteLoopStatement
            while (true) {
                // The loop ends only through an IOException. A partial last record is dropped,
                // because it fails before addPoint.
                readRecord(stream, track);
            }
        } catch (IOException _ioe) {
            // End of stream: hand the track on
            if (track.getPointCount() > 0)
            fireTrackChanged(track);
        }
    }

    /**
     * Read one fix record from the stream and add it to the track.
     * @param stream stream to read from
     * @param track Track object for adding fixes to
     * @throws IOException
     */
    private void readRecord(InputStream stream, Track track) throws IOException {
        double serviceHdop, sdop, vsdop;

        // Each record is 32 bytes read in this order; changing one read size shifts every field
        // after it. DOP bytes are in fifths, so 7 means 1.4.
        serviceHdop = readUnsignedByte(stream) / 5d;
        readUnsignedByte(stream);

        long timeOffset = passThrough(readShort(stream));

        long time = readInt(stream);
        // The top ten bits count months since 2000, e.g. 290 gives year 2024.
        int zeroMonth = (int)extractBits(time, 22, 31);
        int year = 2000 + zeroMonth / 12;
        int month = zeroMonth % 12;
        int day = (int)extractBits(time, 17, 21);
        int hour = (int)extractBits(time, 12, 16);
        int minutes = (int)extractBits(time, 6, 11);
        int seconds = (int)extractBits(time, 0, 5);

        long inView = readInt(stream);

        int usedCount = 0;
        for (int i = 0; i < 32; i++) {
            int j;
            if ((j = bitAt(inView, i)) == 1)
                usedCount++;
        }

        // Degrees times 10^7, e.g. 515000000 gives 51.5.
        double lat = passThrough(readInt(stream)) / 1E7;
        double lon = passThrough(readInt(stream)) / 1E7;
        double alt = readInt(stream) / 100d;
        // readShort is unsigned, so speed and bearing range from 0 to 655.35.
        double speed = readShort(stream) / 100d;
        double bearing = readShort(stream) / 100d;
        readShort(stream);

        sdop = readUnsignedByte(stream) / 5.0d;
        vsdop = readUnsignedByte(stream) / 5.0d;

        Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minutes, seconds);
        parsedCount++;
        // The seconds field is removed and timeOffset is added in its place. Seconds 30 with an
        // offset of 30250 ends 250 ms past the packed minute and second.
        Date ts = new Date(cal.getTimeInMillis() + timeOffset - seconds * 1000);

        TrackPoint point = new TrackPoint(lon, lat, alt, ts);
        point.speed = speed;
        point.satellites = usedCount;
        point.satsInView = inView;
        point.hdop = serviceHdop;
        point.course = bearing;
        // The factor is knots per metre per second.
        point.sdop = sdop * 1.9438444924406046;
        point.vsdop = vsdop * 1.9438444924406046;

        track.addPoint(point);
    }

    /**
     * Returns its argument unchanged.
     * @param _id input value
     * @return value unchanged
     */
    private static long passThrough(long _id) {
        return _id;
    }

    /**
     * Extract a number of bits from a long integer
     * @param _value integer value to extract from
     * @param _start index of first bit, 0 = least significant bit
     * @param _end index of last bit
     * @return value represented by extracted bits
     */
    private static long extractBits(long _value, int _start, int _end) {
        long value = 0;

        // Bits above _end are never read by the loop, so sign extension cannot reach the result.
        // Example: extractBits(0b1011000000, 6, 9) is 11.
        long temp = _value >> _start;

        int j = 1;
        for (int i = _start; i <= _end; ++i) {
            value += (temp & 1L) * j;
            j *= 2;
            temp = temp >> 1;
        }
        return value;
    }

    /**
     * Read an unsigned byte from the stream
     * @param stream data source
     * @return next byte, or exception
     * @throws IOException
     */
    private static int readUnsignedByte(InputStream stream) throws IOException {
        int c;
        if ((c = stream.read()) == -1)
            throw new IOException();
        return c;
    }

    /**
     * Read a 16-bit unsigned integer from the stream
     * @param stream data source
     * @return next two bytes, little-endian
     * @throws IOException
     */
    private static int readShort(InputStream stream) throws IOException {
        byte[] b = new byte[2];
        // DataInputStream adds no buffering, so no bytes are read ahead from the shared stream.
        new DataInputStream(stream).readFully(b);
        byte[] n = new byte[4];
        // The two bytes sit in the low half of a big-endian int, giving 0 to 65535 and never a
        // negative value.
        n[0] = 0; n[1] = 0; n[2] = b[1]; n[3] = b[0];

        return ByteBuffer.wrap(n).getInt();
    }

    /**
     * Read a 32-bit signed integer from the stream
     * @param stream data source
     * @return next four bytes, little-endian
     * @throws IOException
     */
    private static long readInt(InputStream stream) throws IOException {
        byte[] b = new byte[4];
        new DataInputStream(stream).readFully(b);
        byte[] n = new byte[4];
        // Reverses byte order. getInt is signed, so the result lies between -2^31 and 2^31-1.
        n[0] = b[3]; n[1] = b[2]; n[2] = b[1]; n[3] = b[0];

        return ByteBuffer.wrap(n).getInt();
    }

    /**
     * Read the 64 character file header, taking the track name and description from it.
     * @param stream  source positioned at the header
     * @param track  Track being formed
     * @throws java.io.IOException
     */
    private static void readHeader(InputStream stream, Track track) throws IOException {
        String buffer = "";
        for (int i = 0; i < 64; ++i) {
            buffer += (char)stream.read();
        }
        String shortBuffer;
        int firstCommaAt;
        // The first 7 characters are skipped. The name runs to the first comma, or 14 characters
        // if there is none.
        shortBuffer = buffer.substring(7);
        firstCommaAt = shortBuffer.indexOf(',');
        if (firstCommaAt < 0) {
            firstCommaAt = 14;
        }
        track.setName(shortBuffer.substring(0, firstCommaAt));

        /* Skip the next comma-separated fields; the description runs up to
           and including the closing parenthesis. */
        shortBuffer = shortBuffer.substring(shortBuffer.indexOf(',') + 1);
        firstCommaAt = shortBuffer.indexOf(',') + 1;
        shortBuffer = shortBuffer.substring(firstCommaAt);
        firstCommaAt = shortBuffer.indexOf(',') + 1;
        shortBuffer = shortBuffer.substring(firstCommaAt);
        firstCommaAt = shortBuffer.indexOf(')');
        if (firstCommaAt < 0) {
            firstCommaAt = shortBuffer.length() - 1;
        }
        // The +1 keeps the closing parenthesis; without one, the whole remainder is taken.
        track.description = shortBuffer.substring(0, firstCommaAt + 1);
    }

    public final void loadUrl(URL _url) {
        try (InputStream in = _url.openStream()) {
            parseStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onFileChosen(File _file) {
        loadFile(_file);
    }

    public final void load(URL _url) {
        loadUrl(_url);
    }
}
