/*
 * Map drag tool that, when a drag starts, adds a DoorLine between the two translated drag points
 * to the session, then moves a projected position of that line's end by each further drag step.
 */
package unnamed;

public final class AddLineMarkTool extends MapDragTool {
            /**
             * Projection of the last line's end; it is null until drawSegment has run, so
             * extendSegment needs a prior drawSegment.
             */
            private Position lineFeature;

            public AddLineMarkTool(RegattaMapPanel panel) {
                super(panel);
                lineFeature = null;
            }

            public final String toString() {
                return Messages.getString("addLineMarkNoHtml");
            }

            public final String getSecondaryLabel() {
                return Messages.getString("addDoorClick1");
            }

            public final String getTertiaryLabel() {
                return Messages.getString("addDoorClick2");
            }

            public final void drawSegment(double d, double d1, double d2, double d3) {
                DoorLine line =
                    new DoorLine(
                        panel.dataSource.translate(d, d1, 0.0D), panel.dataSource.translate(d2, d3, 0.0D));
                lineFeature = panel.dataSource.project(line.end);
                panel.session.addItem(line);
            }

            public final void extendSegment(double d, double d1) {
                lineFeature.translate(d, d1);
            }

            /**
             * No primary label text is shown for this tool.
             */
            public final String getPrimaryLabel() {
                return "";
            }
        }
