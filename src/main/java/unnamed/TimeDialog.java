/*
 * Shows a given date and time editor in a non-modal window with no owner, centred on screen.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A small window showing a date and time editor.
 */
public final class TimeDialog extends JDialog {

    public DateTimeEditor editor;

    public TimeDialog(String title, DateTimeEditor editor) {
        super((Frame) null, title, false);
        this.editor = editor;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor, BorderLayout.CENTER);
        // Sizing must follow adding the editor, and centring uses that size.
        pack();
        setLocationRelativeTo(null);
    }
}
