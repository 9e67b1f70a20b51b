/*
 * Builds one button per entry of the parallel names, icons and tooltips arrays and sends every
 * press to the playback clock, chosen by the button's name. A button shows its icon when the image
 * resource is found, else its tooltip text. Stop both pauses the clock and resets it, go to the
 * start only resets it, and go to the end steps it.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.beldetec.resources.icons.IconResources;

/**
 * The player buttons of the playback bar: reverse play, play, pause, stop, go to the start, go to the end.
 */
public final class PlayerControls extends JPanel implements ActionListener {

	/**
	 * The three arrays are read with the same index, so they must keep the same length and order;
	 * the names are the keys that actionPerformed matches.
	 */
	private static final String[] names = { "reversePlay", "play", "pause", "stop", "goDebut", "goFin" };
	private static final String[] icons = { "ReversePlay.gif", "Play.gif", "Pause.gif", "Stop.gif", "Begin.gif", "End.gif" };
	private static final String[] tooltips = { "reverse play", "play", "pause", "stop", "go to the start", "go to the end" };

	private PlaybackClock player;

	public PlayerControls(PlaybackClock player) {
		this.player = player;
		setLayout(new GridLayout(1, names.length));
		for (int i = 0; i < names.length; i++) {
			JButton button = new JButton();
			URL image = IconResources.class.getResource(icons[i]);
			if (image != null) {
				button.setIcon(new ImageIcon(image));
			} else {
				button.setText(tooltips[i]);
			}
			button.setName(names[i]);
			button.setToolTipText(tooltips[i]);
			button.addActionListener(this);
			add(button);
		}
	}

	public final void actionPerformed(ActionEvent e) {
		String name = ((JButton) e.getSource()).getName();
		if (name.equals("reversePlay")) {
			player.playBackward();
		} else if (name.equals("play")) {
			player.playForward();
		} else if (name.equals("pause")) {
			player.togglePause();
		} else if (name.equals("stop")) {
			player.pause();
			player.resetClock();
		} else if (name.equals("goDebut")) {
			player.resetClock();
		} else if (name.equals("goFin")) {
			player.stepClock();
		}
	}
}
