/*
 * Builds a settings window for track display, launch animation, grid and boat drawing. Every
 * control reads its starting state from MainWindow.prefs and pushes it straight into the
 * MapController, so the controller reflects saved settings as soon as the frame is built, even
 * before it is shown. Later changes write the preference first and then update the controller:
 * sliders do this through their own change listeners, and buttons through actionPerformed. The
 * constructor only packs the frame; showing it is left to the caller.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TrackSettingsFrame extends JFrame implements ActionListener {

	/**
	 * Message keys for the launch radio buttons, parallel by index to launchOptionValues.
	 */
	private static final String launchOptionKeys[] = {"fullLaunch","neighboorLaunch","footprintLaunch","noneLaunch","full2neighboor","full2footprint","full2none"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	/**
	 * Message keys for the grid radio buttons; a button's index is itself the display mode passed
	 * to the controller.
	 */
	private static final String gridKeys[] = {"gridFull","gridMedium","gridLight","gridVeryLight","gridRedMedium"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * The value stored in trackLaunching for each launch button; e.g. index 4 (full2neighboor)
	 * gives 12.
	 */
	private final static int launchOptionValues[] = {1,2,3,4,12,13,14};
	
	private final MapController view;
	private JSlider pointsSlider;
	private JSlider boatLengthSlider;
	private JSlider boatWidthSlider;
	private JSlider boatOffsetSlider;
	private JLabel pointsLabel;
	private JLabel boatLengthLabel;
	private JLabel boatWidthLabel;
	private JLabel boatOffsetLabel;
	private JCheckBox colorSpeedBox;
	private JCheckBox focusedBox;
	private JCheckBox strokeBox;
	private JCheckBox boatBox;
	
	public TrackSettingsFrame(MapController view) {
		this.view = view;
		
		Box container = Box.createVerticalBox();
		setContentPane(container);
		
		JPanel loadPanel = new JPanel();
		loadPanel.setLayout(new GridLayout(launchOptionKeys.length,1));
		TitledBorder title1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("launchTrack")); //$NON-NLS-1$
		title1.setTitleColor(Color.BLUE);
		loadPanel.setBorder(title1);

		ButtonGroup group = new ButtonGroup();
		
		for(int i = 0; i < launchOptionKeys.length; i++) {
			JRadioButton rb = new JRadioButton(Messages.getString(launchOptionKeys[i]));
			// The plain index is the name that actionPerformed parses, and it tells these buttons
			// apart from the GRID ones.
			rb.setName(""+i); //$NON-NLS-1$
			rb.addActionListener(this);
			// The saved index defaults to 0, so the first button is chosen when nothing is stored;
			// a stored index outside 0..6 selects none and leaves trackLaunching as it was.
			boolean selected = MainWindow.prefs.getInt("launch2DOption",0)==i; //$NON-NLS-1$
			rb.setSelected(selected);
			if(selected) view.trackLaunching = launchOptionValues[i];
			group.add(rb);
			loadPanel.add(rb);
		}
		
		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(gridKeys.length,1));
		TitledBorder title4 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("gridSetting")); //$NON-NLS-1$
		title4.setTitleColor(Color.BLUE);
		gridPanel.setBorder(title4);

		ButtonGroup group2 = new ButtonGroup();
		
		for(int i = 0; i < gridKeys.length; i++) {
			JRadioButton rb = new JRadioButton(Messages.getString(gridKeys[i]));
			// Prefix plus one digit; actionPerformed reads the digit after the four-letter prefix.
			rb.setName("GRID"+i); //$NON-NLS-1$
			rb.addActionListener(this);
			// Defaults to index 2 when no grid preference is saved; only the selected button's
			// index reaches setDisplayMode.
			boolean selected = MainWindow.prefs.getInt("gridSetting",2)==i; //$NON-NLS-1$
			rb.setSelected(selected);
			if(selected) view.setDisplayMode(i);
			group2.add(rb);
			gridPanel.add(rb);
		}
		
		JPanel trackViewPanel = new JPanel();
		trackViewPanel.setLayout(new FlowLayout());
		TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("trajViewSettings")); //$NON-NLS-1$
		title.setTitleColor(Color.BLUE);
		trackViewPanel.setBorder(title);
		
		Box sliderBox = Box.createHorizontalBox();
		
		// Range 5 to 1000 points, starting at 200 until the saved value is applied below.
		pointsSlider = new JSlider(5,1000,200);
		pointsLabel = new JLabel();
		pointsSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int points = ((JSlider)e.getSource()).getValue();
					MainWindow.prefs.putInt("numberOfPointsTrack",pointsSlider.getValue()); //$NON-NLS-1$
					view.setPointLimit(points);
					pointsLabel.setText(""+points); //$NON-NLS-1$
				}
			}
		);
		
		// The listener is already attached, so this fires stateChanged, which saves the value and
		// calls setPointLimit, but only when the saved count differs from 200, since JSlider
		// notifies only on a real change; the next line sets the label, which would otherwise stay
		// empty in that case.
		pointsSlider.setValue(MainWindow.prefs.getInt("numberOfPointsTrack",200)); //$NON-NLS-1$
		pointsLabel.setText(""+MainWindow.prefs.getInt("numberOfPointsTrack",200)); //$NON-NLS-1$ //$NON-NLS-2$
		
		sliderBox.add(new JLabel(Messages.getString("numberOfPointsIn2D"))); //$NON-NLS-1$
		sliderBox.add(pointsSlider);
		sliderBox.add(pointsLabel);
		
		trackViewPanel.add(sliderBox);

		JPanel boatPanel = new JPanel();
		// Four rows: the show-boat box and three sliders.
		boatPanel.setLayout(new GridLayout(4,1));
		TitledBorder title2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("boatSettings")); //$NON-NLS-1$
		title2.setTitleColor(Color.BLUE);
		boatPanel.setBorder(title2);

		boatBox = new JCheckBox(Messages.getString("showBoat")); //$NON-NLS-1$
		// Shown by default; its state drives setAutoRefresh on the controller.
		boatBox.setSelected(MainWindow.prefs.getBoolean("showBoat",true)); //$NON-NLS-1$
		view.setAutoRefresh(boatBox.isSelected());
		boatBox.addActionListener(this);
		boatPanel.add(boatBox);
		
		Box sliderBox2 = Box.createHorizontalBox();

		boatLengthSlider = new JSlider(10,200,100);
		boatLengthLabel = new JLabel();
		boatLengthSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The slider works in tenths: 10..200 maps to 1.0..20.0, e.g. 80 gives 8.0.
					double boatLength = ((JSlider)e.getSource()).getValue()/10.0;
					MainWindow.prefs.putDouble("boatLength",boatLength); //$NON-NLS-1$
					view.setPointSpacing(boatLength);
					boatLengthLabel.setText(""+boatLength); //$NON-NLS-1$
				}
			}
		);
		// Stored doubles are scaled to tenths and truncated, e.g. 8.0 becomes 80 and so does 8.05;
		// values beyond the range are clamped by the slider.
		boatLengthSlider.setValue((int)(MainWindow.prefs.getDouble("boatLength",8.0)*10)); //$NON-NLS-1$
		boatLengthLabel.setText(""+MainWindow.prefs.getDouble("boatLength",8.0)); //$NON-NLS-1$ //$NON-NLS-2$

		sliderBox2.add(new JLabel(Messages.getString("boatLengthIn2D"))); //$NON-NLS-1$
		sliderBox2.add(boatLengthSlider);
		sliderBox2.add(boatLengthLabel);
		
		boatPanel.add(sliderBox2);
		
		Box sliderBox3 = Box.createHorizontalBox();

		boatWidthSlider = new JSlider(5,200,50);
		boatWidthLabel = new JLabel();
		boatWidthSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Tenths again: 5..200 maps to 0.5..20.0, and the default 3.5 starts the
					// slider at 35.
					double boatWidth = ((JSlider)e.getSource()).getValue()/10.0;
					MainWindow.prefs.putDouble("boatWidth",boatWidth); //$NON-NLS-1$
					view.setSmoothing(boatWidth);
					boatWidthLabel.setText(""+boatWidth); //$NON-NLS-1$
				}
			}
		);
		boatWidthSlider.setValue((int)(MainWindow.prefs.getDouble("boatWidth",3.5)*10)); //$NON-NLS-1$
		boatWidthLabel.setText(""+MainWindow.prefs.getDouble("boatWidth",3.5)); //$NON-NLS-1$ //$NON-NLS-2$

		sliderBox3.add(new JLabel(Messages.getString("boatWidthIn2D"))); //$NON-NLS-1$
		sliderBox3.add(boatWidthSlider);
		sliderBox3.add(boatWidthLabel);
		
		boatPanel.add(sliderBox3);
		
		Box sliderBox4 = Box.createHorizontalBox();

		boatOffsetSlider = new JSlider(0,200,0);
		boatOffsetLabel = new JLabel();
		boatOffsetSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// 0..200 maps to 0.0..20.0; the default 2.0 sets the slider to 20, which
					// differs from its initial 0, so this listener runs on first build.
					double boatOffsetY = ((JSlider)e.getSource()).getValue()/10.0;
					MainWindow.prefs.putDouble("boatOffsetY",boatOffsetY); //$NON-NLS-1$
					view.setOffset(boatOffsetY);
					boatOffsetLabel.setText(""+boatOffsetY); //$NON-NLS-1$
				}
			}
		);
		boatOffsetSlider.setValue((int)(MainWindow.prefs.getDouble("boatOffsetY",2.0)*10)); //$NON-NLS-1$
		boatOffsetLabel.setText(""+MainWindow.prefs.getDouble("boatOffsetY",2.0)); //$NON-NLS-1$ //$NON-NLS-2$

		sliderBox4.add(new JLabel(Messages.getString("boatOffsetYIn2D"))); //$NON-NLS-1$
		sliderBox4.add(boatOffsetSlider);
		sliderBox4.add(boatOffsetLabel);
		
		boatPanel.add(sliderBox4);
		
		JPanel launchAnimation = new JPanel();
		// Three rows, one per launch check box.
		launchAnimation.setLayout(new GridLayout(3,1));
		TitledBorder title3 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("launchTrack2")); //$NON-NLS-1$
		title3.setTitleColor(Color.BLUE);
		launchAnimation.setBorder(title3);
		
		Box colorSpeed = Box.createHorizontalBox();
		
		colorSpeedBox = new JCheckBox();
		colorSpeedBox.setSelected(MainWindow.prefs.getBoolean("launchColorSpeed",true)); //$NON-NLS-1$
		// These launch options are plain fields on the controller, set directly rather than
		// through methods.
		view.colorSpeed = colorSpeedBox.isSelected();
		colorSpeedBox.addActionListener(this);
		
		JLabel colorSpeedLabel = new JLabel(Messages.getString("launchColorSpeed")); //$NON-NLS-1$
		
		colorSpeed.add(colorSpeedBox);
		colorSpeed.add(colorSpeedLabel);
		
		launchAnimation.add(colorSpeed);
		
		Box focused = Box.createHorizontalBox();
		
		focusedBox = new JCheckBox();
		focusedBox.setSelected(MainWindow.prefs.getBoolean("launchFocused",false)); //$NON-NLS-1$
		view.focused = focusedBox.isSelected();
		focusedBox.addActionListener(this);
		
		JLabel focusedLabel = new JLabel(Messages.getString("launchFocused")); //$NON-NLS-1$
		
		focused.add(focusedBox);
		focused.add(focusedLabel);
		
		launchAnimation.add(focused);
		
		Box stroke = Box.createHorizontalBox();
		
		strokeBox = new JCheckBox();
		// Stored as an int 0 or 1 rather than a boolean; any nonzero saved value counts as
		// checked, and the controller gets 1 or 0.
		strokeBox.setSelected(MainWindow.prefs.getInt("launchStroke",0)!=0); //$NON-NLS-1$
		view.launchStroke = strokeBox.isSelected()?1:0;
		strokeBox.addActionListener(this);
		
		JLabel strokeLabel = new JLabel(Messages.getString("launchStroke")); //$NON-NLS-1$
		
		stroke.add(strokeBox);
		stroke.add(strokeLabel);
		
		launchAnimation.add(stroke);
		
		// Panels are stacked in this order, which differs from the order they were built.
		container.add(loadPanel);
		container.add(launchAnimation);
		container.add(trackViewPanel);
		container.add(gridPanel);
		container.add(boatPanel);
		
		// Sizes the frame to its panels without showing it.
		pack();
	}
	
	public void actionPerformed(ActionEvent e) {
		// The four check boxes are matched by identity first; any other source is taken to be a
		// radio button and identified by its name.
		if(e.getSource() == colorSpeedBox) {
			MainWindow.prefs.putBoolean("launchColorSpeed",colorSpeedBox.isSelected()); //$NON-NLS-1$
			view.colorSpeed = colorSpeedBox.isSelected();
		} else if(e.getSource() == boatBox) {
			MainWindow.prefs.putBoolean("showBoat",boatBox.isSelected()); //$NON-NLS-1$
			view.setAutoRefresh(boatBox.isSelected());
		} else if(e.getSource() == focusedBox) {
			MainWindow.prefs.putBoolean("launchFocused",focusedBox.isSelected()); //$NON-NLS-1$
			view.focused = focusedBox.isSelected();
		} else if(e.getSource() == strokeBox) {
			MainWindow.prefs.putInt("launchStroke",strokeBox.isSelected()?1:0); //$NON-NLS-1$
			view.launchStroke = strokeBox.isSelected()?1:0;
		} else {
			String name = ((AbstractButton)e.getSource()).getName();
			
			if(name.startsWith("GRID")) { //$NON-NLS-1$
				// e.g. the name GRID3 gives 3, which is saved as gridSetting and passed to
				// setDisplayMode.
				String sub = name.substring(4,5);
				int val = Integer.parseInt(sub);
				MainWindow.prefs.putInt("gridSetting",val); //$NON-NLS-1$
				view.setDisplayMode(val);
			} else {
				// A launch button name such as 5 gives launchOptionValues[5], which is 13, while
				// the raw index 5 is what gets saved.
				int val = Integer.parseInt(name);
				MainWindow.prefs.putInt("launch2DOption",val); //$NON-NLS-1$
				view.trackLaunching = launchOptionValues[val];
			}
		}
	}
}
