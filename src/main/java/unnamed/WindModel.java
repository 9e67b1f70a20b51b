package unnamed;

public final class WindModel extends ChangeNotifier
{
   public double speed;
   public double distance;

   public WindModel()
   {
      speed = 0.0;
      distance = 0.0;
   }

// sets the speed to s and the distance to s
   public final void setSpeed(final double s)
   {
      if (s != speed)
      {
         speed = s;
         distance = speed;

         fireChangeEvent();
      }
   }

// sets the distance to d
   public final void setDistance(final double d)
   {
      distance = d;

      fireDeferredChangeEvent();
   }
}
