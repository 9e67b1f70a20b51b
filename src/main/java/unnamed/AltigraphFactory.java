/*
 * Renderer factory listed as "Altigraph" that builds an AltitudeGraph for the given render chain,
 * passing on the track model and playback clock it was constructed with.
 */
package unnamed;

public final class AltigraphFactory implements RendererFactory {

	private TrackModel context;
	private PlaybackClock settings;

	public AltigraphFactory(TrackModel context, PlaybackClock settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public final FpsPanel createRenderer(RenderChain maplayer) {
		return new AltitudeGraph(maplayer, context,
				settings);
	}

	@Override
	public final String getName() {
		return "Altigraph";
	}

}
