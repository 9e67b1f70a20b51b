/*
 * Holds five named speed-to-colour scales, lets the user pick the one in use, rename a scale by
 * double-clicking its label, and import, export or reset them all. Each scale is saved in the
 * preferences as text on every change and loaded from there at start-up unless the application's
 * reset flag is set. Radio choices and scale edits both end in fireChanged, which tells the
 * registered listeners. The selected index picks the scale and legend bar that the getters return.
 */
package unnamed;

import com.beldetec.core.main.GpsarPro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SpeedColorsFrame extends JFrame implements ChangeListener,
ActionListener {

	private ArrayList listeners;
	/**
	 * Message keys that give each scale its default name; their count fixes how many scales exist.
	 */
	public static final String[] SETTING_NAMES = { "training", "slalom", "speedForColor", "formula", "sailBoat" };
	public static final int SETTING_COUNT = SETTING_NAMES.length;

	private final ColorScale[] settings;
	private final LegendPainter[] colorBars;
	/**
	 * Restored from the preferences; the getters index both arrays with it.
	 */
	private int selectedIndex = 0;
	private ButtonGroup group;
	private JButton exportButton;
	private JButton importButton;
	private JButton resetButton;

	public SpeedColorsFrame() {
		super(Messages.getString("colorsToSpeedFrameName"));

		listeners = new ArrayList();

		settings = new ColorScale[SETTING_COUNT];
		colorBars = new LegendPainter[SETTING_COUNT];

		Box listBox = Box.createVerticalBox();
		listBox.add(Box.createVerticalStrut(8));
		group = new ButtonGroup();

		selectedIndex = MainWindow.prefs.getInt("speedColorSettingsIndex", 0);

		for (int i = 0; i < SETTING_COUNT; i++) {
			String s = MainWindow.prefs.get("newSpeedColorSettingNum" + i, null);
			ColorScale loadedSettings = null;
			// Saved text format: a name line, then fifteen pairs of lines holding an upper limit
			// and an RGB colour as integers, then one further line and the colour for slot 15.
			if (s != null && !GpsarPro.reset) {
				try {
					loadedSettings = new ColorScale();
					BufferedReader r = new BufferedReader(new StringReader(s));
					String name = r.readLine();
					loadedSettings.setName(name);
					for (int lim = 0; lim < 15; lim++) {
						String numberText = r.readLine();
						int upLimit = Integer.parseInt(numberText);
						loadedSettings.setUpValue(lim, upLimit);

						String colorText = r.readLine();
						int color = Integer.parseInt(colorText);
						Color c = new Color(color);
						loadedSettings.setColor(lim, c);
					}
					// The slot-15 colour is optional; if its lines are missing or unreadable the
					// scale keeps its default for that slot.
					try {
						r.readLine();
						String colorText = r.readLine();
						int color = Integer.parseInt(colorText);
						Color c = new Color(color);
						loadedSettings.setColor(15, c);
					}catch (Exception u) {
					}
				}catch (Exception r) {
					// Any other parse failure throws away the partial scale, and a default one
					// named from its message key is used instead.
					loadedSettings = null;
					r.printStackTrace();
				}
			}
			if (loadedSettings == null) {
				loadedSettings = new ColorScale();
				loadedSettings.setName(Messages.getString(SETTING_NAMES[i]));
			}
			settings[i] = loadedSettings;

			Box itemBox = Box.createHorizontalBox();
			final JRadioButton radio = new JRadioButton();
			radio.setSelected(i == selectedIndex);
			radio.setName(""+i);
			radio.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					selectedIndex = Integer.parseInt(radio.getName());
					MainWindow.prefs.putInt("speedColorSettingsIndex", selectedIndex);
					fireChanged();
				}
			});
			itemBox.add(radio);
			group.add(radio);

			final int index = i;
			// Every change to a scale notifies this frame's listeners and rewrites that scale's
			// preference entry; index is a final copy so each listener keeps its own loop value.
			loadedSettings.addChangeListenerAndNotify(new ChangeListener() {
				public final void stateChanged(ChangeEvent e) {
					fireChanged();
					try {
						MainWindow.prefs.put("newSpeedColorSettingNum" + index, settings[index].toConfigString());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}, true);
			LegendPainter bar = new LegendPainter(settings[i]);
			colorBars[i] = bar;
			bar.setToolTipText(Messages.getString("colorSpeedTTT"));
			bar.setPreferredSize(new Dimension(600, 30));
			itemBox.add(Box.createHorizontalStrut(10));
			itemBox.add(bar);
			itemBox.add(Box.createHorizontalStrut(30));

			final JLabel label = new JLabel(settings[i].name);
			label.setPreferredSize(new Dimension(150, 30));
			label.setToolTipText(Messages.getString("labelColorSpeedTTT"));
			label.addMouseListener(new MouseAdapter() {
				public final void mouseClicked(MouseEvent e) {
					// Only a double click opens the rename dialog; a cancelled or empty entry
					// leaves the name unchanged.
					int n = e.getClickCount();
					switch(n) {
					case 2:
						String s = JOptionPane.showInputDialog(SpeedColorsFrame.this, Messages.getString("newName"), settings[index].name);
						if(s!=null && s.length()>0) {
							settings[index].setName(s);
							label.setText(s);
						}
						break;
					}
				}
			});
			itemBox.add(label);

			listBox.add(itemBox);
			listBox.add(Box.createVerticalStrut(8));
		}
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(listBox, BorderLayout.CENTER);

		importButton = new JButton(Messages.getString("importColors"));
		exportButton = new JButton(Messages.getString("exportColors"));
		resetButton = new JButton(Messages.getString("resetColors"));
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(importButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(exportButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(resetButton);
		buttonBox.add(Box.createHorizontalGlue());
		importButton.addActionListener(this);
		exportButton.addActionListener(this);
		resetButton.addActionListener(this);
		cp.add(buttonBox, BorderLayout.SOUTH);
		this.pack();
		// Built hidden; showing it is left to the caller.
		setVisible(false);
	}

	private void resetSettings() {
		for(int i=0; i<settings.length; i++)
			settings[i].reset();
	}

	public final ColorScale getSelectedSettings() {
		return settings[selectedIndex];
	}

	public final LegendPainter getSelectedBar() {
		return colorBars[selectedIndex];
	}

	public final void fireChanged() {
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener l = (ChangeListener) listeners.get(i);
			// A fresh event with this frame as source is made for each listener.
			l.stateChanged(new ChangeEvent(this));
		}
	}

	public final void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public final void stateChanged(ChangeEvent e) {
		fireChanged();
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == resetButton) {
			resetSettings();
		}
		if (e.getSource() == exportButton) {
			// The export is the five config strings joined in order, which readSettings reads back
			// in the same order.
			FileExporter.export(new TextFileWriter(exportText()), 10, true);
		}
		if (e.getSource() == importButton) {
			FileHolder target = new FileHolder();
			// chooseAndLoad is expected to set target.file; importFile prints any failure to open
			// or read it.
			FileHistory.chooseAndLoad(target, 10, true);
			importFile(target.file);
		}
	}

	private String exportText() {
		String r = "";
		for(int i=0; i<settings.length; i++) {
			r+=settings[i].toConfigString();
		}
		return r;
	}

	private void importFile(File file) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"))) {
			readSettings(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads all five scales in order, in the export format; an error stops reading there, so
	 * scales read before it keep their new values.
	 */
	public final void readSettings(BufferedReader r) {
		try {
			for (int i = 0; i < settings.length; i++) {
				String name = r.readLine();
				settings[i].setName(name);
				for (int lim = 0; lim < 15; lim++) {
					String numberText = r.readLine();
					int upLimit = Integer.parseInt(numberText);
					settings[i].setUpValue(lim, upLimit);
					String colorText = r.readLine();
					int color = Integer.parseInt(colorText);
					Color c = new Color(color);
					settings[i].setColor(lim, c);
				}
				// the colour over the last limit, as the export writes it (files without it are read too)
				r.mark(256);
				if ("overBound".equals(r.readLine())) {
					settings[i].setColor(15, new Color(Integer.parseInt(r.readLine())));
				} else {
					r.reset();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
