/*
 * Records one speed run over a track's index range with its speed, distance, duration and a set of
 * initial speed values. Runs sort by speed and can emit their start and end positions as XML.
 */
package unnamed;

public final class SpeedRun implements Comparable
{
   private Track track;
   public int startIndex;
   public int endIndex;

   private int runNumber;
   public double distance;
   public double durationMs;
   public double[] initialSpeeds;
   public double speed;
   public int method;

   public SpeedRun(final Track track, final int startIndex, final int endIndex, final double speed, final double distance, final double[] initialSpeeds, final double durationMs, final int runNumber, final int method)
   {
      super();

      this.track = track;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.speed = speed;
      this.distance = distance;
      this.initialSpeeds = initialSpeeds;
      this.method = method;


      // Each initialSpeeds entry is divided in place by the duration in seconds, which also
      // changes the caller's array. For example, 12.0 with durationMs 4000 becomes 3.0. A duration
      // of zero or less leaves the values as given.
      if (durationMs > 0)
         for (int i = 0; i < initialSpeeds.length; i++)
         {
            this.initialSpeeds[i] = this.initialSpeeds[i] / (durationMs / 1000);
         }

      this.durationMs = durationMs;

      this.runNumber = runNumber;
   }

   public final String getInitialPosXml()
   {
      return new StringBuffer().append("<initialPos>").append(track.getPoint(startIndex).toXml()).append("</initialPos>").toString();
   }

   public final String getFinalPosXml()
   {
      return new StringBuffer().append("<finalPos>").append(track.getPoint(endIndex).toXml()).append("</finalPos>").toString();
   }

   /**
    * Orders runs by speed, ascending. Passing an object that is not a SpeedRun throws
    * ClassCastException.
    */
   public final int compareTo(final Object o1)
   {
      double otherSpeed;

      otherSpeed = ((SpeedRun) o1).speed;

      if (speed > otherSpeed)
         return 1;
      else if (speed == otherSpeed)
         return 0;
      else
         return -1;
   }

   public final String toString()
   {
      String result;

      // Duration is shown in seconds. Each initial speed is then appended after a percent sign,
      // and the array length is also printed to standard output.
      result = new StringBuffer().append("[").append(startIndex).append(",").append(endIndex).append("]     run n\u00b0" ).append(runNumber ).append("   Speed=").append(speed ).append(" (" ).append(distance ).append(" meters in " ).append(durationMs / 1000 ).append(" s.)").toString();

      System.out.println(new StringBuffer().append("initialSpeeds.length=").append(initialSpeeds.length).toString());
      for (int i = 0; i < initialSpeeds.length; i++)
         result = new StringBuffer().append(result).append("  % ").append(initialSpeeds[i]).toString();

      return result;
   }
}
