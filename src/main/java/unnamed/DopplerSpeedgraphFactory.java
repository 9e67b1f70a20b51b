/*
 * Renderer factory that keeps the track model, playback clock and map controller given at
 * construction and passes them, with the caller's render chain, to each new Doppler graph panel.
 */
package unnamed;

public final class DopplerSpeedgraphFactory implements RendererFactory{
	private TrackModel speedgraphSource;
	private PlaybackClock graphContext;
	private MapController view;
	
	public DopplerSpeedgraphFactory(TrackModel speedgraphSource,PlaybackClock graphContext,MapController view){
		this.speedgraphSource=speedgraphSource;
		this.graphContext=graphContext;
		this.view=view;
	}
	
	public FpsPanel createRenderer(RenderChain mouseMotionListener){
		return new DopplerGraphPanel(mouseMotionListener,speedgraphSource,graphContext,view);
	}
	
	public String getName(){
		return "DopplerSpeedgraph";
	}

}
