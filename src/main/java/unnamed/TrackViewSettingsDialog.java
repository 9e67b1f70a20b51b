/*
 * Settings dialog for the regatta map: a fleet table fills the center, and checkboxes along the
 * bottom mirror display flags of the map panel. Each box starts from the panel's current field and
 * sends its clicks to actionPerformed. actionPerformed matches the event source against the box
 * fields and passes the new state to the matching panel setter. The table model is built from the
 * same panel and displayable list, and resetPainter refreshes it on demand.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TrackViewSettingsDialog extends JDialog implements ActionListener, ChangeListener
{
    private FleetTableModel tableModel;
    private RegattaMapPanel settings;
    private JCheckBox faceToWindBox,  faceFocusBox,  elevationBox,  slopeBox,  heartRateBox,  speedBox,  dopplerBox,  reservedBox,  orthoBox,  distanceBox;
    private JCheckBox colorScaleBox,  gridBox,  nameBox,  angleBox,  headingBox,  centeringBox,  bigBox;

    /**
     * Builds the whole layout once; the implicit no-argument JDialog constructor leaves the dialog
     * untitled and modeless.
     */
    public TrackViewSettingsDialog(final RegattaMapPanel settings, final ArrayList displayables)
    {
        this.settings = settings;
        // The model and the table share the panel and the list, so both show the same fleet.
        tableModel = new FleetTableModel(settings, displayables);
        final Container contentPane;
        (contentPane = getContentPane()).setLayout(new BorderLayout());
        final JScrollPane scrollPane;
        (scrollPane = new JScrollPane(new FleetTable(settings, displayables, tableModel))).setPreferredSize(new Dimension(600, 200));
        final JPanel panel;
        (panel = new JPanel()).setLayout(new GridLayout(1, 1));
        // Centering gets its own single-cell panel, which is later placed beside the
        // additional-info panel.
        centeringBox = new JCheckBox(Messages.getString("regattaEnableCentering"), settings.centering);
        centeringBox.addActionListener(this);
        panel.add(centeringBox);
        final TitledBorder border;
        (border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("regattaTrackViewSettingsTitle"))).setTitleColor(Color.BLUE);
        panel.setBorder(border);
        final JPanel panel2;
        (panel2 = new JPanel()).setLayout(new GridLayout(2, 1));
        faceToWindBox = new JCheckBox(Messages.getString("faceToWind"), settings.faceToWind);
        faceToWindBox.addActionListener(this);
        panel2.add(faceToWindBox);
        faceFocusBox = new JCheckBox(Messages.getString("faceFocus"), settings.faceFocus);
        faceFocusBox.addActionListener(this);
        panel2.add(faceFocusBox);
        final TitledBorder border2;
        (border2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("faceSettingTitle"))).setTitleColor(Color.BLUE);
        panel2.setBorder(border2);
        final TitledBorder border3;
        (border3 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("trackViewSettingsTitle"))).setTitleColor(Color.BLUE);
        scrollPane.setBorder(border3);


        contentPane.add(scrollPane, "Center");
        contentPane.add(new JLabel(Messages.getString("parameters2DSetter")), "North");



        final JPanel panel3;
        (panel3 = new JPanel()).setLayout(new GridLayout(1, 2));
        final TitledBorder border4;
        (border4 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("additionnalInfos"))).setTitleColor(Color.BLUE);
        panel3.setBorder(border4);

        colorScaleBox = new JCheckBox(Messages.getString("colorScale"), settings.colorScale);
        colorScaleBox.addActionListener(this);
        panel3.add(colorScaleBox);

        gridBox = new JCheckBox(Messages.getString("grid"), settings.grid);
        gridBox.addActionListener(this);
        panel3.add(gridBox);

        final JPanel panel4;
        (panel4 = new JPanel()).setLayout(new GridLayout(2, 6));
        final TitledBorder border5;
        (border5 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("bulleTitle"))).setTitleColor(Color.BLUE);
        panel4.setBorder(border5);

        nameBox = new JCheckBox("name", settings.nameDisplay);
        nameBox.addActionListener(this);
        panel4.add(nameBox);
        // The box labelled speed reads and sets the knots display flag.
        speedBox = new JCheckBox("speed", settings.knotsDisplay);
        speedBox.addActionListener(this);
        panel4.add(speedBox);
        dopplerBox = new JCheckBox("doppler", settings.dopplerDisplay);
        dopplerBox.addActionListener(this);
        panel4.add(dopplerBox);
        orthoBox = new JCheckBox("ortho", settings.ortho);
        orthoBox.addActionListener(this);
        panel4.add(orthoBox);
        distanceBox = new JCheckBox("distance", settings.distanceDisplay);
        distanceBox.addActionListener(this);
        panel4.add(distanceBox);
        angleBox = new JCheckBox("angle", settings.angleDisplay);
        angleBox.addActionListener(this);
        panel4.add(angleBox);
        headingBox = new JCheckBox("heading", settings.headingDisplay);
        headingBox.addActionListener(this);
        panel4.add(headingBox);
        bigBox = new JCheckBox("BIG", settings.bigDisplay);
        bigBox.addActionListener(this);
        panel4.add(bigBox);

        elevationBox = new JCheckBox("elevation", settings.elevationDisplay);
        elevationBox.addActionListener(this);
        panel4.add(elevationBox);
        slopeBox = new JCheckBox("slope", settings.slopeDisplay);
        slopeBox.addActionListener(this);
        panel4.add(slopeBox);
        heartRateBox = new JCheckBox("heart rate", settings.heartDisplay);
        heartRateBox.addActionListener(this);
        panel4.add(heartRateBox);


        // The south area stacks, from top to bottom, the display boxes, the row of additional-info
        // and centering, and the face settings.
        final Box box;
        (box = Box.createVerticalBox()).add(panel4);
        final JPanel panel5;
        (panel5 = new JPanel()).setLayout(new GridLayout(1, 2));
        panel5.add(panel3);
        panel5.add(panel);

        box.add(panel5);
        box.add(panel2);
        contentPane.add(box, "South");
        // pack sizes the dialog to its contents; nothing in this class shows it.
        pack();
    }

    public final void resetPainter()
    {
        // Lets callers refresh the fleet table after the displayables or their state change.
        tableModel.refresh();
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
        // Each test compares the source by identity. One click matches one box, whose isSelected
        // already holds the state after the click.
        if(actionEvent.getSource() == centeringBox)
            settings.setCentering(((JCheckBox)actionEvent.getSource()).isSelected());

        if(actionEvent.getSource() == colorScaleBox)
            settings.setColorScale(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == gridBox)
            settings.setGrid(((JCheckBox)actionEvent.getSource()).isSelected());


        if(actionEvent.getSource() == nameBox)
            settings.setNameDisplay(((JCheckBox)actionEvent.getSource()).isSelected());

        if(actionEvent.getSource() == elevationBox)
            settings.setElevationDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == slopeBox)
            settings.setSlopeDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == heartRateBox)
            settings.setHeartDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == dopplerBox)
            settings.setDopplerDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == reservedBox)
            settings.setKmhDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == orthoBox)
            settings.setOrtho(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == distanceBox)
            settings.setDistanceDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == speedBox)
            settings.setKnotsDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == angleBox)
            settings.setAngleDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == headingBox)
            settings.setHeadingDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == bigBox)
            settings.setBigDisplay(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == faceToWindBox)
            settings.setFaceToWind(((JCheckBox)actionEvent.getSource()).isSelected());
        if(actionEvent.getSource() == faceFocusBox)
            settings.setFaceFocus(((JCheckBox)actionEvent.getSource()).isSelected());
    }

    public final void stateChanged(final ChangeEvent e)
    {
        // Repaints only this dialog when a change event arrives.
        repaint();
    }
}
