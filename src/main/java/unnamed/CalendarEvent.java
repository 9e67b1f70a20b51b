/*
 * Holds one calendar event's state code, start date, name, description, colour, priority, rank and
 * category. State codes 0, 1 and 2 read as pending, active and closed, and the label simply joins
 * name and description.
 */
package unnamed;

import java.awt.Color;
import java.util.Date;

public final class CalendarEvent
{
   private int state;
   public int priority;
   public int rank;
   public Date startDate;

   private String name;
   private String description;
   public Color color;
   public Track category;

   public CalendarEvent(int s, Date d, Date e, String n, String desc,
         Color nc)
   {
      // Defaults priority and rank to 0 and category to null.
      this(s, d, e, n, desc, nc, 0, 0, null);
   }

   public CalendarEvent(int s, Date d, Date e, String n, String desc,
         Color nc, int p, int r, Track ns)
   {
      state = s;
      startDate = d;
      name = n;
      description = desc;
      color = nc;
      priority = p;
      rank = r;
      category = ns;
   }

   public final boolean isPending()
   {
      if (state == 0) return true;
      return false;
   }

   public final boolean isClosed()
   {
      if (state == 2) return true;
      return false;
   }

   public final boolean isActive()
   {
      if (state == 1) return true;
      return false;
   }

   public final String getLabel()
   {
      // Joins with no separator, so a null name or description shows up as the text null.
      return new StringBuffer().append(name).append(description).toString();
   }

   public final String toString()
   {
      return getLabel();
   }
}
