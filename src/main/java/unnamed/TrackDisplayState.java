/*
 * Holds the per-track display settings (visibility, lock, level, mode and flag) and fires a state
 * change on each setter. Modes 1 to 4 are used at once. Any other value starts mode 1 and a
 * background thread that switches to the value minus 10 after seven seconds. The colour scale
 * comes from the speed-colours frame.
 */
package unnamed;

public final class TrackDisplayState extends StateNotifier implements StateHolder, Runnable {
  public Track     track;
  private int     level;
  private int     mode;

 
  public boolean  flagged;
  private boolean visible;
  private boolean locked;

  private int     pendingMode;
  private SpeedColorsFrame   routeProvider;

  private static double MAX_SPEED  = 500;

  public TrackDisplayState(Track p, int index, SpeedColorsFrame s2, int mode, boolean flagged) {
    this.track = p;
    this.visible = true;
    this.level = index;
    this.flagged = flagged;
    this.routeProvider = s2;
    this.locked = false;
    // For example, mode 12 shows mode 1 first and then mode 2 once the delayed switch runs.
    if (mode == 1 || mode == 2 || mode == 4 || mode == 3) {
      this.mode = mode;
    } else {
      this.mode = 1;
      this.pendingMode = mode - 10;
      new Thread(this).start();
    }

  }

  public final void run() {
    try {
      // The wait gives seven seconds; even when interrupted, the pending mode is still applied
      // below.
      Thread.sleep(7000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // This runs on the background thread, so listeners are notified off the thread that built the
    // object.
    setMode(pendingMode);
  }

  public final boolean isVisible() {
    return this.visible;
  }

  public final boolean isLocked() {
    return this.locked;
  }

  public final void setLocked(boolean locked2) {
    this.locked = locked2;
    fireStateChanged();
  }

  public final void setVisible(boolean visible2) {
    this.visible = visible2;
    fireStateChanged();
  }

  public final int getMode() {
    return this.mode;
  }

  public final void setMode(int mode2) {
    this.mode = mode2;
    fireStateChanged();
  }

  public final int getLevel() {
    return this.level;
  }

  public final void setLevel(int level2) {
    this.level = level2;
    fireStateChanged();
  }

  public final boolean isFlagged() {
    return this.flagged;
  }

  public final Track getTrack() {
    return this.track;
  }

  public final ColorScale getRoute() {
    // The scale is looked up on every call, so it follows the frame's current selection.
    return this.routeProvider.getSelectedSettings();
  }


}
