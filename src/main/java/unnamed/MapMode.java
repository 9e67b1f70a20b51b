package unnamed;

/**
 * Mode 2 "move map": dragging a corner mark of a map image moves the mark
 * together with the image point under it, so the image follows.
 */
public final class MapMode extends DragTool {

  public MapMode(RegattaMapPanel panel, LayerList maps) {
    super(panel, maps);
  }

  public final String toString() {
    return Messages.getString("moveMapNoHtml");
  }

  public final void onDrag(double deltaX, double deltaY) {
    this.target.moveTarget(deltaX, deltaY);
  }
}
