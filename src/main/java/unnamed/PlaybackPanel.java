/*
 * Builds a Swing control strip for a PlaybackClock: a 0–1000 time slider mapped onto the clock's
 * playback fraction, start, current and finish labels, a centered adjust slider, a sync checkbox,
 * player controls and scroll-wheel stepping. The clock pushes its changes through stateChanged and
 * update, which refresh the labels and move the slider, while user drags go back to the clock
 * through setScale. Holding the adjust slider away from center wakes a background thread that
 * repeatedly shifts the clock by an amount growing exponentially with the deflection. Releasing it
 * recenters the slider, parks the thread and resumes play if it had been running.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles display of interactive elements for a PlaybackClock in the Animation Panel.
 */
public final class PlaybackPanel extends JPanel implements ActionListener, ChangeListener, Updatable, Runnable, MouseWheelListener {

    private long lastUpdateTime, lastSyncTime;

    private PlaybackClock player;
    /**
     * Set while a time-slider drag is in progress so the clock's next change event does not snap
     * the slider back; cleared at the end of stateChanged.
     */
    private boolean sliderAdjusting = false;

    // applies when stopping adjust to see if was running
    private boolean wasRunning = false;

    // panel and labels for time indicators
    private JPanel timeLabelsPanel;
    private JSlider timeSlider;
    private JSlider adjustSlider;
    private JLabel startTimeLabel, currentTimeLabel, finishTimeLabel;
    private JRadioButton realTimeButton, syncTimeButton;
    private static NumberFormat decimalFormat, integerFormat;

    private JCheckBox syncCheckBox;

    // animation control fields
    private volatile boolean waiting;
    /**
     * Created on the first beginAdjust and reused afterwards; it parks on this object's monitor
     * while waiting is true, which the constructor sets.
     */
    private Thread animationThread;

    private Refreshable frame;

    static {
        new Color(204, 204, 255);
        String[] ttip = new String[] {
            "reverse play",
            "play",
            "pause",
            "stop",
            "aller au d\u00e9but",
            "aller \u00e0 la fin"
        };
        String[] srcs = new String[] {
            "ReversePlay.gif",
            "Play.gif",
            "Pause.gif",
            "Stop.gif",
            "Begin.gif",
            "End.gif"
        };
        String[] names = new String[] {
            "reversePlay",
            "play",
            "pause",
            "stop",
            "goDebut",
            "goFin"
        };
    }

    /**
     * Initializes the panel used for animation controls.
     */
    public PlaybackPanel(PlaybackClock player, Refreshable frame) {
        this.player = player;
        this.frame = frame;
        waiting = true;

        // Registers the panel with the clock for both change events and update calls; the sliders
        // stay disabled until update finds tracks.
        this.player.addChangeListenerAndNotify(this, false);
        this.player.addUpdatable(this);

        decimalFormat = NumberFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(2);
        integerFormat = NumberFormat.getNumberInstance();
        integerFormat.setMaximumFractionDigits(0);

        // setup main panel
        setLayout(new BorderLayout());

        // mainPanel holds the time slider and labels, controlPanel the playback controls
        final JPanel mainPanel = new JPanel();
        final JPanel controlPanel = new JPanel();

        mainPanel.setLayout(new BorderLayout());
        controlPanel.setLayout(new FlowLayout());

        // The value is the clock's playback fraction in thousandths, e.g. 250 is a quarter
        // through: setScale(value / 1000.0) on drag, getPlaybackPosition() * 1000 on sync.
        timeSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 0);

