/*
 * Supplies the renderer for the cumulated upwind distance graph, handing each new
 * CumulatedUpwindGraph the render chain plus the track model and clock kept from construction.
 */
package unnamed;

public final class CumulatedUpwindGraphFactory implements RendererFactory
{
   private TrackModel owner;
   private PlaybackClock settings;

   public CumulatedUpwindGraphFactory(final TrackModel k, final PlaybackClock s)
   {
      owner = k;
      settings = s;
   }

   public final FpsPanel createRenderer(final RenderChain vm)
   {
      return new CumulatedUpwindGraph(vm, owner, settings);
   }

   public final String getName()
   {
      return "Cumulated Upwind distance Graph";
   }
}
