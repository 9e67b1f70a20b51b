/*
 * Button labelled Parameters with no filled background. A click opens the settings dialog with its
 * left edge at the button's horizontal centre and its top level with the button's top, in screen
 * coordinates.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class ParametersButton extends JButton implements ActionListener {
	public GraphSettingsFrame parametersDialog;
	
	public ParametersButton(GraphSettingsFrame parametersDialog) {
		super("Parameters");
		this.setContentAreaFilled(false);
		this.parametersDialog = parametersDialog;
		addActionListener(this);
	}
	
	public final void actionPerformed(ActionEvent e) {
		parametersDialog.setLocation((int)(getLocationOnScreen().getX() + getWidth()  / 2),
		                             (int) getLocationOnScreen().getY());
		parametersDialog.setVisible(true);
	}
}
