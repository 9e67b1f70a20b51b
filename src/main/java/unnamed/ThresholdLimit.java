package unnamed;

public final class ThresholdLimit extends NumericValue {
    

    public ThresholdLimit(double max) {
        super(max);
    }

    /**
     * Test supplémentaire pour décider si le trackpoint doit etre considérer comme trackpoint potentiel
     */
    public boolean accepts(TrackPoint p) {
        
        if (p.acceleration<=value) {
            return true;
        }
        return false;
    }

    /**
     * Indique que le filtre est toujours satisfaisant
     */
    public boolean isSatisfied() {
        return true;
    }
}
