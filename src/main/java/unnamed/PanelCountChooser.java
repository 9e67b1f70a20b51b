/*
 * Shows a row of buttons, one per main panel configuration, each labelled with that
 * configuration's panel count. A click or a mouse-wheel turn selects a configuration, stores it in
 * the preferences, passes the index to the owner's removeTile and moves the highlight. Each
 * button's name carries its index.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Chooser panel for the main panel configuration.
 */
public final class PanelCountChooser extends JPanel implements ActionListener, MouseWheelListener {

	private MapController owner;
	private ArrayList buttons;
	private static final Font buttonFont = new Font(null, Font.PLAIN, 18);
	private final static Color selectedColor = new Color(240, 220, 220);

	/**
	 * Eleven labels, indices 0 to 10; several configurations share a count, so the index, not the
	 * label, identifies the choice.
	 */
	public final static String[] panelNumbers = new String[] { "1", "2",
			"2", "3", "3", "3", "4", "4", "4", "5", "5" };

	public PanelCountChooser(MapController owner, int selected) {
		this.owner = owner;
		buttons = new ArrayList();

		setLayout(new GridLayout(1, panelNumbers.length));
		for (int i = 0; i < panelNumbers.length; i++) {
			JButton button;
			button = new JButton(panelNumbers[i]);
			button.setName(i + "");
			button.addActionListener(this);
			button.setToolTipText(Messages.getString("numberOfPanelChooserTTT"));
			button.setFont(buttonFont);
			add(button);
			button.setOpaque(true);
			button.setBackground((i == selected) ? selectedColor : Color.WHITE);
			button.setBorder(BorderFactory.createEtchedBorder((i == selected) ? Color.RED : Color.GRAY, Color.LIGHT_GRAY));
			buttons.add(button);
		}
	}

	public final void actionPerformed(ActionEvent e) {
		// The index is read back from the name set in the constructor.
		int index = Integer.parseInt(((JButton) e.getSource()).getName());
		MainWindow.prefs.putInt("mainPanelConfiguration", index);
		owner.removeTile(index);

		// Only the clicked button keeps the red border and tinted background.
		for (int i = 0; i < buttons.size(); i++) {
			JButton b = (JButton) buttons.get(i);
			if (b == e.getSource()) {
				b.setBackground(selectedColor);
				b.setBorder(BorderFactory.createEtchedBorder(Color.RED, Color.LIGHT_GRAY));
			}else {
				b.setBackground(Color.WHITE);
				b.setBorder(BorderFactory.createEtchedBorder(Color.GRAY, Color.LIGHT_GRAY));
			}
		}
	}

	public final void mouseWheelMoved(MouseWheelEvent e) {
		int panels = owner.getTileCount();
		int move = e.getWheelRotation();
		panels += move;
		// Wraps around the eleven configurations: a count of 10 turned forward by 1 gives 11 and
		// goes to 0, and 0 turned back goes to 10.
		if (panels < 0) panels = 10;
		if (panels > 10) panels = 0;
		// The chosen button is made the event source so the identity check in actionPerformed
		// highlights it.
		actionPerformed(new ActionEvent(buttons.get(panels), 0, "", 0));
	}

}
