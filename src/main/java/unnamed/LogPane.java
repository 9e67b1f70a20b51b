package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Highlighter for displaying annotations in a log of events. This displays a timeline
 * of each event, and marks the annotation of the currently selected event in the log.
 */
public final class LogPane extends JTextPane implements ChangeListener, MouseListener, Clock {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread
     * only.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public MarkList logModel;

    private DefaultStyledDocument document;

    public PlaybackClock clock;

    private Date scratchDate;

    /**
     * One MarkerEntry per log entry, in entry order, holding the offset where its row starts. The
     * lookups below assume times rise with index.
     */
    private ArrayList markers;

    private SimpleAttributeSet boldStyle;

    private SimpleAttributeSet redStyle;

    private SimpleAttributeSet plainStyle;

    private SimpleAttributeSet underlineStyle;

    /**
     * Holds a document offset returned by indexAtTime, not a list index; it is -1 before the first
     * highlight.
     */
    private int highlightedIndex = -1;

    /**
     * Listener that will be called whenever view is re-painted
     */
    public ChangeListener paintListener;

    /**
     * Construct a new log highlighter displaying the given data
     * @param _logModel source data
     * @param _clock timeline we'll be sending through
     */
    public LogPane(MarkList _logModel, PlaybackClock _clock) {
        logModel = _logModel;

        clock = _clock;

        document = new DefaultStyledDocument();
        setDocument(document);

        setEditable(false);

        scratchDate = new Date();
        markers = new ArrayList();

        boldStyle = new SimpleAttributeSet();
        redStyle = new SimpleAttributeSet();
        plainStyle = new SimpleAttributeSet();
        underlineStyle = new SimpleAttributeSet();

        StyleConstants.setBold(plainStyle, false);
        StyleConstants.setBold(boldStyle, true);
        StyleConstants.setForeground(redStyle, Color.RED);
        StyleConstants.setUnderline(underlineStyle, true);

        logModel.addChangeListener(this);

        addMouseListener(this);

        clock.addListener(this);
    }

