/*
 * Renderer factory that builds a CumulatedNegativeElevationGraph panel on a given render chain,
 * passing along the track model and playback clock it was constructed with.
 */
package unnamed;

public final class CumulatedNegativeElevationGraphFactory implements RendererFactory {
	private PlaybackClock settings;
	private TrackModel project;

	public CumulatedNegativeElevationGraphFactory(TrackModel project,
			PlaybackClock settings) {
		this.project = project;
		this.settings = settings;
	}

	public final FpsPanel createRenderer(RenderChain chain) {
		return new CumulatedNegativeElevationGraph(chain, project, settings);
	}

	/**
	 * Fixed name that identifies this factory.
	 */
	public final String getName() {
		return "CumulatedNegativeElevationGraph";
	}
}
