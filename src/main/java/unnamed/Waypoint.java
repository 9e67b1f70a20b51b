/*
 * A named geographic point that can write itself as one GPX wpt element, taking latitude from y
 * and longitude from x.
 */
package unnamed;

import java.io.PrintWriter;

public final class Waypoint extends GeoPoint implements NamedItem {
  public Waypoint(double lon, double lat, double ele, String name) {
    super(lon, lat, ele);
    this.name = name;
  }

  public Waypoint(GeoPoint point, String name) {
    this(point.x, point.y, point.elevation, name);
  }

  public final String getName() {
    return "waypoint";
  }
  
  public final void setName(String name) {
    this.name= name;
    // Changing the name fires a state change so listeners can refresh.
    fireStateChanged();
  }

  public final void writeGpx(PrintWriter output) {
    Object o= null;

    String line= "<wpt ";
    line += "lat=\"" + y + "\" ";
    line += "lon=\"" + x + "\">";
    line += "<ele>" + elevation + "</ele>";
    // Only the name is escaped; a null name ends up as the text null in the element.
    line += "<name>" + escapeXml(name) + "</name>";
    line += "</wpt>";
    output.println(line);
  }

  // Escapes XML markup characters so a name cannot break the GPX document
  private static String escapeXml(String text) {
    if (text == null)
      return null;

    // Ampersands must be replaced first, or the ampersands added by the later replacements would
    // be escaped again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public String name;
}
