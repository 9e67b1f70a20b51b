package unnamed;

/**
 * One step of the regatta course: a mark and its position in the course.
 */
public final class TrackEntry {

    public final CourseMark drawable;

    /** Index of the step in the course, -1 when it is in no course. */
    public int order;

    public TrackEntry(CourseMark mark) {
        this.drawable = mark;
        this.order = -1;
    }

    public String toString() {
        // Order is 0-based, so step 0 shows as "1 - " followed by the mark, and a step in no
        // course shows as "0 - ".
        return (order + 1) + " - " + drawable;
    }
}
