package unnamed;

public final class SpeedgraphFactory
            implements GraphFactory {
        private MapBounds pointSource;
        private PlaybackControl style;
        private MapController options;

        public SpeedgraphFactory(MapBounds tree, PlaybackControl style2, MapController options2) {
            pointSource = tree;
            style = style2;
            options = options2;
        }

        public final FpsPanel createRenderer(PanelHost window) {
            return new SpeedGraphData(window, pointSource, style, options);
        }

        public final String getName() {
            return "Speedgraph";
        }
}
