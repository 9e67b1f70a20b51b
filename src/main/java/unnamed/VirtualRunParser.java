/*
 * SAX handler that reads virtual run definitions. Start and finish points come from lon and lat
 * attributes, while child element text sets the name, width, schedule flag and times. Text is
 * gathered from each start tag and read at the matching end tag. Each closing virtualRun tag with
 * a non-zero width and both points adds a VirtualRunState to the track model.
 */
package unnamed;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class VirtualRunParser extends DefaultHandler
{
   private String text;

   // name
   private String runName;
   // start
   private GeoPoint startPoint;
   // finish
   private GeoPoint finishPoint;
   // width
   private double width;
   // scheduled
   private boolean scheduled;
   // startTime
   private long startTime;
   // finishTime
   private long finishTime;

   private TrackModel owner;
   private Stack tagStack;
   private VirtualRunState run;

   public VirtualRunParser(final TrackModel model)
   {
      // The schedule flag and times are set only here, not in resetDefaults, so one virtualRun's
      // values carry over to the next unless given again. A time of -1 marks it as unset.
      scheduled = false;
      startTime = -1;
      finishTime = -1;

      owner = model;
      tagStack = new Stack();
      resetDefaults();
   }

   private void resetDefaults()
   {
      runName = "VirtualRun";

      startPoint = null;
      finishPoint = null;
      width = 0.0;
   }

   public final void startElement(final String nameSpaceURI, final String localName, final String name, final Attributes attrs)
   {
      tagStack.push(name);
      // Resetting here means an end tag reads only the characters gathered since the latest start
      // tag.
      text = "";
      if (name.equalsIgnoreCase("virtualRun"))
      {
         resetDefaults();
      }
      if (name.equalsIgnoreCase("start"))
      {
         // A missing attribute or a malformed number makes parseDouble throw, which aborts the
         // parse.
         startPoint = new GeoPoint(Double.parseDouble(attrs.getValue("lon")), Double.parseDouble(attrs.getValue("lat")));
      }
      if (name.equalsIgnoreCase("finish"))
      {
         finishPoint = new GeoPoint(Double.parseDouble(attrs.getValue("lon")), Double.parseDouble(attrs.getValue("lat")));
      }
   }

   public final void endElement(final String nameSpaceURI, final String localName, final String name)
   {
      tagStack.pop();
      if (name.equalsIgnoreCase("scheduled"))
      {
         // Only the exact text yes sets true. Anything else, including surrounding whitespace,
         // gives false.
         scheduled = text.equals("yes");
      }
      if (name.equalsIgnoreCase("startTime"))
      {
         startTime = Long.parseLong(text);
      }
      if (name.equalsIgnoreCase("finishTime"))
      {
         finishTime = Long.parseLong(text);
      }
      if (name.equalsIgnoreCase("width"))
      {
         width = Double.parseDouble(text);
      }
      if (name.equalsIgnoreCase("name"))
      {
         runName = text;
      }
      if (name.equalsIgnoreCase("virtualRun"))
      {
         // An incomplete run is dropped without notice. Since resetDefaults sets width to 0, each
         // run needs its own width element.
         if (width == 0.0 || startPoint == null || finishPoint == null)
         {
            return;
         }
         
         run = new VirtualRunState(startPoint, finishPoint, width, runName);
         run.restrictToTime = scheduled;
         run.setStartMillis(startTime);
         run.setFinishMillis(finishTime);

         owner.addItem(run);
      }
   }

   public final void characters(final char[] ch, final int start, final int length)
   {
      // SAX may split an element's text across several calls, so the chunks are appended.
      text = text + new String(ch, start, length);
   }

   public final void startDocument()
   {
      return;
   }

   public final void endDocument()
   {
      return;
   }
}
