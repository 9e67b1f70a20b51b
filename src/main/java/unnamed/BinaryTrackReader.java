/*
 * Decodes a binary record stream from a file into one Track and hands it to fireTrackChanged when
 * it holds at least one point. parse runs a byte-level state machine that finds each record
 * header, reads a record id and a 16-bit length, and passes ids 2, 18 and 33 to their readers
 * while skipping other payloads by length. An id 2 record builds currentPoint, an id 18 record
 * sets its speed and course, and an id 33 record stamps it with a calendar date and adds it when
 * the time fields match. The header state is a field, so it carries over between calls.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class BinaryTrackReader
        extends AbstractLoader {
        private static final long POWERS_OF_TWO[];
        /**
         * Point built from the latest id 2 record; null when none is pending or the last one was
         * discarded.
         */
        public TrackPoint currentPoint = null;
        /**
         * Header progress: 0 waits for the first sync byte, 1 and 2 follow each matched byte, 3
         * reads the record id.
         */
        private int state = 0;
        /**
         * Time field of the latest id 33 record, compared with lastTime to pair the date with a
         * point.
         */
        private long timeOffset;
        private Date baseDate;
        /**
         * Time field of the latest id 2 record.
         */
        private long lastTime;

        public final void read(File file) {
            // The stream is closed by try-with-resources; an error opening the file is printed,
            // while errors during reading are handled inside parse.
            try (InputStream in = new FileInputStream(file)) {
                parse(in);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }

        public final void onFileChosen(File file) {
            read(file);
        }

        // Scans for the 0xB5 0x62 0x01 sync sequence, then dispatches on the record id.
        private void parse(InputStream inputstream) {
            int value = 0;
            int j = 0;
            Track track2 = new Track(MainWindow.getInactivityTimeout());
            try {
                while (value != -1) {
                    value = inputstream.read();
                    switch (state) {
                        case 0:
                            if (value == 181) {
                                state = 1;
                            }
                            break;
                        case 1:
                            if (value == 98) {
                                state = 2;
                            } else {
                                state = 0;
                            }
                            break;
                        case 2:
                            if (value == 1) {
                                state = 3;
                            } else {
                                state = 0;
                            }
                            break;
                        case 3:
                            int i = value;
                            // Payload length, used here only to skip ids without a reader; the
                            // three readers consume fixed sizes of 28, 36 and 20 bytes.
                            int k = readShort(inputstream);
                            switch (i) {
                                case 2:
                                    readPointRecord(inputstream);
                                    break;
                                case 18:
                                    readStatRecord(inputstream);
                                    break;
                                case 33:
                                    readDateRecord(inputstream, track2);
                                    break;
                                default:
                                    skip(inputstream, k);
                                    break;
                            }
                            // After the payload two more bytes are skipped and matching restarts
                            // with the next sync byte.
                            state = 0;
                            skip(inputstream, 2);
                            break;
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            // Points are added only in readDateRecord, so a stream without matching id 33 records
            // yields nothing to announce.
            if (track2.getPointCount() > 0)
            fireTrackChanged(track2);
        }

        private void readDateRecord(InputStream inputstream, Track track2)
                throws IOException {
            // The 20-byte payload holds the time field, 4 skipped bytes, a signed nanosecond
            // fraction, a 2-byte year, then month, day, hour, minute, second and a final byte.
            timeOffset = readInt(inputstream);
            skip(inputstream, 4);
            long nanos = readInt(inputstream);

            int year = readShort(inputstream);
            int month = readByte(inputstream);
            int day = readByte(inputstream);

            int hour = readByte(inputstream);
            int minute = readByte(inputstream);
            int second = readByte(inputstream);
            readByte(inputstream); // validity flags, the last byte of the record

            // UTC date and time of the epoch; timeOffset is its GPS time of week, which only matches it to its position
            Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
            // month - 1 is needed because GregorianCalendar counts months from 0; nanos 250000000
            // adds 250 ms, and a negative value moves the date back.
            baseDate = new Date(calendar.getTimeInMillis() + Math.round(nanos / 1E6D));

            // The point is added only when the pending id 2 record had the same time field, so a
            // date record without a matching point adds nothing.
            if (lastTime == timeOffset && currentPoint != null) {
                currentPoint.setTime(baseDate);
                track2.addPoint(currentPoint);
            }
        }

        private void readStatRecord(InputStream inputstream)
                throws IOException {
            // The 36-byte payload has 20 skipped bytes, two signed values scaled down and 8
            // skipped bytes: 250 gives speed 2.5 and 9000000 gives course 90.0.
            skip(inputstream, 20);
            double d = readInt(inputstream) / 100D;
            double d1 = readInt(inputstream) / 100000D;
            skip(inputstream, 8);
            // Without a pending point the values are read and dropped.
            if (currentPoint != null) {
                currentPoint.speed = d;
                currentPoint.course = d1;
            }
        }

        private void readPointRecord(InputStream inputstream)
                throws IOException {
            lastTime = readInt(inputstream);
            // The 28-byte payload has the time field, two values scaled by 1e-7 (123456789 becomes
            // 12.3456789), one value read and dropped, a fourth divided by 1000, then 8 skipped
            // bytes.
            double d = readInt(inputstream) / 1E7D;
            double d2 = readInt(inputstream) / 1E7D;
            readInt(inputstream);
            double d4 = 0.0;
            double d5 = readInt(inputstream) / 1000D;
            skip(inputstream, 8);
            // Until a date record matches, the point's time is the raw time field taken as
            // milliseconds since the epoch.
            currentPoint = new TrackPoint(d, d2, d5, new Date(lastTime));
            // If a date record with this time field came first, its date applies at once.
            if (lastTime == timeOffset) {
                currentPoint.setTime(baseDate);
            }
            // A first coordinate of exactly 0.0 discards the point, so later records for it find
            // no currentPoint.
            if (d == 0.0) {
                currentPoint = null;
            }
        }

        private static void skip(InputStream inputstream, int i)
                throws IOException {
            // Consumes the bytes by reading them into a throwaway buffer.
            byte abyte0[] = new byte[i];
            inputstream.read(abyte0);
        }

        private static int readByte(InputStream inputstream)
                throws IOException {
            // Returns 0 to 255, or -1 at end of stream.
            return inputstream.read();
        }

        // Reads a little-endian unsigned 16-bit value.
        private static int readShort(InputStream inputstream)
                throws IOException {
            byte abyte0[] = new byte[2];
            inputstream.read(abyte0);
            // Two leading zero bytes make getInt yield the value unsigned; bytes 0x10 0x01 become
            // 0x0110, which is 272.
            byte abyte1[] = new byte[4];
            abyte1[0] = 0;
            abyte1[1] = 0;
            abyte1[2] = abyte0[1];
            abyte1[3] = abyte0[0];
            return ByteBuffer.wrap(abyte1).getInt();
        }

        // Reads a little-endian signed 32-bit value.
        private static long readInt(InputStream inputstream)
                throws IOException {
            byte abyte0[] = new byte[4];
            byte abyte1[] = new byte[4];
            inputstream.read(abyte1);
            // Reverses the byte order for the big-endian ByteBuffer; getInt keeps the sign before
            // widening, so bytes FF FF FF FF give -1.
            abyte0[0] = abyte1[3];
            abyte0[1] = abyte1[2];
            abyte0[2] = abyte1[1];
            abyte0[3] = abyte1[0];
            return ByteBuffer.wrap(abyte0).getInt();
        }

        static {
            // Entry 0 is 0 and entry i is 2 to the power i-1, so entry 5 holds 16; the largest,
            // entry 31, is 2^30 and fits the int cast.
            POWERS_OF_TWO = new long[32];
            POWERS_OF_TWO[0] = 0L;
            for (int i = 1; i < 32; i++) {
                POWERS_OF_TWO[i] = (int) Math.pow(2D, i - 1);
            }
        }
    }
