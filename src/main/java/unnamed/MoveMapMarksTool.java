/*
 * Drag tool that passes each drag delta to its target's dragTo method, with a localised label.
 */
package unnamed;

public final class MoveMapMarksTool extends DragTool {

  public final String toString() {
    return Messages.getString("moveMapMarksNoHtml");
  }

  public final void onDrag(double deltaX, double deltaY) {
    this.target.dragTo(deltaX, deltaY);
  }

  public MoveMapMarksTool(RegattaMapPanel session, LayerList models) {
    super(session, models);
  }
}
