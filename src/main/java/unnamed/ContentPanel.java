package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A view tile: paints its content through drawFps and overlays a few small
 * controls (sliders, toggles, menus) shown while the mouse hovers the tile.
 * Slots: 0 bottom left, 1 bottom centre, 2 bottom right, 3 top right. Rows 0, 1, 2 stack
 * top to bottom (the bottom slots share them, row 2 along the bottom edge); controls
 * of one slot and row sit side by side.
 */
public abstract class ContentPanel extends JPanel {
  public int width;
  public int height;

  // controls of each slot and the row of each control
  private ArrayList[] slots = new ArrayList[] { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };
  private ArrayList rowsOf = new ArrayList();
  private ArrayList controls = new ArrayList();
  // the size this layout last gave each control
  private ArrayList sizesSet = new ArrayList();
  // whether the tile gave the control its size
  private ArrayList sizedByTile = new ArrayList();
  private boolean hovered = false;
  private int laidOutWidth = -1;
  private int laidOutHeight = -1;

  private MouseAdapter hoverListener = new MouseAdapter() {
      public final void mouseEntered(MouseEvent e) {
        showControls();
      }

      public final void mouseExited(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), ContentPanel.this);
        hoverAt(p.x, p.y);
      }
    };

  public ContentPanel() {
    setLayout(null);
    addMouseListener(hoverListener);
  }

  // called when the tile gets a new size, with width and height already set
  public abstract void init();

  public abstract void drawFps(Graphics2D g);

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    width = getWidth();
    height = getHeight();
    // Settings > Anti-aliasing (pref antiAlias, On or Off)
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, "Off".equalsIgnoreCase(MainWindow.prefs.get("antiAlias", "On"))
        ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
    drawFps((Graphics2D) g);
  }

  public void refreshData() {
    repaint();
  }

  // controls overlap the content: let Swing paint them in z-order
  public boolean isOptimizedDrawingEnabled() {
    return false;
  }

  public void doLayout() {
    boolean resized = laidOutWidth != getWidth() || laidOutHeight != getHeight();

    width = laidOutWidth = getWidth();
    height = laidOutHeight = getHeight();

    if (resized && width > 0 && height > 0)
      init();

    int[][] rowWidth = new int[slots.length][3];
    int[][] rowHeight = new int[slots.length][3];

    for (int slot = 0; slot < slots.length; slot++) {
      ArrayList list = slots[slot];

      for (int i = 0; i < list.size(); i++) {
        Component c = (Component) list.get(i);
        int row = ((Integer) rowsOf.get(controls.indexOf(c))).intValue();
        Dimension d = sizeOf(c);

        rowWidth[slot][row] += d.width;
        rowHeight[slot][row] = Math.max(rowHeight[slot][row], d.height);
      }
    }

    // the bottom slots share their rows: row 2 along the bottom edge, row 1 above it, then row 0
    int[] bottomHeight = new int[3];

    for (int row = 0; row < 3; row++)
      bottomHeight[row] = Math.max(rowHeight[0][row], Math.max(rowHeight[1][row], rowHeight[2][row]));

    for (int slot = 0; slot < slots.length; slot++) {
      ArrayList list = slots[slot];
      int top = slot == 3 ? 0 : height - (bottomHeight[0] + bottomHeight[1] + bottomHeight[2]);
      int[] rowX = new int[3];
      int[] rowY = new int[3];

      for (int row = 0; row < 3; row++) {
        rowY[row] = top;
        top += slot == 3 ? rowHeight[slot][row] : bottomHeight[row];

        if (slot == 0)
          rowX[row] = 0;
        else if (slot == 1) // centred, but kept between the left and right slots when there is room
          rowX[row] = Math.max(rowWidth[0][row],
                               Math.min((width - rowWidth[1][row]) / 2, width - rowWidth[2][row] - rowWidth[1][row]));
        else
          rowX[row] = width - rowWidth[slot][row];
      }

      for (int i = 0; i < list.size(); i++) {
        Component c = (Component) list.get(i);
        int row = ((Integer) rowsOf.get(controls.indexOf(c))).intValue();
        Dimension d = sizeOf(c);

        c.setBounds(rowX[row], rowY[row] + ((slot == 3 ? rowHeight[slot][row] : bottomHeight[row]) - d.height) / 2, d.width, d.height);
        sizesSet.set(controls.indexOf(c), d);
        rowX[row] += d.width;
      }
    }
  }

  // keeps a size the tile gave with setSize (see init), else the preferred size
  private Dimension sizeOf(Component c) {
    Dimension d = c.getSize();
    int index = controls.indexOf(c);

    if (d.width > 0 && d.height > 0 && !d.equals(sizesSet.get(index)))
      sizedByTile.set(index, Boolean.TRUE);

    if (((Boolean) sizedByTile.get(index)).booleanValue())
      return d;

    return c.getPreferredSize();
  }

  // adds a small control in a slot (see class comment), shown while the tile is hovered
  public void addControl(JComponent c, int slot, int row) {
    slots[slot].add(c);
    controls.add(c);
    rowsOf.add(Integer.valueOf(row));
    sizesSet.add(null);
    sizedByTile.add(Boolean.FALSE);
    trackHover(c);
    c.setVisible(hovered);
    add(c, 0);
    revalidate();
    repaint();
  }

  // removes the controls of a slot
  public void removeControl(int slot) {
    ArrayList list = slots[slot];

    for (int i = 0; i < list.size(); i++) {
      Component c = (Component) list.get(i);
      int index = controls.indexOf(c);

      controls.remove(index);
      rowsOf.remove(index);
      sizesSet.remove(index);
      sizedByTile.remove(index);
      untrackHover(c);
      remove(c);
    }

    list.clear();
    revalidate();
    repaint();
  }

  // the mouse entered the tile or one of its children
  public void showControls() {
    hovered = true;

    for (int i = 0; i < controls.size(); i++)
      ((Component) controls.get(i)).setVisible(true);
  }

  // the mouse left a child at (x, y), in tile coordinates: hide the controls once outside the tile
  public void hoverAt(int x, int y) {
    if (contains(x, y))
      return;

    hovered = false;

    for (int i = 0; i < controls.size(); i++)
      ((Component) controls.get(i)).setVisible(false);
  }

  private void trackHover(Component c) {
    c.addMouseListener(hoverListener);

    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();

      for (int i = 0; i < children.length; i++)
        trackHover(children[i]);
    }
  }

  private void untrackHover(Component c) {
    c.removeMouseListener(hoverListener);

    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();

      for (int i = 0; i < children.length; i++)
        untrackHover(children[i]);
    }
  }
}
