/*
 * Contract for a map element that paints itself and reports its value, bounding box and index.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;

public interface Renderer {
	public abstract void paint(Graphics2D g, Dimension size,
			RegattaMapPanel regattaMapPanel,
			ZoneSelectTool zoneSelect);

	public abstract Object getValue();

	public abstract BoundingBox getBounds();

	public abstract int getIndex();

}
