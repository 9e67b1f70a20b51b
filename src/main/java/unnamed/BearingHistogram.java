package unnamed;

/**
 * Analyses a set of samples that sum into bins by heading and determines
 * the most likely bearing from analysis of the variance in data between
 * headings.
 */
public final class BearingHistogram {

	/**
	 * One bin per whole degree; every array in this class is indexed 0 to 359.
	 */
	private float[] binSums = new float[360];

	public int[] binCounts = new int[360];

	public float[] binAverages = new float[360];

    public float[] binMaxima = new float[360];

    private float[] scratchSums = new float[360];

    private int[] scratchCounts = new int[360];

    private float[] smoothedSums = new float[360];

	private float[] smoothedMaxima = new float[360];

	public int maxCount;
	
	public int bestBearing;
	
	public boolean weighted = false;

    private Track source;

    private boolean useSecondary;

    /**
     * Construct a new histogram with the given configuration
     * @param _source used as input data
     * @param _useSecondary if true, read true wind angles rather than headings
     */
    public BearingHistogram(Track _source, boolean _useSecondary) {
		maxCount = 1;

        this.source = _source;
        useSecondary = _useSecondary;
	}

    /**
     * Construct a new histogram, using heading values from the source object
     * @param _source used as input data
     */
    public BearingHistogram(Track _source) {
        this(_source, false);
    }

    /**
	 * Adds a given value to a specified bin.  Values are
	 * summed and averaged.
	 * @param _index bin to add the sample to
	 * @param _value data to analyse
	 */
	public final void addSample(int _index, double _value) {
		// Only one wrap is applied, so indexes from -360 to 359 are accepted and anything else
		// throws ArrayIndexOutOfBoundsException.
		if (_index < 0) {
			_index += 360;
		}
		// Maxima start at 0, so negative values never lower a bin's maximum.
		binMaxima[_index] = (float) Math.max(binMaxima[_index], _value);
		binSums[_index] += _value;
		binCounts[_index]++;
		// binAverages holds a running sum at this point; smooth() divides it by the neighbourhood
		// count.
		binAverages[_index] += _value;
		if (binCounts[_index] > maxCount) {
			maxCount = binCounts[_index];
		}
	}
	
	/**
	 * Resets the bins contents for a new analysis
	 */
	public final void reset() {
		maxCount = 0;
		for (int i = 0; i < 360; i++) {
			binSums[i] = 0;
            binMaxima[i] = 0;
			binAverages[i] = 0;
			binCounts[i] = 0;
			scratchSums[i] = 0;
			smoothedMaxima[i] = 0;
			smoothedSums[i] = 0;
			scratchCounts[i] = 0;
		}
	}

	/**
	 * Clears all sources of data in the histogram other than the primary
	 */
	private void clearScratch() {
		for (int i = 0; i < 360; i++) {
			scratchSums[i] = 0;
            smoothedMaxima[i] = 0;
    		smoothedSums[i] = 0;
			scratchCounts[i] = 0;
		}
	}

    /**
     * Refresh the histogram data from the input fixes
     */
    public final void refresh() {
        update(true);
    }

    /**
     * Update the histogram data from the input fixes
     * @param _clearBins Set to false to only clear scratch areas, leaving primary data in place
     */
    public final void update(boolean _clearBins) {
        if (_clearBins) {
            reset();
        } else {
            clearScratch();
        }
        // The int cast truncates toward zero, e.g. a heading of 359.7 goes to bin 359 and -0.5 to
        // bin 0.
        for (int i = 0; i < source.getPointCount(); i++) {
            addSample(
                    (int)(useSecondary ? source.getPoint(i).trueWindAngle : source.getPoint(i).heading),
                        source.getPoint(i).getSpeedValue(weighted));
        }
        smooth();
    }

    /**
	 * Performs smoothing on the data set, producing a new average
	 * and placing the result back into the average bins
	 */
	public final void smooth() {
		// Each bin becomes the sum of itself and its two neighbours, wrapping 359 to 0. Counts 2,
		// 4 and 0 in bins 358, 359 and 0 give bin 359 a count of 6.
		for (int i = 0; i < 360; i++) {
			for (int j = -1; j <= 1; j++) {
				int k = i + j;
				if (k < 0) {
					k = k + 360;
				}
				if (k >= 360) {
					k = k - 360;
				}
                // These accumulators use +=, so they must start at zero; update() clears them
                // through reset() or clearScratch() first.
                smoothedSums[i] += binAverages[k];
	 			scratchCounts[i] += binCounts[k];
                smoothedMaxima[i] += binMaxima[k];
 			}
		}

		maxCount = 0;

		for (int i = 0; i < 360; i++) {
			binCounts[i] = scratchCounts[i];
			if (binCounts[i] > maxCount) {
				maxCount = binCounts[i];
			}
            if (scratchCounts[i] != 0) {
                // Sums 10 and 20 over 3 and 2 samples give an average of 30 / 5 = 6.
                binAverages[i] = smoothedSums[i] / scratchCounts[i];
            } else {
                binAverages[i] = 0;
            }
            // The mean of the three neighbouring maxima, but never below the smoothed average.
            binMaxima[i] = Math.max(binAverages[i], smoothedMaxima[i] / 3f);
		}
	}

	/**
	 * For data with directional bias this will pick up the line
	 * of the bearing. For each candidate axis it measures differences
	 * between opposite bins, and turns to the side carrying more weight.
	 */
	public final void computeBearing() {
		bestBearing = 0;
		double minimalDifference = 0;
		// Only 0 to 179 are tried as axes; the opposite direction is reached by adding 180 when
		// the far half is heavier.
		for (int i = 0; i < 180; ++i) {
			double difference = 0;
			double nearSum = 0;
			double farSum = 0;
			double sideSum = 0;
			double alongSum = 0;
			for (int j = 0; j < 180; ++j) {
				int otherAxis = i + j;
				if (otherAxis >= 360) {
					otherAxis -= 360;
				}
				double measuringAxis = i - j;
				if (measuringAxis < 0) {
					measuringAxis += 360;
				}
				double delta;
				// A NaN delta skips the pair entirely, so a NaN bin adds to none of the sums.
				if (!Double.isNaN(delta = Math.abs(binMaxima[otherAxis] - binMaxima[(int) measuringAxis]))) {
					difference += delta;
					double pairSum = binMaxima[otherAxis] + binMaxima[(int) measuringAxis];
					if (j < 90) {
						nearSum += pairSum;
					} else {
						farSum += pairSum;
					}
					// Sine weights pairs lying across the axis, cosine weights pairs lying along
					// it.
					sideSum += pairSum * Math.abs(Math.sin(j * Math.PI / 180.0));
					alongSum += pairSum * Math.abs(Math.cos(j * Math.PI / 180.0));
				}
			}
			// && binds tighter than ||, so i == 0 is always taken and seeds minimalDifference.
			if (difference < minimalDifference && sideSum > alongSum || i == 0) {
				bestBearing = i;
				if (farSum > nearSum) {
					bestBearing += 180;
				}
				if (bestBearing > 360) {
					bestBearing -= 360;
				}
				minimalDifference = difference;
			}
		}
		// Rotates the result by 90 degrees and wraps it back into 0 to 359.
		bestBearing -= 90;
		if (bestBearing < 0) {
			bestBearing += 360;
		}
	}
}
