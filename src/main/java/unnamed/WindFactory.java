/*
 * Builds an apparent wind panel for each render chain it is asked for, all sharing the track model
 * and clock given here.
 */
package unnamed;

/**
 * Creates the apparent wind views (ApparentWindPanel).
 */
public final class WindFactory implements RendererFactory {

	private TrackModel model;
	private PlaybackClock clock;

	public WindFactory(TrackModel model, PlaybackClock clock) {
		this.model = model;
		this.clock = clock;
	}

	public final FpsPanel createRenderer(RenderChain chain) {
		return new ApparentWindPanel(chain, model, clock);
	}

	public final String getName() {
		return "Apparent Wind";
	}
}
