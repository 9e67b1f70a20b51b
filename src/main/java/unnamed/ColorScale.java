/*
 * Maps numeric values to colors through an ordered list of segments, each an exclusive upper bound
 * with a color, plus one color for values past the last bound. Each bound or color change rebuilds
 * an integer lookup table and then fires a state change, so colorForValue is a single array read.
 * shiftBoundary is the edit that keeps bounds increasing by pushing neighbours along.
 */
package unnamed;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

/**
 * Echelle de couleur
 * non liée au graphisme
 */
public final class ColorScale extends StateNotifier implements Serializable {

	/**
	 * Cap used by shiftBoundary: the last bound may rise only while bound + 1 stays within it, so
	 * at most 49 for the default 50.
	 */
	public int maxValue;
	// Les différents segments constituant le barregraphe

	private Vector colorSegments;

	private Color colorOverBounds;
	// une table donnant,
	// pour chaque valeur entre 0 et lastUpSpeed
	// la couleur associée

	private Color[] colorTable;
	private int lastUpSpeed = 0;
	private boolean pipo;
	public String name;

	public ColorScale() {
		super();
		name = "undefided name";
		colorSegments = new Vector();
		initSegments();
		maxValue = 50;
	}

	public String toConfigString() {
		String s = "" + name + "\n";

		for (int i = 0; i < 15; i++) {
			s += getSegment(i).serialize();
		}

		s += "overBound\n";
		s += "" + colorOverBounds.getRGB() + "\n";
		return s;
	}

	public void setName(String newName) {
		name = newName;
		fireStateChanged();
	}

	/**
	 * Assuming bounds rise by at least one per segment, value i takes the color of the first
	 * segment whose bound exceeds i: with bounds 2, 4, ..., 30, values 2-3 map to segment 1 and 5
	 * to segment 2.
	 */
	private void rebuildColorTable() {
		int currentSegment = 0;
		double upValue = getSegment(0).upValue;
		Color cl = getSegment(0).color;
		// on réinitialise la table
		lastUpSpeed = getSegment(getSegmentCount() - 1).upValue;
		colorTable = new Color[lastUpSpeed];
		for (int i = 0; i < lastUpSpeed; i++) {
			if (i < upValue) {
				colorTable[i] = cl;
			} else {
				// On passe au segment sup
				currentSegment++;
				upValue = getSegment(currentSegment).upValue;
				cl = getSegment(currentSegment).color;
				colorTable[i] = cl;
			}
		}
	}

	private void initSegments() {
		int i;
		// on débute avec un dégradé de couleur
		for (i = 0; i < 15; i++) {
			// d runs 0, 10, ..., 140, fading from (100,150,250) to (240,150,110) while bounds run
			// 2, 4, ..., 30.
			int d = i * 150 / 15;
			int upSpeed = 2 + i * 2;
			Color c = new Color(100 + d, 150, 250 - d);
			addSegment(new UpValueColor(upSpeed, c));
		}
		// i is 15 here, so the over-bounds color (250,150,100) is the gradient's next step.
		int d = i * 150 / 15;
		colorOverBounds = new Color(100 + d, 150, 250 - d);
		rebuildColorTable();
	}

	public void reset() {
		colorSegments.removeAllElements();
		initSegments();
		fireStateChanged();
	}

	/**
	 * Ajout d'un segment
	 */
	private void addSegment(UpValueColor segment) {
		colorSegments.add(segment);
	}

	public int getSegmentCount() {
		return colorSegments.size();
	}

	public int getUpValue(int slicenum) {
		return getSegment(slicenum).upValue;
	}

	public Color getColor(int slicenum) {
		if (slicenum >= getSegmentCount()) {
			return colorOverBounds;
		}
		return getSegment(slicenum).color;
	}

	private UpValueColor getSegment(int slicenum) {
		return (UpValueColor) colorSegments.elementAt(slicenum);
	}

	public void setUpValue(int slicenum, int upValue) {
		getSegment(slicenum).upValue = upValue;
		rebuildColorTable();
		fireStateChanged();
	}

	public void setColor(int slicenum, Color c) {
		if (slicenum >= getSegmentCount()) {
			colorOverBounds = c;
		} else {
			getSegment(slicenum).color = c;
		}
		rebuildColorTable();
		fireStateChanged();
	}

	/**
	 * Déplace la frontière entre un seg et le suivant/précédent (vers le suiv si upVal > old)
	 */
	public boolean shiftBoundary(int segnum, int upSpeed) {
		if ((segnum < 0) || (upSpeed < 1) || (segnum >= getSegmentCount())) {
			return false;
		}
		int segmentUpValue = getUpValue(segnum);
		if (upSpeed < segmentUpValue) {
			if (segnum == 0) {
				if (upSpeed < 1) {
					return false;
				}
				// ok
				setUpValue(segnum, upSpeed);
				return true;
			}

			// on commence par déplacer la barre précédente
			if (getUpValue(segnum - 1) <= upSpeed - 1) {
				setUpValue(segnum, upSpeed);
				return true;
			}
			boolean b = shiftBoundary(segnum - 1, upSpeed - 1);
			if (b) {
				setUpValue(segnum, upSpeed);
			}
			return b;
		} else if (upSpeed > segmentUpValue) {
			if (segnum == getSegmentCount() - 1) {
				if (upSpeed + 1 > maxValue) {
					return false;
				} else {
					setUpValue(segnum, upSpeed);
					return true;
				}
			} else if (getUpValue(segnum + 1) >= upSpeed + 1) {
				setUpValue(segnum, upSpeed);
				return true;
			} else {
				boolean b = shiftBoundary(segnum + 1, upSpeed + 1);
				if (b) {
					setUpValue(segnum, upSpeed);
				}
				return b;
			}

		} else {
			// Ne pas changer
			return false;
		}
	}

	/**
	 * Negative values map to 0 and fractions truncate, so 29.9 uses the last default segment while
	 * 30 and above return the over-bounds color.
	 */
	public Color colorForValue(double value) {
		int valint = 0;
		if (value < 0) {
			valint = 0;
		} else {
			valint = (int) (value);
		}

		if (valint < lastUpSpeed) {
			return colorTable[valint];
		} else {
			return colorOverBounds;
		}
	}

} // class ColorScale
