/*
 * Factory that builds a PolarView over the shared track model, clock and map controller; the nmea
 * flag is passed to each view and prefixes the name, giving nmeaPolar Plot.
 */
package unnamed;

public final class PolarPlotFactory
            implements RendererFactory {
        private TrackModel pointSource;
        private PlaybackClock style;
        private MapController options;
        private boolean nmea;

        public PolarPlotFactory(TrackModel tree, PlaybackClock style2, MapController options2) {
            // Defaults to the plot without the nmea flag.
            this(tree, style2, false, options2);
        }

        public PolarPlotFactory(TrackModel tree, PlaybackClock style2, boolean flag, MapController options2) {
            nmea = flag;
            pointSource = tree;
            style = style2;
            options = options2;
        }

        public final FpsPanel createRenderer(RenderChain window) {
            return new PolarView(window, pointSource, style, nmea, options);
        }

        public final String getName() {
            return (nmea ? "nmea" : "") + "Polar Plot";
        }
    }
