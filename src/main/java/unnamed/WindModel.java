package unnamed;

public final class WindModel extends ChangeNotifier
{
   public double direction;
   public double displayedDirection;

   public WindModel()
   {
      direction = 0.0;
      displayedDirection = 0.0;
   }

// sets the direction to s and the displayedDirection to s
   public final void setDirection(final double s)
   {
      // Setting the same direction fires no event; a new one also resets the displayed direction
      // to it.
      if (s != direction)
      {
         direction = s;
         displayedDirection = direction;

         fireChangeEvent();
      }
   }

// sets the displayedDirection to d
   public final void setDisplayedDirection(final double d)
   {
      // The direction is left unchanged, and the deferred event fires even if the value is
      // unchanged.
      displayedDirection = d;

      fireDeferredChangeEvent();
   }
}
