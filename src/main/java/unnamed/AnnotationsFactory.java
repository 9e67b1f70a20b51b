/*
 * Builds renderers that show the track model's marks, pairing a TrackGraphView with a LogPane that
 * reads those marks and the playback clock.
 */
package unnamed;

public final class AnnotationsFactory implements RendererFactory
{
   private MarkList source;
   private PlaybackClock settings;

   public AnnotationsFactory(final TrackModel k, final PlaybackClock caretSettings)
   {
      settings = caretSettings;
      source = k.marks;
   }

   public final FpsPanel createRenderer(final RenderChain rc)
   {
      return new TrackGraphView(rc, new LogPane(source, settings));
   }

   public final String getName()
   {
      return "Annotations";
   }
}
