/*
 * Modal dialog that shows the licence terms as read-only HTML in a scroll pane, with widgets
 * stacked vertically between 20-pixel struts. With the mandatory flag it adds an accept checkbox
 * plus start and quit buttons. Only start with the box ticked closes it and stores acceptance in
 * the preferences; quit, or closing the window, ends the JVM. Without the flag, a single OK button
 * or closing the window just disposes it. The constructor shows the dialog itself, so building one
 * blocks until the user answers.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public final class LicenceDialog extends JDialog implements ActionListener, WindowListener {
    private JButton startButton;
    private JButton quitButton;
    private JCheckBox acceptBox;
    private JEditorPane licenceText;
    private JButton okButton;
    private boolean mandatory;

    public LicenceDialog(boolean flag) {
        super((JFrame)null, Messages.getString("licenceForm"), true);
        startButton = new JButton(Messages.getString("startButton"));
        quitButton = new JButton(Messages.getString("quitButton"));
        acceptBox = new JCheckBox(Messages.getString("accept"));
        licenceText = new JEditorPane("text/html", Messages.getString("licenceTerms"));
        okButton = new JButton("OK");
        mandatory = flag;
        licenceText.setEditable(false);
        startButton.addActionListener(this);
        quitButton.addActionListener(this);
        Container container = getContentPane();
        addWindowListener(this);
        // Axis 1 stacks the children from top to bottom.
        container.setLayout(new BoxLayout(container, 1));
        licenceText.setBackground(new Color(220, 220, 255));
        container.add(Box.createVerticalStrut(20));
        Box box;
        (box = Box.createHorizontalBox()).add(Box.createHorizontalStrut(20));
        JScrollPane jscrollpane = new JScrollPane(licenceText);
        box.add(jscrollpane);
        box.add(Box.createHorizontalStrut(20));
        container.add(box);
        container.add(Box.createVerticalStrut(20));
        Box box1 = Box.createHorizontalBox();
        if(flag) {
            container.add(acceptBox);
            container.add(Box.createVerticalStrut(20));
            // The 400-pixel strut pushes the two buttons towards the right.
            box1.add(Box.createHorizontalStrut(400));
            box1.add(startButton);
            box1.add(Box.createHorizontalStrut(20));
            box1.add(quitButton);
        } else {
            okButton.addActionListener(this);
            // In this mode box1 stays empty and adds only layout space.
            container.add(okButton);
        }
        container.add(box1);
        container.add(Box.createVerticalStrut(20));
        pack();
        // The fixed 800×600 size replaces the packed size, and the location centers that size on
        // the screen.
        setSize(800, 600);
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(dimension.getWidth() - getWidth()) / 2, (int)(dimension.getHeight() - getHeight()) / 2);
        // Because the dialog is modal, this call returns only once the dialog has been hidden or
        // disposed.
        setVisible(true);
        jscrollpane.scrollRectToVisible(new Rectangle(10, 10, 10, 10));
        JScrollBar jscrollbar;
        (jscrollbar = jscrollpane.getVerticalScrollBar()).setValue(jscrollbar.getMinimum());
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // Any source other than OK or start is taken as the quit button, which exits the process.
        if(actionevent.getSource() == okButton)
            dispose();
        else
        if(actionevent.getSource() == startButton) {
            if(acceptBox.isSelected()) {
                dispose();
                MainWindow.prefs.putBoolean("licenceAccepted", true);
            } else {
                // Without the tick the dialog stays open after the message.
                JOptionPane.showMessageDialog(null, Messages.getString("alertAcceptLicence"), "information", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } else
        {
            System.exit(0);
            return;
        }
    }

    public final void windowOpened(WindowEvent windowevent) {
    }

    public final void windowClosing(WindowEvent windowevent) {
        // Closing the window counts as quitting only when acceptance is mandatory.
        if(mandatory)
        {
            System.exit(0);
            return;
        } else
        {
            dispose();
            return;
        }
    }

    public final void windowClosed(WindowEvent windowevent) {
    }

    public final void windowIconified(WindowEvent windowevent) {
    }

    public final void windowDeiconified(WindowEvent windowevent) {
    }

    public final void windowActivated(WindowEvent windowevent) {
    }

    public final void windowDeactivated(WindowEvent windowevent) {
    }
}
