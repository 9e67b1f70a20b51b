/*
 * Reads a course description through SAX callbacks into the track model. Start tags of door, buoy,
 * proximityPoint and escapeZone reset the scratch fields and read their attributes, and nested
 * position tags fill the position array. The item's end tag builds the mark, adds it to the model
 * and records it by name, which later step tags use to build the ordered course entries.
 */
package unnamed;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ScenarioXmlHandler extends DefaultHandler {
  private TrackModel scenario;
  private HashMap elementsByName;
  private Stack elementStack;

  /**
   * Entries are cleared before parsing, so the parsed steps replace any earlier course entries.
   */
  public ScenarioXmlHandler(TrackModel scenario) {
    this.scenario=scenario;
    elementsByName = new HashMap();
    elementStack = new Stack();
    this.reset();
    this.scenario.courseState.clearEntries();
  }

  /**
   * Holds at most two points per item, because only reset at an item's start tag zeroes the
   * counter. A door uses both points, and the other kinds use the first.
   */
  private GeoPoint positions[] = new GeoPoint[2];
  private int positionCount = 0;
  private double radius;
  private int tolerance = 0;
  private String name;
  private String type;
  /**
   * -1 means no mark-point index. It stays -1 when the attribute is missing or empty.
   */
  private int startMp = -1;
  private int finishMp = -1;
  private String text;


  private void reset() {
    positions[0] = null;
    positions[1] = null;
    positionCount = 0;
    name = "";
    type = "";
    radius = 0d;
    startMp = -1;
    finishMp = -1;
  }


  public void startElement(
    String namespaceURI,
    String sName, // simple name
    String qName, // qualified name
    Attributes attrs)
  {
    elementStack.push(qName);

    // Text is cleared on each start tag and built up in characters, since a parser may deliver an
    // element's text in several chunks. End tags read it for leaf elements such as wind or
    // startTime.
    text = "";
    if (qName.equalsIgnoreCase("door")
      || qName.equalsIgnoreCase("buoy")
      || qName.equalsIgnoreCase("proximityPoint")
      || qName.equalsIgnoreCase("escapeZone")) {
      reset(); //clean up
      name = attrs.getValue("name");

      if (qName.equalsIgnoreCase("buoy")) {
        type = attrs.getValue("type");
      }
      if (qName.equalsIgnoreCase("proximityPoint")) {
        radius = Double.parseDouble(attrs.getValue("radius"));
      }
      if (qName.equalsIgnoreCase("escapeZone")) {
        radius = Double.parseDouble(attrs.getValue("radius"));
      }
      if (qName.equalsIgnoreCase("buoy") || qName.equalsIgnoreCase("proximityPoint")
        || qName.equalsIgnoreCase("escapeZone")) {
        String mpstring = attrs.getValue("mp");
        if (mpstring != null && mpstring.length()>0) {
          startMp = Integer.parseInt(mpstring);
        }
      }

      // A door carries two indexes: mp1 goes to startMp and mp2 to finishMp.
      if (qName.equalsIgnoreCase("door")) {
        String mp1string = attrs.getValue("mp1");
        String mp2string = attrs.getValue("mp2");
        if (mp1string != null && mp1string.length()>0) {
          startMp = Integer.parseInt(mp1string);
        }
        if (mp2string != null && mp2string.length()>0) {
          finishMp = Integer.parseInt(mp2string);
        }
      }
    }
    if (qName.equalsIgnoreCase("position")) {
      positions[positionCount++] = new GeoPoint(
        Double.parseDouble(attrs.getValue("lon")),
        Double.parseDouble(attrs.getValue("lat")));
    }

    // A step finds its mark by name among items already closed, so it must follow that mark in the
    // document. An unknown name adds a null entry.
    if (qName.equalsIgnoreCase("step")) {
      name = attrs.getValue("name");
      Mark d = (Mark) elementsByName.get(name);
      scenario.courseState.addEntry(d);
    }

  }

  public void endElement(String namespaceURI, String sName, String qName) {
    elementStack.pop();

    // The wind value goes both to the course state, which is flagged dirty, and to the wind model
    // that the buoys share.
    if (qName.equalsIgnoreCase("wind")) {
      scenario.courseState.setWind(Double.parseDouble(text));
      scenario.courseState.dirty = true;
      scenario.windModel.setDirection(Double.parseDouble(text));
    }
    if (qName.equalsIgnoreCase("tolerance")) {
      tolerance = Integer.parseInt(text);
    }
    if (qName.equalsIgnoreCase("scheduled")) {
      // Only the exact lowercase text "yes" sets the flag; any other text clears it.
      scenario.courseState.setScheduled((text.equals("yes")) ? true : false);
    }
    if (qName.equalsIgnoreCase("startTime")) {
      scenario.courseState.setStartTime(Long.parseLong(text));
    }
    if (qName.equalsIgnoreCase("finishTime")) {
      scenario.courseState.setEndTime(Long.parseLong(text));
    }
    if (qName.equalsIgnoreCase("door")) {
      DoorLine d = new DoorLine(positions[0], positions[1]);
      d.pointIndexA = startMp;
      d.pointIndexB = finishMp;
      d.setName(name);

      scenario.addItem(d);
      elementsByName.put(name, d);
    }
    if (qName.equalsIgnoreCase("proximityPoint")) {
      ProximityPoint a = new ProximityPoint(positions[0], radius);
      a.pointIndexA = startMp;
      a.setName(name);

      scenario.addItem(a);
      elementsByName.put(name, a);
    }
    if (qName.equalsIgnoreCase("escapeZone")) {
      EscapeZone a = new EscapeZone(positions[0], radius);
      a.pointIndexA = startMp;
      a.setName(name);

      scenario.addItem(a);
      elementsByName.put(name, a);
    }
    if (qName.equalsIgnoreCase("buoy")) {
      Buoy b = null;
      // The type must be one of these four names, with case ignored.
      if (type.equalsIgnoreCase("upwind")) {
        b = new UpwindBuoy(positions[0], scenario.windModel);
      }
      if (type.equalsIgnoreCase("downwind")) {
        b = new DownwindBuoy(positions[0], scenario.windModel);
      }
      if (type.equalsIgnoreCase("port")) {
        b = new PortBuoy(positions[0], scenario.windModel);
      }
      if (type.equalsIgnoreCase("starboard")) {
        b = new StarboardBuoyMark(positions[0], scenario.windModel);
      }
      b.setName(name);
      b.pointIndexA = startMp;

      scenario.addItem(b);
      elementsByName.put(name, b);
    }

  }


  public void characters(char[] buf, int offset, int len) {
    String s = new String(buf, offset, len);
    text += s;
  }

  public void startDocument() {
  }

  /**
   * Tolerance is applied once at the end, wherever its element appeared, and it is 0 when the
   * element is absent.
   */
  public void endDocument() {
    scenario.courseState.setTolerance(tolerance);
  }


}