        timeSlider.setName("timeSlider");
        timeSlider.setEnabled(false);
        timeSlider.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Remembers whether playback was running before the press pauses it, so release
                // only resumes a clock that was playing; endAdjust reads the same flag.
                wasRunning = !player.paused;
                player.pause();
            }
            public void mouseReleased(MouseEvent e) {
                if (wasRunning)
                    player.play();
            }
        });
        timeSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        timeSlider.addChangeListener(this);
        mainPanel.add(timeSlider, BorderLayout.CENTER);

        final JPanel adjustPanel = new JPanel();
        adjustPanel.setLayout(new GridLayout(2, 1));
        // Centered at 0 in -50..50; in run the sign picks the direction of the time shift and the
        // magnitude its exponential size.
        adjustSlider = new CenteredSlider(-50, 50, 0);
        adjustSlider.setName("adjustSlider");

        TitledBorder tb;
        Messages.register(tb = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            Messages.getString("adjustTime")
        ), "adjustTime");

        adjustPanel.add(adjustSlider);
        adjustPanel.add(syncCheckBox = new JCheckBox("Synchro"));
        syncCheckBox.addActionListener(this);

        syncCheckBox.setPreferredSize(new Dimension(80, 30));
        syncCheckBox.setBackground(new Color(240, 240, 240));
        syncCheckBox.setOpaque(false);

        adjustSlider.setPreferredSize(new Dimension(70, 15));

        adjustSlider.setEnabled(false);
        adjustSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        adjustSlider.addChangeListener(this);
        adjustSlider.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Recentering here also ends the adjustment and may restart playback.
                resetAdjustSlider();
            }
        });

        (timeLabelsPanel = new JPanel()).setLayout(new GridLayout(2, 3));
        // Two rows of three cells: headings on top, then the start, current and finish values
        // below, filled by updateLabels and updateCurrentTimeLabel.
        timeLabelsPanel.setPreferredSize(new Dimension(400, 27));
        timeLabelsPanel.add(new JLabel(Messages.getString("startTime"), SwingConstants.LEFT));
        timeLabelsPanel.add(new JLabel(Messages.getString("currentTime"), SwingConstants.CENTER));
        timeLabelsPanel.add(new JLabel(Messages.getString("finishTime"), SwingConstants.RIGHT));

        timeLabelsPanel.add(startTimeLabel = new JLabel("--", SwingConstants.LEFT));
        timeLabelsPanel.add(currentTimeLabel = new JLabel("--", SwingConstants.CENTER));
        currentTimeLabel.setForeground(Color.BLUE);
        timeLabelsPanel.add(finishTimeLabel = new JLabel("--", SwingConstants.RIGHT));
        mainPanel.add(timeLabelsPanel, BorderLayout.SOUTH);

        add(mainPanel, BorderLayout.CENTER);

        // toggle display type
        final JPanel displayPanel = new JPanel(new GridLayout(2,1));
        final ButtonGroup displayGroup = new ButtonGroup();
        displayPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        realTimeButton = new JRadioButton("Chronologie Réelle");
        syncTimeButton = new JRadioButton("Synchronisation");

        displayPanel.add(realTimeButton);
        displayPanel.add(syncTimeButton);

        displayGroup.add(realTimeButton);
        displayGroup.add(syncTimeButton);

        displayGroup.setSelected(realTimeButton.getModel(), true);

        realTimeButton.setName("tempsReel");
        syncTimeButton.setName("tempsSynchro");

        realTimeButton.addActionListener(this);
        syncTimeButton.addActionListener(this);

        controlPanel.add(new PlayerControls(player));
        controlPanel.add(adjustPanel);
        add(controlPanel, BorderLayout.WEST);

        addMouseWheelListener(this);
    }

    /**
     * Callback for action events.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == syncCheckBox) {
            // Checked switches the clock to its replay source, unchecked back to real time.
            if (syncCheckBox.isSelected() == true)
                player.useReplaySource();
            else
                player.useRealTimeSource();
        }
    }

    /**
     * Callback for state change events in animation timeSlider.
     */
    public void stateChanged(ChangeEvent e) {
        // While the user drags, the slider drives the clock and returns early so sliderAdjusting
        // stays set for the change event the clock sends back.
        if (e.getSource() == timeSlider && timeSlider.getValueIsAdjusting()) {
            sliderAdjusting = true;
            player.setScale(timeSlider.getValue() / 1000.0);
            return;
        } else
            if (e.getSource() == player) {
                updateCurrentTimeLabel();
                // leave the slider alone right after the user moved it
                if (!sliderAdjusting)
                syncSliderToPlayer();
            }

        // Any adjust-slider change tries to start adjustment; beginAdjust ignores it when no
        // tracks are loaded or an adjustment is already running.
        if (e.getSource() == adjustSlider)
            beginAdjust();

        // Clears the drag flag once a non-dragging event has been handled, so later clock changes
        // move the slider again.
        sliderAdjusting = false;
    }

    /**
     * Update panel to refresh representation of playback properties.
     */
    public void update() {
        // refresh interactive elements
        timeSlider.setEnabled(player.hasTracks);
        // Both sliders are usable only while the clock has tracks.
        adjustSlider.setEnabled(player.hasTracks);

        // update text labels
        updateLabels();

        // update slider to match new selection
        syncSliderToPlayer();

        // tell the world
        frame.refresh();
    }

    /**
     * Update start and finish time labels.
     */
    private void updateLabels() {
        startTimeLabel.setText(player.getStartText());
        finishTimeLabel.setText(player.getEndText());
    }

    /**
     * Show the current time, with its suffix in gray.
     */
    private void updateCurrentTimeLabel() {
        // If the current text were "12:03:45" and the hundredths "07", the label would show
        // 12:03:45 followed by a gray italic ":07".
        currentTimeLabel.setText("<html>" +
                player.getCurrentText() +
                "<i style='color:gray'>" +
                ":" + player.getHundredthsText() + "</i>" + "</html>");
    }

    private void syncSliderToPlayer() {
        // adjust timeSlider position to match new selection
        timeSlider.setValue((int) (player.getPlaybackPosition() * 1000));
    }

    private void resetAdjustSlider() {
        // The value is zeroed before endAdjust so the change event it fires reaches beginAdjust
        // while waiting is still false and is ignored; in the other order the recentering would
        // start a new adjustment.
        adjustSlider.setValue(0);
        endAdjust();
    }

    /**
     * Adjustment loop: waits while idle, otherwise shifts the clock by an exponential offset.
     */
    public void run() {
        // Runs forever on animationThread: after a 50 ms sleep it blocks on this monitor while
        // waiting is true, then applies one step, so an active adjustment ticks roughly every 50
        // ms.
        for ( ; ; ) {
            final long nexp;
            try {

                Thread.sleep(50);

                if (waiting)
                    synchronized (this) {
                        while (waiting)
                            wait();
                    }
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop carries on to the step below.
                e.printStackTrace();
            }

            // get exponential offset :)
            nexp = (long)Math.pow(1.2, Math.abs(adjustSlider.getValue())) * ((adjustSlider.getValue() > 0) ? 1 : -1);

            // time
            player.advanceBy(nexp);
            lastSyncTime = lastUpdateTime = new Date().getTime();
        }
    }

    /**
     * Method called when adjustment slider is activated.
     */
    private synchronized void beginAdjust() {
        // if no data to apply to, just give up
        if (!player.hasTracks)
            return;

        // if already adjusting, give up
        if (waiting == false)
            return;

        // save state and activate adjustment player
        wasRunning = !player.paused;
        // The clock stays paused for the whole adjustment; endAdjust resumes it only if
        // wasRunning.
        player.pause();
        lastSyncTime = new Date().getTime();

        // create and begin thread
        if (animationThread == null) {
            // The first use starts the thread with waiting already false so it does not park;
            // later uses clear waiting and notify the parked thread, which needs this method to
            // hold the monitor.
            animationThread = new Thread(this);
            waiting = false;
            animationThread.start();
        } else
            if (waiting) {
                waiting = false;
                notify();
            }
    }

    /**
     * Method notifying that animation state should be reverted.
     */
    private void endAdjust() {
        // No notify is needed here: the thread finishes any step in progress and parks at its next
        // check after the 50 ms sleep.
        waiting = true;
        if (wasRunning)
            player.play();
    }

    /**
     * Callback for the scroll wheel: steps the clock one second per notch.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!player.hasTracks)
            return;

        final int d = e.getWheelRotation();
        // Two notches (rotation 2) move the clock forward 2000 ms; negative rotations move it
        // back.
        player.setCurrentTime(player.getCurrentDate().getTime() + d * 1000);
    }

}
