package unnamed;

/**
 * Receives the annotations read by a loader.
 */
public interface AnnotationListener {

    public void onAnnotation(Annotation annotation);
}