    /**
     * Re-process the annotations and deliver a set of styled rows for the log
     * @param _event model change
     */
    public final void stateChanged(ChangeEvent _event) {
        // Markers and text are rebuilt together on every change so offsets match the new document.
        markers.clear();
        try {
            document.remove(0, document.getLength());
            for (int i = 0; i < logModel.entries.size(); i++) {
                int lastRowPosition = document.getLength();
                Annotation annotation = ((Annotation)logModel.entries.get(i));
                // The offset is taken before inserting, so it points at the start of the row's
                // timestamp.
                MarkerEntry marker = new MarkerEntry(this, annotation.timestamp, document.getLength());
                //noinspection unchecked
                markers.add(marker);
                // indexAtTime also sets logModel.selected as a side effect.
                int newPosition = indexAtTime(clock.getCurrentDate().getTime());
                document.insertString(document.getLength(),
                        formatTimestamp(annotation.timestamp), redStyle);
                document.insertString(document.getLength(),
                        annotation.text + "\n", null);
            }
            // Allow a little while to pass then highlight the record at the clock's current time.
            new Thread() {
                public final void run() {
                    try {
                        Thread.sleep(800L);
                        SwingUtilities.invokeLater(new Runnable() {
                            public final void run() {
                                setTime(clock.getCurrentDate().getTime());
                            }
                        });
                    } catch (InterruptedException _ie) {
                        _ie.printStackTrace();
                    }
                }
            }.start();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply the time zone of the clock to a log timestamp for formatting
     * @param _time unshifted GMT timestamp
     * @return formatted timestamp for display
     */
    private String formatTimestamp(long _time){
        // Example: an offset of 2 hours adds 7,200,000 ms.
        scratchDate.setTime(_time + (long)clock.getHourOffset() * 60 * 60 * 1000);
        return new StringBuffer().append("[")
                        .append(TIME_FORMAT.format(scratchDate))
                        .append("] ").toString();
    }

    /**
     * Return the timestamp of the log entry that corresponds to a given point
     * in the model text.
     * @param _offset a mark in the document
     * @return timestamp of the annotation at that point
     */
    private long timeAtOffset(int _offset){
        // Finds the last marker whose offset is not past _offset; offsets before the first marker
        // map to entry 0.
        int insertionIndex;

        if (markers.size() == 0)
            return 0;

        insertionIndex = markers.size() - 1;
        for (int i = 0; i < markers.size(); ++i) {
            MarkerEntry marker;
            if ((marker = (MarkerEntry)markers.get(i)).offset > _offset) {
                insertionIndex = i - 1;
                break;
            }
        }
        if (insertionIndex < 0)
            insertionIndex = 0;

        MarkerEntry marker;
        return (marker = (MarkerEntry)markers.get(insertionIndex)).time;
    }

    /**
     * Return the offset of the log entry that would be (in the text model)
     * at the point when a given time is index.
     * @param _time timestamp of the log we're looking for
     * @return offset in the model document corresponding to that time
     */
    private int indexAtTime(long _time){
        // Times before the first entry select entry 0; times after the last select the last.
        int insertionIndex;

        if (markers.size() == 0)
            return 0;

        insertionIndex = markers.size() - 1;
        for (int i = 0; i < markers.size(); ++i) {
            MarkerEntry marker;
            if ((marker = (MarkerEntry)markers.get(i)).time > _time) {
                insertionIndex = i - 1;
                break;
            }
        }
        if (insertionIndex < 0)
            insertionIndex = 0;
        MarkerEntry marker;
        marker = (MarkerEntry)markers.get(insertionIndex);

        // Relies on entries and markers sharing indexes.
        logModel.selected = (Annotation)logModel.entries.get(insertionIndex);

        return marker.offset;
    }

    /**
     * Return the (text model) offset of the log entry prior to the
     * entry at the point when a given time is index.
     * @param _time timestamp of the log we're looking for
     * @return offset in the model document corresponding to that time
     */
    private int endOffsetAt(long _time){
        // Returns the start of the first entry later than _time, which ends the highlighted row;
        // with none, it returns the last document position.
        int insertIndex;

        if (markers.size() == 0)
            return 0;

        insertIndex = -1;
        for (int i = 0; i < markers.size(); ++i) {
            MarkerEntry marker;
            if ((marker = (MarkerEntry)markers.get(i)).time > _time) {
                insertIndex = i;
                break;
            }
        }
        if (insertIndex == -1)
            return Math.max(0, document.getLength() - 1);

        MarkerEntry marker;
        return (marker = (MarkerEntry)markers.get(insertIndex)).offset;
    }

    /**
     * On a mouse click, set the current time in the timeline to that of the log entry clicked on.
     * @param _mouseEvent click
     */
    public final void mouseClicked(MouseEvent _mouseEvent) {
        // viewToModel gives the character offset under the click; the clock moves to the time of
        // the row containing it.
        long s = timeAtOffset(viewToModel(_mouseEvent.getPoint()));
        clock.setCurrentTime(s);
    }

    public final void mousePressed(MouseEvent mouseEvent) {
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
    }

    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    public final void mouseExited(MouseEvent mouseEvent) {
    }

    /**
     * Move to a given point in time, highlighting any log entries that match the time
     * @param _time new current timeline position
     */
    public final void setTime(long _time) {
        int insertIndex = indexAtTime(_time);

        // Styles are redone only when the highlighted row changes.
        if (insertIndex == highlightedIndex)
            return;

        highlightedIndex = insertIndex;

        try {
            // modelToView returns null before the pane is laid out, so scrolling is skipped then.
            if (modelToView(insertIndex) == null)
                return;
            scrollRectToVisible(modelToView(insertIndex));
        } catch (BadLocationException _ble) {
            _ble.printStackTrace();
        }

        int endOffset = endOffsetAt(clock.getCurrentDate().getTime());

        // Bold is cleared everywhere before the current row is bolded; false merges attributes
        // rather than replacing them.
        document.setCharacterAttributes(0, document.getLength(), plainStyle, false);
        document.setCharacterAttributes(insertIndex, endOffset - insertIndex, boldStyle, false);
    }

    public final long getStartMillis() {
        return 0;
    }

    /**
     * Notify a watching listener if the log renders to screen
     * @param _graphics obj to paint to
     */
    public final void paintComponent(Graphics _graphics) {
        super.paintComponent(_graphics);
        // paintListener must be assigned before the first paint, since it is called
        // unconditionally.
        paintListener.stateChanged(new ChangeEvent(this));
    }
}
