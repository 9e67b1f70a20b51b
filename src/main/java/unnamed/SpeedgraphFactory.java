/*
 * Factory that builds a new SpeedGraph for each render chain, all sharing the same track model,
 * clock and map controller, listed under the name Speedgraph.
 */
package unnamed;

public final class SpeedgraphFactory
            implements RendererFactory {
        private TrackModel pointSource;
        private PlaybackClock style;
        private MapController options;

        public SpeedgraphFactory(TrackModel tree, PlaybackClock style2, MapController options2) {
            pointSource = tree;
            style = style2;
            options = options2;
        }

        public final FpsPanel createRenderer(RenderChain window) {
            return new SpeedGraph(window, pointSource, style, options);
        }

        public final String getName() {
            return "Speedgraph";
        }
}
