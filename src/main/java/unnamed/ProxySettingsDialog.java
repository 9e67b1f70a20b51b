package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The HTTP proxy used for the map tiles and the race server: host and port, kept in the preferences
 * ("proxyHost", "proxyPort") and applied as the http.proxyHost / http.proxyPort system properties.
 * The stored values are applied when the dialog is built, at start.
 */
public final class ProxySettingsDialog extends JDialog implements ActionListener {
	private JTextField hostField;
	private JTextField portField;
	private JButton okButton;
	private JButton cancelButton;

	public ProxySettingsDialog(JFrame owner) {
		super(owner, Messages.getString("proxySetting"), true);
		hostField = new JTextField(MainWindow.prefs.get("proxyHost", ""), 20);
		portField = new JTextField(MainWindow.prefs.get("proxyPort", ""), 6);
		okButton = new JButton(Messages.getString("okButton"));
		cancelButton = new JButton(Messages.getString("cancelButton"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(Messages.getString("proxyHost")));
		fields.add(hostField);
		fields.add(new JLabel(Messages.getString("proxyPort")));
		fields.add(portField);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		apply(MainWindow.prefs.get("proxyHost", ""), MainWindow.prefs.get("proxyPort", ""));
	}

	/** Sets (or, for an empty host, clears) the proxy of the HTTP connections. */
	public static void apply(String host, String port) {
		if (host.trim().length() == 0) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			return;
		}
		System.setProperty("http.proxyHost", host.trim());
		if (port.trim().length() > 0) {
			System.setProperty("http.proxyPort", port.trim());
		} else {
			System.clearProperty("http.proxyPort");
		}
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			String port = portField.getText().trim();
			MainWindow.prefs.put("proxyHost", hostField.getText().trim());
			MainWindow.prefs.put("proxyPort", port);
			apply(hostField.getText(), port);
		} else {
			hostField.setText(MainWindow.prefs.get("proxyHost", ""));
			portField.setText(MainWindow.prefs.get("proxyPort", ""));
		}
		setVisible(false);
	}
}
