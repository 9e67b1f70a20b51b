/*
 * Modal dialog that holds startup until a key passes LicenseVerifier.verify. It shows a read-only
 * ID built from LicenseVerifier.getChecksum, takes a key, and on success stores it in
 * MainWindow.prefs under "key" and disposes itself. The Quit button, closing the window, the fifth
 * failed attempt, or any exception while building the dialog end the program through
 * System.exit(0). Because the constructor itself calls setVisible(true) on a modal dialog,
 * constructing it blocks until one of those outcomes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Enregistrement
 */
public final class RegistrationDialog extends JDialog
        implements ActionListener, WindowListener {

    private JButton registerButton;
    private JButton quitButton;
    private JTextField keyField;
    private JTextField idField;
    // nombre d'essais
    private int attempts = 0;

    public RegistrationDialog() {
        super((JFrame) null, Messages.getString("registeringForm"), true);
        registerButton = new JButton(Messages.getString("registerButton"));
        quitButton = new JButton(Messages.getString("quitButton"));
        idField = new JTextField();
        keyField = new JTextField();

        Container contentPane = getContentPane();
        // The dialog listens to its own window so that closing it exits rather than just hiding
        // it.
        addWindowListener(this);
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        // On crée le champ pour entrer la clé
        keyField.setBackground(new Color(220, 220, 255));
        // Any exception while building the dialog, including from getChecksum or a message lookup,
        // prints its stack trace and exits.
        try {
            String registerTextA = Messages.getString("registerTextA");
            String registerTextB = Messages.getString("registerTextB");
            String registerTextC = Messages.getString("registerTextC");
            idField.setText("ID=" + LicenseVerifier.getChecksum());
            String registerTextD = Messages.getString("registerTextD");
            String enterKey = Messages.getString("enterKey");

            // on construit le panel
            Box panelA = Box.createHorizontalBox();
            panelA.add(Box.createHorizontalStrut(8));
            panelA.add(new JLabel(registerTextA));
            panelA.add(Box.createHorizontalStrut(8));

            Box panelB = Box.createHorizontalBox();
            panelB.add(Box.createHorizontalStrut(8));
            panelB.add(new JLabel(registerTextB));
            panelB.add(Box.createHorizontalStrut(8));

            Box panelC = Box.createHorizontalBox();
            panelC.add(Box.createHorizontalStrut(8));
            panelC.add(new JLabel(registerTextC));
            panelC.add(Box.createHorizontalStrut(8));
            panelC.add(idField);
            // Read-only: the ID can be selected but not edited.
            idField.setEditable(false);
            // A 300-pixel strut after the ID field widens this row and, through pack, the whole
            // dialog.
            panelC.add(Box.createHorizontalStrut(300));

            Box panelD = Box.createHorizontalBox();
            panelD.add(Box.createHorizontalStrut(8));
            panelD.add(new JLabel(registerTextD));
            panelD.add(Box.createHorizontalStrut(8));

            Box panelE = Box.createHorizontalBox();
            panelE.add(Box.createHorizontalStrut(8));
            panelE.add(new JLabel(enterKey));
            panelE.add(Box.createHorizontalStrut(8));
            panelE.add(keyField);
            panelE.add(Box.createHorizontalStrut(8));
            keyField.setText("");


            Box panelAction = Box.createHorizontalBox();
            panelAction.add(registerButton);
            panelAction.add(quitButton);

            contentPane.add(Box.createVerticalStrut(8));
            contentPane.add(panelA);
            contentPane.add(Box.createVerticalStrut(8));
            contentPane.add(panelB);
            contentPane.add(Box.createVerticalStrut(8));
            contentPane.add(panelC);
            contentPane.add(Box.createVerticalStrut(8));
            contentPane.add(panelD);
            contentPane.add(Box.createVerticalStrut(20));
            contentPane.add(panelE);
            contentPane.add(Box.createVerticalStrut(30));
            contentPane.add(panelAction);
            contentPane.add(Box.createVerticalStrut(8));

            registerButton.addActionListener(this);
            quitButton.addActionListener(this);

            // pack must come first: the centering below uses getWidth and getHeight, which only
            // hold the real size once the dialog is laid out.
            pack();
            // On place la boîte de dialogue au centre
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the dialog: for a 1920x1080 screen and a 500x300 dialog the corner lands at
            // (710, 390).
            setLocation((int) (dim.getWidth() - getWidth()) / 2, (int) (dim.getHeight() - getHeight()) / 2);
            // Blocks here until dispose or exit, since the dialog is modal.
            setVisible(true);

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        } // try
    } // constructor

    /**
     * Each Register press counts one attempt; a failed key clears the field and returns for the
     * first four, so the fifth failure falls through to exit, as does Quit.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == registerButton) {
            attempts++;
            String s = keyField.getText();
            if (LicenseVerifier.verify(s)) {
                // The verified key is saved before dispose lets the blocked constructor return.
                MainWindow.prefs.put("key", s);
                dispose();
                return;
            }
            keyField.setText("");
            if (attempts < 5) {
                return;
            }
        } // si on ferme
        // Reached by Quit or by a fifth failed key.
        System.exit(0);
    } // void actionPerformed()

    /**
     * The other WindowListener methods are empty; only closing matters.
     */
    public void windowOpened(WindowEvent event) {} 

    /**
     * Closing the window is treated as quitting.
     */
    public void windowClosing(WindowEvent event) {
        System.exit(0);
    } 

    public void windowClosed(WindowEvent event) {} 

    public void windowIconified(WindowEvent event) {} 

    public void windowDeiconified(WindowEvent event) {} 

    public void windowActivated(WindowEvent event) {} 

    public void windowDeactivated(WindowEvent event) {} 
} // class RegistrationDialog
