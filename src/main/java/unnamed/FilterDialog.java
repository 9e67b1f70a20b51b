/*
 * Non-modal dialog where the user picks which point filters to run on the tracks selected in a
 * list, and with what thresholds. The constructor lays out two titled groups of checkbox, slider
 * and value-label rows, adds OK and Close buttons, and then loads every slider and checkbox from
 * MainWindow.prefs. When a slider moves, stateChanged ticks the matching checkbox, stores the
 * value in prefs and refreshes its label. When a checkbox is clicked, actionPerformed stores its
 * state under the checkbox name. OK runs applyFilters over the current selection and shows an HTML
 * report.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FilterDialog extends JDialog implements ActionListener, ChangeListener {

    /**
     * Read only when OK is pressed; every selected value must be a Track, because applyFilters
     * casts each one.
     */
    public JList tracks;

    private JCheckBox frequencyCheck = new JCheckBox();
    /**
     * The slider ranges bound the thresholds: frequency 1..120 seconds, speed over 5..50, speed
     * under 1..40 and acceleration 1..99, all in the units their labels show.
     */
    private JSlider frequencySlider = new JSlider(1, 120, 5);
    private JCheckBox speedOverCheck = new JCheckBox();
    private JSlider speedOverSlider = new JSlider(5, 50, 30);
    private JCheckBox speedUnderCheck = new JCheckBox();
    private JSlider speedUnderSlider = new JSlider(1, 40, 4);
    private JCheckBox accelerationOverCheck = new JCheckBox();
    /**
     * Holds tenths, so a slider value of 20 becomes 2.0 m/s2 in accelerationOver.
     */
    private JSlider accelerationOverSlider = new JSlider(1, 99, 20);

    /**
     * These are the working thresholds passed to the filters. The constructor replaces them with
     * the values the sliders hold after loading prefs, so these initial values only matter to
     * stateChanged calls fired during that loading.
     */
    private int speedOver = 10;
    private int speedUnder = 10;
    private int frequency = 2;
    private double accelerationOver = 2;

    /**
     * Filled by updateLabels at construction and by stateChanged after that.
     */
    private JLabel frequencyLabel = new JLabel();
    private JLabel speedUnderLabel = new JLabel();
    private JLabel speedOverLabel = new JLabel();
    private JLabel accelerationOverLabel = new JLabel();

    public FilterDialog(JFrame frame, JList tracks) {
        // The false argument makes the dialog non-modal, so the main window stays usable while it
        // is open.
        super(frame, Messages.getString("trackFilter"), false);

        this.tracks = tracks;

        Container container = this.getContentPane();

        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

        {
            JPanel panel = null;
            Box panel2 = null;

            {
                Box optionsPanel = null;

                {
                    TitledBorder titledBorder;

                    optionsPanel = Box.createVerticalBox();
                    // This filterSpikes group gets the speed-over and acceleration-over rows;
                    // panel2 below is the filterFrequency group.
                    titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, new Color(0, 204, 196)), Messages.getString("filterSpikes"));
                    titledBorder.setTitleColor(Color.BLUE);
                    optionsPanel.setBorder(titledBorder);

                    panel2 = Box.createVerticalBox();
                    titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, new Color(0, 204, 196)), Messages.getString("filterFrequency"));
                    titledBorder.setTitleColor(Color.BLUE);
                    panel2.setBorder(titledBorder);

                    // Checkbox names are also the preference keys used by actionPerformed and by
                    // the loading code at the end of this block, so renaming one leaves its stored
                    // value unread.
                    frequencyCheck.setName("frequencyChecked");
                    speedOverCheck.setName("speedOverChecked");

                    speedUnderCheck.setName("speedUnderChecked");

                    accelerationOverCheck.setName("accelerationOverChecked");

                    optionsPanel.add(Box.createGlue());
                }

                {
                    Box interiorPanel = Box.createHorizontalBox();

                    interiorPanel.add(Box.createHorizontalStrut(10));

                    // This dialog listens to every checkbox, and actionPerformed relies on each
                    // source being a JCheckBox.
                    speedOverCheck.addActionListener(this);

                    speedUnderCheck.addActionListener(this);

                    interiorPanel.add(speedOverCheck);

                    interiorPanel.add(Box.createHorizontalStrut(6));

                    interiorPanel.add(new JLabel(Messages.getString("filterSpeedOver")));

                    interiorPanel.add(Box.createGlue());

                    speedOverSlider.addChangeListener(this);

                    interiorPanel.add(speedOverSlider);

                    interiorPanel.add(Box.createHorizontalStrut(10));

                    interiorPanel.add(speedOverLabel);

                    optionsPanel.add(interiorPanel);
                }

                optionsPanel.add(Box.createGlue());

                {
                    Box interiorPanel = Box.createHorizontalBox();

                    interiorPanel.add(Box.createHorizontalStrut(10));

                    accelerationOverCheck.addActionListener(this);

                    interiorPanel.add(accelerationOverCheck);

                    interiorPanel.add(Box.createHorizontalStrut(6));

                    interiorPanel.add(new JLabel(Messages.getString("filterAccelerationOver")));

                    interiorPanel.add(Box.createGlue());

                    accelerationOverSlider.addChangeListener(this);

                    interiorPanel.add(accelerationOverSlider);

                    interiorPanel.add(Box.createHorizontalStrut(10));

                    interiorPanel.add(accelerationOverLabel);

                    optionsPanel.add(interiorPanel);
                }

                optionsPanel.add(Box.createGlue());

                JButton okButton = null, closeButton = null;

                {
                    okButton = new JButton(Messages.getString("okFilter"));

                    // Runs the filters and leaves the dialog open, so the user can apply them
                    // again to another selection.
                    okButton.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent ae) {
                            applyFilters();
                        }
                    });

                    closeButton = new JButton(Messages.getString("close"));

                    closeButton.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent ae) {
                            dispose();
                        }
                    });

                    panel = new JPanel();
                }

                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

                panel.add(Box.createGlue());

                panel.add(okButton);

                panel.add(Box.createGlue());

                panel.add(closeButton);

                panel.add(Box.createGlue());

                container.add(optionsPanel);

                container.add(Box.createVerticalStrut(15));
            }

            // Although it is built here, the speed-under row goes into panel2, the frequency
            // group, after a glue and before the frequency row.
            Box speedUnderPanel;

            {
                speedUnderPanel = Box.createHorizontalBox();

                speedUnderPanel.add(Box.createHorizontalStrut(10));

                speedUnderPanel.add(speedUnderCheck);

                speedUnderPanel.add(Box.createHorizontalStrut(6));

                speedUnderPanel.add(new JLabel(Messages.getString("filterSpeedUnder")));

                speedUnderPanel.add(Box.createGlue());

                speedUnderSlider.addChangeListener(this);

                speedUnderPanel.add(speedUnderSlider);

                speedUnderPanel.add(Box.createHorizontalStrut(10));

                speedUnderPanel.add(speedUnderLabel);

                panel2.add(Box.createGlue());
            }

            {
                Box interiorPanel = Box.createHorizontalBox();
                interiorPanel.add(Box.createHorizontalStrut(10));

                frequencyCheck.addActionListener(this);

                interiorPanel.add(frequencyCheck);

                interiorPanel.add(Box.createHorizontalStrut(6));

                interiorPanel.add(new JLabel(Messages.getString("filterFrequencyLabel")));

                interiorPanel.add(Box.createGlue());

                // The listener is attached before setValue, so a stored value that differs from
                // the slider's start of 5 fires stateChanged, which ticks frequencyCheck and fills
                // the label. Reading getValue back picks up any clamping to 1..120.
                frequencySlider.addChangeListener(this);
                frequencySlider.setValue(MainWindow.prefs.getInt("frequency", 2));
                frequency = frequencySlider.getValue();

                interiorPanel.add(frequencySlider);

                interiorPanel.add(Box.createHorizontalStrut(10));

                interiorPanel.add(frequencyLabel);

                panel2.add(speedUnderPanel);

                panel2.add(interiorPanel);
            }

            container.add(panel2);
            container.add(Box.createVerticalStrut(30));
            container.add(panel);

            // The preference holds m/s2 as a double. Multiplying by 10 and truncating gives slider
            // tenths: 1.5 becomes 15 and reads back as 1.5. The slider clamps anything outside
            // 0.1..9.9.
            accelerationOverSlider.setValue((int) (MainWindow.prefs.getDouble("accelerationOver", 1.5) * 10));
            accelerationOver = accelerationOverSlider.getValue() / 10.0;

            speedOverSlider.setValue(MainWindow.prefs.getInt("speedOver", 30));
            speedOver = speedOverSlider.getValue();

            speedUnderSlider.setValue(MainWindow.prefs.getInt("speedUnder", 2));
            speedUnder = speedUnderSlider.getValue();

            // Checkboxes are restored after all the sliders because any slider change fired above
            // ticks its checkbox. These setSelected calls put back the stored choices, and since
            // they are not clicks they fire no ActionEvent.
            frequencyCheck.setSelected(MainWindow.prefs.getBoolean(frequencyCheck.getName(), false));

            speedOverCheck.setSelected(MainWindow.prefs.getBoolean(speedOverCheck.getName(), true));

            speedUnderCheck.setSelected(MainWindow.prefs.getBoolean(speedUnderCheck.getName(), false));

            accelerationOverCheck.setSelected(MainWindow.prefs.getBoolean(accelerationOverCheck.getName(), true));

            // Needed because stateChanged only runs when a value actually changes. With speedOver
            // stored as 30, the same as the slider's start, no event fires and its label would
            // otherwise stay blank.
            updateLabels();
        }

        java.awt.Dimension dim = new Dimension(400, 400);

        setSize(dim);

        {
            dim = Toolkit.getDefaultToolkit().getScreenSize();

            setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
        }

        // Centring was computed from the 400x400 size; pack() then resizes the dialog to its
        // preferred size while keeping that top-left corner.
        pack();

        // Created hidden; the caller decides when to show it.
        setVisible(false);
    }

    /**
     * Stores the checkbox state under its component name, which is the key the constructor reads
     * back on the next start.
     */
    public final void actionPerformed(ActionEvent ae) {
        JCheckBox cb = (JCheckBox) ae.getSource();
        MainWindow.prefs.putBoolean(cb.getName(), cb.isSelected());
    }

    /**
     * Builds one HTML report covering every selected track. For each track, the enabled filters
     * run in a fixed order (speed over, acceleration over, speed under, then time thinning), and
     * each call's returned count becomes one line. A track with no enabled filter gets a single
     * "No point needs filtering" line. With nothing selected, the report holds only its heading.
     */
    public final void applyFilters() {
        String message = "<html>Operation result : ";

        Object[] selected = tracks.getSelectedValues();
        for (int i = 0; i < selected.length; i++) {
            String trackResult = "";
            Track t = (Track) selected[i];
            message += "<hr>Track name = " + t.name;

            if (speedOverCheck.isSelected()) {
                trackResult += "<br>" + t.filterPoints(new SpeedOverFilter(speedOver)) + " points over speed";
            }

            if (accelerationOverCheck.isSelected()) {
                trackResult += "<br>" + t.filterPoints(new AccelerationOverFilter(accelerationOver)) + " points over acceleration";
            }

            if (speedUnderCheck.isSelected()) {
                trackResult += "<br>" + t.filterPoints(new SpeedUnderFilter(speedUnder)) + " points under speed";
            }

            if (frequencyCheck.isSelected()) {
                trackResult += "<br>" + t.removePointsWithinSeconds(frequency) + " points removed to cope lap";
            }

            if (trackResult.length() == 0) {
                trackResult = "<br>No point needs filtering";
            }

            message += trackResult;
        }

        MainWindow.showResult(message);
    }

    /**
     * Handles all four sliders by comparing the event source. A slider change always ticks that
     * slider's checkbox and writes the value to prefs at once, both while the user drags and on
     * programmatic setValue calls.
     */
    public final void stateChanged(ChangeEvent ce) {
        JSlider s = (JSlider) ce.getSource();

        if (ce.getSource() == speedOverSlider) {
            speedOverCheck.setSelected(true);

            speedOver = s.getValue();

            MainWindow.prefs.putInt("speedOver", speedOver);

            // Keeps speedOver above speedUnder by moving the other slider one step. That setValue
            // re-enters stateChanged, and the two sliders ping-pong until they separate: with
            // speedUnder at 10, dragging speedOver to 7 ends with speedOver at 9 and speedUnder at
            // 8.
            if (speedOver <= speedUnder) {
                speedUnderSlider.setValue(speedUnderSlider.getValue() - 1);
            }

            speedOverLabel.setText("" + NumberFormats.twoDigitInt.format(speedOver) + " " + Messages.getString("knots"));
        }

        if (ce.getSource() == speedUnderSlider) {
            speedUnderCheck.setSelected(true);

            speedUnder = s.getValue();

            MainWindow.prefs.putInt("speedUnder", speedUnder);

            // Mirror of the rule above: whenever speedUnder reaches speedOver, speedOver is pushed
            // up one step, re-entering this method the same way.
            if (speedUnder >= speedOver) {
                speedOverSlider.setValue(speedOverSlider.getValue() + 1);
            }

            speedUnderLabel.setText("" + NumberFormats.twoDigitInt.format(speedUnder) + " " + Messages.getString("knots"));
        }

        if (ce.getSource() == accelerationOverSlider) {
            accelerationOverCheck.setSelected(true);

            // Converts slider tenths to m/s2, so 25 becomes 2.5.
            accelerationOver = s.getValue() / 10.0;

            MainWindow.prefs.putDouble("accelerationOver", accelerationOver);

            accelerationOverLabel.setText("" + NumberFormats.oneDecimal.format(accelerationOver) + " m/s2");
        }

        if (ce.getSource() == frequencySlider) {
            frequencyCheck.setSelected(true);

            frequency = s.getValue();

            MainWindow.prefs.putInt("frequency", frequency);

            frequencyLabel.setText("" + frequency + " sec.");
        }
    }

    /**
     * Writes all four labels from the fields, in the same formats stateChanged uses.
     */
    private void updateLabels() {
        speedOverLabel.setText("" + NumberFormats.twoDigitInt.format(speedOver) + " " + Messages.getString("knots"));

        speedUnderLabel.setText("" + NumberFormats.twoDigitInt.format(speedUnder) + " " + Messages.getString("knots"));

        accelerationOverLabel.setText("" + NumberFormats.oneDecimal.format(accelerationOver) + " m/s2");

        frequencyLabel.setText("" + frequency + " sec.");
    }
}
