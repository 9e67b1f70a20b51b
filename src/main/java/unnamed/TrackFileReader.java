/*
 * Reads a line-based track file into a Track, appending to the points already there. Each
 * non-empty line is either a header giving the format version or a '#'-separated record. A
 * record's first field selects a name, a colour, an absolute fix, or a fix given as integer deltas
 * from the previous one. Absolute fixes set the running coordinates and time that delta fixes add
 * to; before any absolute fix, those start at zero. After reading, the track is recalculated and a
 * change is fired for the added range.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;

public final class TrackFileReader
{

    public Track track;

    public String name;

    public long lastTimestamp = -1l;

    public int version;

    /**
     * Set by the first fix this reader ever adds, and never cleared across calls to readTrack.
     */
    private boolean started = false;

    /**
     * lastAlt, lastLon and lastLat hold the previous fix scaled by 10,000,000, and lastTime holds
     * its time; delta fixes add to these.
     */
    private long lastAlt;

    private long lastLon;

    private long lastLat;

    private long lastTime;

    
    public TrackFileReader(String name)
    {
        this.name = name;
        track = new Track(MainWindow.getInactivityTimeout());
       
        this.version = -1;
    }
    
    public final String getTrackName()
    {
        return this.track.name;
    }
    
    
    public final boolean readTrack(BufferedReader br)
    {
        if (br == null)
        {
            return false;
        }

        String S;
        String[] parts;

        // True only if this call added the reader's first fix, so a later call on the same reader
        // returns false even when it adds points.
        boolean startAt = false;
        long time;
        Date d;
        int firstIndex;
        firstIndex = this.track.getPointCount();
        TrackPoint w;

        try
        {

            while ((S = br.readLine()) != null)
            {
                try
                {
                    if (S.length() == 0)
                    {
                        continue;
                    }
                    time = 0;
                    // Any line containing "header" is read as header=N, and N becomes the version.
                    if (S.indexOf("header") >= 0)
                    {
                        this.version = Integer.parseInt(S.split("=")[1]);
                        continue;
                    }

                    // Layout is type#a#b#c#time with an optional #speed. Types other than 0 to 3
                    // match no case and are ignored.
                    parts = S.split("#");
                    switch (Integer.parseInt(parts[0]))
                    {
                    case 0: // name
                        this.track.setName(parts[1]
                                );
                        break;

                    case 1: // color

                        this.track.setColor(new Color(Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]),
                                Integer.parseInt(parts[3])));
                        break;

                    case 2: // absolute fix
                        time = Long.parseLong(parts[4]);

                        this.lastTimestamp = time;

                        d = new Date(time);

                        w = new TrackPoint(Double.parseDouble(parts[1]),
                                Double.parseDouble(parts[2]),
                                Double.parseDouble(parts[3]), // alt
                                d);

                        // speed is optional
                        if (parts.length >= 6)
                        {
                            w.speed = Double.parseDouble(parts[5]);
                        } else
                        {
                            w.speed = 0d;
                        }
                        // Latitude 45.5 is stored as 455000000, for example. The int cast holds,
                        // since 180 × 10,000,000 is below the int maximum.
                        this.lastLat = (int) (Double.parseDouble(parts[1]) * 10000000);
                        this.lastLon = (int) (Double.parseDouble(parts[2]) * 10000000);
                        this.lastAlt = (long) (Double.parseDouble(parts[3]) * 10000000);
                        this.lastTime = time;

                        this.track.addPoint(w, false);

                        if (!started)
                        {
                            started = true;
                            startAt = true;
                        }

                        break;

                    case 3: // delta fix

                        // Time and coordinates are offsets from the previous fix; a latitude delta
                        // of 100 after 455000000 gives 45.50001.
                        time = Long.parseLong(parts[4]) + this.lastTime;
                        this.lastTime = time;
                        this.lastTimestamp = time;

                        d = new Date(time);
                        this.lastLat += Integer.parseInt(parts[1]);
                        this.lastLon += Integer.parseInt(parts[2]);
                        this.lastAlt += Long.parseLong(parts[3]);

                        w = new TrackPoint(lastLat / 10000000d, lastLon / 10000000d,
                                lastAlt / 10000000d, d);

                        // speed is optional
                        if (parts.length >= 6)
                        {
                            w.speed = Double.parseDouble(parts[5]);
                        } else
                        {
                            w.speed = 0d;
                        }
                        this.track.addPoint(w, false);
                        if (!started)
                        {
                            started = true;
                            startAt = true;
                        }
                        break;

                    }

                } catch (Exception e)
                {
                    // A malformed line is printed and skipped, and reading continues with the next
                    // line.
                    System.out.println("TreatLine=" + e + " S=" + S);
                }
            }
        } catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        if (started)
        {
            // Recalculation starts at the point before the first one this call added, which is -1
            // when the track was empty.
            this.track.recalculateFrom(firstIndex - 1);
            this.track.headingHistogram.refresh();
            int imax;
            // A change is fired only when at least one point lies at or after firstIndex.
            if ((imax=this.track.getSize()-1) >= firstIndex)
            {
                this.track.fireChanged(firstIndex,imax);
            }
            this.track.refreshViews();
        }
        return startAt;
    }


}
