/*
 * Tool bar that sets the map controller's 2D interaction mode and shows which mode is active. The
 * constructor builds colour-coded button groups, a panel-count chooser, a logo that opens an about
 * dialog, a wind dial and a tracks button. Clicks go to actionPerformed, which maps each button
 * name to a mode number. Because the bar is registered as a track listener, onRouteData then
 * outlines the button whose name sits at that mode's index in buttonNames. Mode numbers and
 * buttonNames indexes must therefore agree.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import com.beldetec.resources.icons.IconResources;

public final class MapToolBar extends JToolBar implements ActionListener, DataListener {


  /**
   * Every button made by createToolButton, in creation order; onRouteData walks this list to
   * restyle the borders.
   */
  private ArrayList          buttons;
  /**
   * Index is the mode number given to setMode2D and the value is the button name. For example,
   * index 17 is moveWPButton, matching setMode2D(17) in actionPerformed.
   */
  private String[]          buttonNames;
  private MapController controller;
  /**
   * The small font is used for the mode buttons and the large one for the tracks button.
   */
  private static final Font  smallFont = new Font(null, Font.PLAIN, 9);
  private static final Font  largeFont = new Font(null, Font.PLAIN, 14);

  private MainWindow       frame;

  public MapToolBar (MainWindow frame, MapController controller2,
      ViewPanel mapPanel) {
    this.frame = frame;
    controller = controller2;
    buttons = new ArrayList();
    this.setMargin(new Insets(0, 0, 0, 0));

    // BorderLayout places the tool groups on the West side and the tracks button on the East side.
    this.setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel();
    FlowLayout mainPanelLayout = new FlowLayout();
    mainPanelLayout.setHgap(5);
    mainPanelLayout.setVgap(0);
    mainPanel.setLayout(mainPanelLayout);
    JPanel actionPanel = new JPanel();
    JPanel movePanel = new JPanel();
    JPanel measurePanel = new JPanel();
    JPanel trackPanel = new JPanel();
    JPanel configPanel = new JPanel();
    // Each GridLayout has two rows, so the buttons in each group stack in two lines.
    actionPanel.setLayout(new GridLayout(2, 2));
    movePanel.setLayout(new GridLayout(2, 1));
    measurePanel.setLayout(new GridLayout(2, 2));
    actionPanel.setLayout(new GridLayout(2, 2));
    configPanel.setLayout(new GridLayout(2, 4));
    trackPanel.setLayout(new GridLayout(2, 1));

    // One pastel colour per role: general actions, moving, tracks and waypoints, measuring and
    // course marks.
    Color color1 = new Color(255, 225, 225); // rouge
    Color color2 = new Color(225, 255, 210); // vert
    Color color3 = new Color(225, 250, 255); // bleu clair
    Color color4 = new Color(225, 225, 255); // bleu sombre
    Color color5 = new Color(250, 240, 220); // beige clair
    Color color6 = new Color(255, 245, 225); // beige sombre

    // onRouteData indexes this array with the current mode, so modes must stay within 0..24.
    // addVirtualRun, adjustVirtualRun, addGoogle and addOsm have names but no button here, so none
    // is outlined in those modes.
    buttonNames = new String[25];

    buttonNames[0] = "defaultModeButton";
    buttonNames[3] = "landscapeButton";
    buttonNames[2] = "moveMapButton";
    buttonNames[1] = "moveMapMarksButton";
    buttonNames[4] = "moveTRKPTButton";
    buttonNames[17] = "moveWPButton";
    buttonNames[18] = "createWPButton";

    buttonNames[8] = "showDataButton";
    buttonNames[9] = "centerOnClick";
    buttonNames[5] = "measureDistance";
    buttonNames[21] = "bearing";
    buttonNames[6] = "measureAngle";
    buttonNames[7] = "selectZone";
    buttonNames[10] = "addLineMark";
    buttonNames[11] = "addProximityMark";
    buttonNames[22] = "addEscapeZone";
    buttonNames[13] = "addDownwindBuoyMark";
    buttonNames[12] = "addUpwindBuoyMark";
    buttonNames[14] = "addPortBuoyMark";
    buttonNames[15] = "addStarboardBuoyMark";
    buttonNames[16] = "adjustMarks";
    buttonNames[19] = "addVirtualRun";
    buttonNames[20] = "adjustVirtualRun";
    buttonNames[23] = "addGoogle";
    buttonNames[24] = "addOsm";

    // The order of add calls sets the grid cell order inside each group.
    JButton btn1 = createToolButton("defaultModeButton", color1);
    actionPanel.add(btn1);
    JButton btn2 = createToolButton("centerOnClick", color1);
    actionPanel.add(btn2);
    JButton btn4 = createToolButton("landscapeButton", color1);
    actionPanel.add(btn4);
    JButton btn5 = createToolButton("showDataButton", color1);
    actionPanel.add(btn5);
    JButton btn6 = createToolButton("moveMapButton", color4);
    movePanel.add(btn6);
    JButton btn7 = createToolButton("moveMapMarksButton", color4);
    movePanel.add(btn7);

    JButton btn7b = createToolButton("measureDistance", color5);
    measurePanel.add(btn7b);

    JButton btn7c = createToolButton("measureAngle", color5);
    measurePanel.add(btn7c);

    JButton btn7bis = createToolButton("bearing", color5);
    measurePanel.add(btn7bis);

    JButton btn3 = createToolButton("moveTRKPTButton", color3);
    trackPanel.add(btn3);

    JButton btn8 = createToolButton("moveWPButton", color3);
    trackPanel.add(btn8);

    // selectZone has the green colour, yet it sits in the track group.
    JButton btn8c = createToolButton("selectZone", color2);

    trackPanel.add(btn8c);
    JButton btn8b = createToolButton("createWPButton", color3);
    trackPanel.add(btn8b);

    JButton btn9a = createToolButton("addUpwindBuoyMark", color6);
    configPanel.add(btn9a);
    JButton btn9b = createToolButton("addPortBuoyMark", color6);
    configPanel.add(btn9b);
    JButton btn9c = createToolButton("addProximityMark", color6);
    configPanel.add(btn9c);
    JButton btn9d = createToolButton("addLineMark", color6);
    configPanel.add(btn9d);

    JButton btn9e = createToolButton("addDownwindBuoyMark", color6);
    configPanel.add(btn9e);
    JButton btn9f = createToolButton("addStarboardBuoyMark", color6);
    configPanel.add(btn9f);

    JButton btn10 = createToolButton("addEscapeZone", color6);
    configPanel.add(btn10);

    // adjustMarks has its own slightly darker beige, so it stands apart from the mark-adding
    // buttons.
    JButton btn11 = createToolButton("adjustMarks", new Color(245, 235, 215));
    configPanel.add(btn11);

    // Registering here makes onRouteData run when the controller reports changes, which keeps the
    // highlighted button in step with the mode.
    controller.addTrackListener(this);

    JPanel panelChooserPanel = new JPanel();
    panelChooserPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages
        .getString("numberOfPanels")));
    FlowLayout panelChooserPanelLayout = new FlowLayout();
    panelChooserPanelLayout.setHgap(0);
    panelChooserPanelLayout.setVgap(0);
    panelChooserPanel.setLayout(panelChooserPanelLayout);

    // The chooser reads the frame's session, so frame must already be set above.
    PanelCountChooser panelChooser = new PanelCountChooser(controller, this.frame.session);

    panelChooserPanel.add(panelChooser);
    // The wheel listener sits on the titled container, so scrolling anywhere over its border also
    // reaches the chooser.
    panelChooserPanel.addMouseWheelListener(panelChooser);

    JLabel logoLabel = new JLabel(new ImageIcon(IconResources.class.getResource("khan2.jpg")));
    mainPanel.add(logoLabel);
    // Each click makes a new AboutDialog; nothing keeps a reference to it.
    logoLabel.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent ev) {
        AboutDialog dialog = new AboutDialog();
      }
    });

    mainPanel.add(panelChooserPanel);
    mainPanel.add(actionPanel);
    mainPanel.add(measurePanel);
    mainPanel.add(movePanel);
    mainPanel.add(trackPanel);

    mainPanel.add(configPanel);

    mainPanel.add(new JLabel("     "));
    // The dial is bound to the controller context's wind model; size is set to the same 40 as the
    // preferred size.
    WindIndicator wind = new HeadingDial(this, controller.getContext().windModel, new ImageIcon(IconResources.class.getResource("manche4.jpg")), false);
    wind.setPreferredSize(new Dimension(40, 40));
    wind.size = 40;

    wind.setToolTipText(Messages.getString("wheelVane"));
    mainPanel.add(wind);

    // Its name, tracksButton, is what actionPerformed checks to open the tracks view.
    JButton about = new JButton(Messages.getString("tracksButton"));

    about.setName("tracksButton");
    about.setToolTipText(Messages.getString("tracksButtonTTT"));
    about.addActionListener(this);
    about.setFont(MapToolBar.largeFont);

    JPanel aboutPanel = new JPanel();
    FlowLayout aboutPanelLayout = new FlowLayout();
    aboutPanelLayout.setHgap(12);
    aboutPanelLayout.setVgap(12);
    aboutPanel.setLayout(aboutPanelLayout);
    aboutPanel.add(about);

    add(aboutPanel, "East");

    add(mainPanel, "West");
  }

  /**
   * Builds one mode button and registers its name with Messages. The tooltip key is the name plus
   * TTT, for example measureDistanceTTT. The button is also listened to and stored in buttons.
   */
  private JButton createToolButton(String name, Color color) {
    JButton button = new JButton();
    button.setName(name);

    button.setFont(MapToolBar.smallFont);
    Messages.register(button, name);
    button.setToolTipText(Messages.getString(name + "TTT"));
    button.addActionListener(this);
    buttons.add(button);

    // setOpaque(true) is needed for the background colour to be painted under the etched border.
    button.setBackground(color);
    button.setOpaque(true);
    button.setBorder(BorderFactory.createEtchedBorder());
    return button;
  }

  /**
   * Every listener this class registers is on a button, so the source cast holds. The tracks
   * button works at all times; every other button needs the context to have bounds, or a message
   * is shown and the mode stays as it was.
   */
  public final void actionPerformed(ActionEvent evt) {

    if (((AbstractButton) evt.getSource()).getName().equals("tracksButton")) {
      this.frame.showTracks();
    } else {

      if (!controller.getContext().hasBounds()) {
        MainWindow.showMessage(Messages.getString("unpositionned"));
      } else {
        // The name checks run independently; at most one matches, since each button has its own
        // name.
        if (((AbstractButton) evt.getSource()).getName().equals("defaultModeButton")) {
          controller.setMode2D(0);
        }

        if (((AbstractButton) evt.getSource()).getName().equals("landscapeButton")) {
          controller.setMode2D(3);
        }
        if (((AbstractButton) evt.getSource()).getName().equals("moveMapButton")) {
          controller.setMode2D(2);
        }
        if (((AbstractButton) evt.getSource()).getName().equals("moveMapMarksButton")) {
          controller.setMode2D(1);
        }
        if (((AbstractButton) evt.getSource()).getName().equals("moveTRKPTButton")) {
          controller.setMode2D(4);

        }
        if (((AbstractButton) evt.getSource()).getName().equals("moveWPButton")) {
          controller.setMode2D(17);

        }
        if (((AbstractButton) evt.getSource()).getName().equals("createWPButton")) {
          controller.setMode2D(18);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("showDataButton")) {
          controller.setMode2D(8);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("centerOnClick")) {
          controller.setMode2D(9);

        }
        if (((AbstractButton) evt.getSource()).getName().equals("bearing")) {

          this.controller.setMode2D(21);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("measureDistance")) {

          this.controller.setMode2D(5);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("measureAngle")) {
          controller.setMode2D(6);

        }
        if (((AbstractButton) evt.getSource()).getName().equals("selectZone")) {
          controller.setMode2D(7);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("addLineMark")) {
          controller.setMode2D(10);

        }

        if (((AbstractButton) evt.getSource()).getName().equals("addProximityMark")) {
          controller.setMode2D(11);
        }

        if (((AbstractButton) evt.getSource()).getName().equals("addEscapeZone")) {
          controller.setMode2D(22);
        }

        if (((AbstractButton) evt.getSource()).getName().equals("addUpwindBuoyMark")) {
          controller.setMode2D(12);
        }
        if (((AbstractButton) evt.getSource()).getName().equals("addDownwindBuoyMark")) {
          controller.setMode2D(13);
        }

        if (((AbstractButton) evt.getSource()).getName().equals("addPortBuoyMark")) {
          controller.setMode2D(14);
        }
        if (((AbstractButton) evt.getSource()).getName().equals("addStarboardBuoyMark")) {
          controller.setMode2D(15);
        }

        if (((AbstractButton) evt.getSource()).getName().equals("adjustMarks")) {
          controller.setMode2D(16);
        }

      }
    }
  }

  /**
   * The parameter is not read; the mode comes from the stored controller.
   */
  public final void onRouteData(MapController i) {

    for (int b = 0; b < buttons.size(); b++) {
      JButton button = (JButton) buttons.get(b);
      String buttonNameButton = button.getName();

      // The mode is read again for each button.
      int i2 = controller.getMode2D();

      // A negative mode matches no name, so every button then keeps the etched border.
      if (i2 >= 0 && buttonNames[i2].equals(buttonNameButton)) {

        // The active mode's button gets a 2-pixel blue outline; all others go back to the etched
        // border.
        button.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
      } else {
        button.setBorder(BorderFactory.createEtchedBorder());
      }

    }
  }

}
