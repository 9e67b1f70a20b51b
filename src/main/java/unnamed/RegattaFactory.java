/*
 * Makes a HoverPanel for a render chain and passes it the track model and playback clock given at
 * construction, under the name "Regatta".
 */
package unnamed;

public final class RegattaFactory implements RendererFactory
{
    private PlaybackClock store;
    private TrackModel project;

    public RegattaFactory(TrackModel course, PlaybackClock regattaPlayback) {
        this.store = regattaPlayback;
        this.project = course;
    }

    public final FpsPanel createRenderer(RenderChain chain) {
        return new HoverPanel(chain, project, store);
    }

    public final String getName() {
        return "Regatta";
    }
}
