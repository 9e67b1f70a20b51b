package unnamed;

public final class AccelerationOverFilter extends ThresholdFilter {
    

    public AccelerationOverFilter(double max) {
        super(max);
    }

    /**
     * Test supplémentaire pour décider si le trackpoint doit etre considérer comme trackpoint potentiel
     */
    public boolean accepts(TrackPoint p) {
        
        // Points whose acceleration equals the threshold are kept; only a strictly greater value
        // rejects a point.
        if (p.acceleration<=value) {
            return true;
        }
        return false;
    }

    /**
     * Indique que le filtrage est repris tant qu'il retire des points
     */
    public boolean isRepeated() {
        return true;
    }
}
