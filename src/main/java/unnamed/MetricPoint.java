/*
 * Gives a GeoPoint metric x and y by scaling with fixed factors. onMoved refreshes them from the
 * point, and onChanged hands the values divided by the same factors to translate.
 */
package unnamed;

public final class MetricPoint extends Position
{
   public MetricPoint(final GeoPoint p)
   {
      super(p);
      x = p.x * 74211.3997947989;
      y = p.y * 111317.09969219835;
      elevation = p.elevation;
   }

// update cartesian coordinates
   public final void onMoved()
   {
      x = eventBus.x * 74211.3997947989;
      y = eventBus.y * 111317.09969219835;

      elevation = eventBus.elevation;
   }

   public final void onChanged()
   {
      eventBus.translate(x / 74211.3997947989, y / 111317.09969219835);
   }
}
