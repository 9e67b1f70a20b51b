/*
 * Reads .maps overlay definitions and an image file into ImageOverlay items, and adds them to the
 * overlays model. Each definition entry is a header line that holds either an image path or url=,
 * an optional %transparency line, and eight numbers: three image coordinates plus a second image
 * point, then two latitude/longitude pairs. onFileChosen, load and loadRelative all lead to
 * loadFromFile or loadFromUrl, which share the same parsing steps. loadImageOverlay does not parse
 * a file; it pins an image to the current bounds model instead.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

public final class MapOverlayLoader implements FileOpenListener {
  private TrackModel  overlays;
  private TrackModel   bounds;

  public MapOverlayLoader(TrackModel overlays, TrackModel bounds) {
    this.overlays = overlays;
    this.bounds = bounds;
  }

  /** A chosen .maps file is read. */
  public final void onFileChosen(File file) {
    loadFromFile(file);
  }

  /** The applet reads a .maps file from its server. */
  public final void load(URL mapDefinition) {
    loadFromUrl(mapDefinition);
  }

  public final void loadImageOverlay(File f) {
    if (f == null) {
      return;
    }
    // The icon's size drives the two pixel control points below.
    ImageIcon icon = new ImageIcon(f.getAbsolutePath());
    int imgHeight = icon.getIconHeight();
    int imgWidth = icon.getIconWidth();
    // The overlay is stretched across the whole longitude range of bounds at the mid-latitude.
    double minLon = bounds.minX, maxLon = bounds.maxX, minLat = bounds.minY, maxLat = bounds.maxY;
    System.out.println("minlon=" + bounds.minX + " maxLon=" + bounds.maxX + " minLat=" + bounds.minY
        + " maxLat=" + bounds.maxY);

    // Control points sit at 10% and 90% of the width at mid-height, with full opacity 100. A
    // 1000x600 image maps (100,300) to (minLon, midLat) and (900,300) to (maxLon, midLat).
    this.overlays.addItem(new ImageOverlay(f, icon, (double) imgWidth / 10, (double) imgHeight / 2, (double) imgWidth * 9
        / 10, (double) imgHeight / 2, new GeoPoint(minLon, (minLat + maxLat) / 2, 0), new GeoPoint(maxLon, (minLat + maxLat) / 2, 0), 100));
  }

  /**
   * Resolves path against context, so "maps/a.maps" next to an applet URL is found on the same
   * server; a malformed URL is printed and nothing is loaded.
   */
  public final void loadRelative(URL context, String path) {
    URL url2;
    try {
      url2 = new URL(context, path);
      loadFromUrl(url2);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

  }

  // entry: image path or url=..., optional %transparency line, then eight numeric lines
  public final void loadFromUrl(URL mapDefinition) {
    // Reads entries until end of stream; try-with-resources closes the reader even when parsing
    // throws.
    try (BufferedReader f = new BufferedReader(new InputStreamReader(mapDefinition.openStream()))) {

      String current;
      while ((current = f.readLine()) != null) {
        String url = null;
        // Blank lines are skipped before any entry line count starts, so they may appear only
        // between entries.
        if (current.trim().length() == 0) continue; // blank lines between entries

        // A header starting with // turns off an entry: the else branch reads and discards the
        // next eight lines, the length of an entry without a % line.
        if (!current.startsWith("//")) {

          // The prefix match ignores case, so URL= also works; clearing current later sends the
          // entry to the absolute-URL branch.
          if (current.regionMatches(true, 0, "url=", 0, 4)) {
            url = current.substring(4, current.length());
            current = null;
          }

          // This line is either %transparency or the first number of the entry.
          String line = f.readLine();
          int transparency;
          if (line.substring(0, 1).equals("%")) {
            // A line "%60" gives transparency 60; when the line is absent, 100 is used.
            transparency = Integer.parseInt(line.substring(1, line.length()));
            line = f.readLine();
            System.out.println("transparency=" + transparency);
          } else {
            transparency = 100;
          }

          // These seven lines plus line give the eight numbers, in the order x1, y1, x2, y2, lat1,
          // lon1, lat2, lon2.
          String l1 = f.readLine(), l2 = f.readLine(), l3 = f.readLine(), l4 = f.readLine(), l5 = f.readLine(), l6 = f
              .readLine(), l7 = f.readLine();

          double y1 = Double.parseDouble(l1);
          double x2 = Double.parseDouble(l2);
          double y2 = Double.parseDouble(l3);
          double lat1 = Double.parseDouble(l4);
          double lon1 = Double.parseDouble(l5);
          double lat2 = Double.parseDouble(l6);
          double lon2 = Double.parseDouble(l7);

          // A plain path is resolved against the .maps URL itself, so images are looked up next to
          // the definition file.
          if (current != null) {
            this.overlays.addItem(new ImageOverlay(new URL(mapDefinition, current), Double.parseDouble(line), y1, x2, y2,
                new GeoPoint(lon1, lat1, 0), new GeoPoint(lon2, lat2, 0), transparency));
          } else if (url != null) {
            this.overlays.addItem(new ImageOverlay(new URL(url), Double.parseDouble(line), y1, x2, y2, new GeoPoint(lon1,
                lat1, 0), new GeoPoint(lon2, lat2, 0), transparency));
          }

        } else {
          // comment
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
        }
      }

    } catch (IOException e) {
      // Entries added before the failure stay in overlays; the rest of the stream is dropped.
      e.printStackTrace();
    }
  }

  /**
   * Works like loadFromUrl, but plain image paths are taken relative to the folder that holds the
   * .maps file.
   */
  public final void loadFromFile(File mapDefinition) {
    String sCurrentLine;
    String slash = mapDefinition.getParent();
    // Backslashes are turned into forward slashes so the prefix joins with entry paths in one
    // style.
    slash = slash.replace('\\', '/');
    // The trailing slash lets "img.png" become "dir/img.png" when joined below.
    if (slash.length() > 0) {
      slash += "/";
    }

    try (BufferedReader f = new BufferedReader(new FileReader(mapDefinition))) {

      while ((sCurrentLine = f.readLine()) != null) {
        String url = null;
        if (sCurrentLine.trim().length() == 0) continue; // blank lines between entries

        if (!sCurrentLine.startsWith("//")) {

          // The header is treated as an absolute URL even for a local file; sCurrentLine becomes
          // null to pick that branch.
          if (sCurrentLine.regionMatches(true, 0, "url=", 0, 4)) {
            url = sCurrentLine.substring(4, sCurrentLine.length());
            sCurrentLine = null;
          }

          String s1 = f.readLine();
          int transparency;
          // "%60" sets transparency 60, and the entry's first number then moves to the next line.
          if (s1.substring(0, 1).equals("%")) {
            transparency = Integer.parseInt(s1.substring(1, s1.length()));
            s1 = f.readLine();
          } else {
            transparency = 100;
          }

          // Together with s1 these give x1, y1, x2, y2, lat1, lon1, lat2, lon2; GeoPoint receives
          // longitude first.
          String s2 = f.readLine(), s3 = f.readLine(), s4 = f.readLine(), s5 = f.readLine(), s6 = f.readLine(), s7 = f
              .readLine(), s8 = f.readLine();

          double y1 = Double.parseDouble(s2);
          double x2 = Double.parseDouble(s3);
          double y2 = Double.parseDouble(s4);
          double lat1 = Double.parseDouble(s5);
          double lon1 = Double.parseDouble(s6);
          double lat2 = Double.parseDouble(s7);
          double lon2 = Double.parseDouble(s8);

          // The image file is built from the folder prefix plus the header text.
          if (sCurrentLine != null) {
            this.overlays.addItem(new ImageOverlay(new File(slash + sCurrentLine), Double.parseDouble(s1), y1, x2, y2,
                new GeoPoint(lon1, lat1, 0), new GeoPoint(lon2, lat2, 0), transparency));
          } else if (url != null) {
            this.overlays.addItem(new ImageOverlay(new URL(url), Double.parseDouble(s1), y1, x2, y2, new GeoPoint(lon1,
                lat1, 0), new GeoPoint(lon2, lat2, 0), transparency));
          }

        } else {
          // comment
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
          f.readLine();
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
