/*
 * Wraps a log pane in a scroll pane inside an FpsPanel and, in debug mode, adds an input panel as
 * a floating control. Mouse enter and exit events from the scroll pane, the log and the input
 * panel's parts are forwarded to showControls and hoverAt, with coordinates translated into this
 * panel's space. Sizing is deferred: a background thread waits one second and then calls init on
 * the event thread to fit the scroll pane to the panel.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TrackGraphView extends FpsPanel implements ChangeListener {
  private JScrollPane scrollPane;
  private InputPanel inputPanel;

  public TrackGraphView(RenderChain chain, LogPane log) {
    super(chain);

    log.paintListener= this;

    // In debug mode the input panel is hidden during the scroll pane's paint and restored
    // afterwards, but only while scrollCount is at most 100; scrollCount counts consecutive paints
    // at an unchanged vertical offset and resets when the offset moves.
    scrollPane= new JScrollPane(log) {
        public final void paintComponent(Graphics g) {
          double y= log.getVisibleRect().getY();
          boolean visible= false;

          if (MapController.debugMode) {
            visible= inputPanel.isVisible();

            if (y == lastY)
              scrollCount++;
            else
              scrollCount= 0;

            if (visible && scrollCount <= 100)
              inputPanel.setVisible(false);
          }

          super.paintComponent(g);

          if (MapController.debugMode) {
            if (visible && scrollCount <= 100)
              inputPanel.setVisible(visible);

            lastY= y;
          }
        }
      };

    scrollPane.addMouseListener(new MouseAdapter() {
        public final void mouseExited(MouseEvent e) {
          // Exit coordinates are relative to the scroll pane, so its origin is added to give a
          // position in this panel.
          hoverAt(scrollPane.getX() + e.getX(), scrollPane.getY() + e.getY());
        }

        public final void mouseEntered(MouseEvent e) {
          showControls();
        }
      });

    log.addMouseListener(new MouseAdapter() {
        public final void mouseExited(MouseEvent e) {
          hoverAt(log.getX() + e.getX(), log.getY() + e.getY());
        }

        public final void mouseEntered(MouseEvent e) {
          showControls();
        }
      });

    add(scrollPane);

    inputPanel= new InputPanel(log.logModel, log.clock);

    if (MapController.debugMode) {
      JTextField field;

      (field= inputPanel.field).addMouseListener(new MouseAdapter() {
          // The field sits inside the input panel, so both origins are added to reach this panel's
          // coordinates.
          public final void mouseExited(MouseEvent e) {
            hoverAt(inputPanel.getX() + field.getX() + e.getX(), inputPanel.getY() + field.getY() + e.getY());
          }

          public final void mouseEntered(MouseEvent e) {
            showControls();
          }
        });

      Box box;

      (box= inputPanel.box).addMouseListener(new MouseAdapter() {
          public final void mouseExited(MouseEvent e) {
            hoverAt(inputPanel.getX() + box.getX() + e.getX(), inputPanel.getY() + box.getY() + e.getY());
          }

          public final void mouseEntered(MouseEvent e) {
            showControls();
          }
        });

      addControl(inputPanel, 2, 1);
    }

    // The delay runs off the event thread, and init is handed back through invokeLater because
    // Swing components must be changed on the event thread; width and height are read only after
    // that delay.
    new Thread() {
        public final void run() {
          try {
            Thread.sleep(1000);
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                  init();
                }
              });
          } catch (InterruptedException e) {
            Logger.getLogger(TrackGraphView.class.getName())
              .log(Level.SEVERE, null, e);
          }
        }
      } .start();
  }

  public final void init() {
    // The input panel is inset 20 pixels from the panel width and fixed at 24 pixels tall.
    scrollPane.setSize(width, height);

    if (MapController.debugMode)
      inputPanel.setSize(width - 20, 24);
  }

  public void stateChanged(ChangeEvent e) {
    if (MapController.debugMode)
      inputPanel.repaint();
  }

  /**
   * Vertical offset seen at the previous debug paint, compared with the current one to detect an
   * unchanged position.
   */
  private double lastY= 0;
  private int scrollCount= 0;
}
