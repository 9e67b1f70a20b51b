/*
 * Shows the wind model's direction as a labelled value with a unit, updating the text on each
 * change notification from the model; mode 0 shows whole degrees and mode 1 radians.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DirectionPanel extends JPanel implements ChangeListener {
	private WindModel model;
	private int mode;
	private JLabel valueLabel;
	  
	/**
	 * Indexed by mode: 0 selects degrees, 1 radians.
	 */
	private static final String[] units = { "°", "rad" };

	  public DirectionPanel(WindModel model, int mode) {
	    this.model= model;
	    this.mode= mode;
	    valueLabel= new JLabel("", JLabel.RIGHT);

	    valueLabel.setPreferredSize(new Dimension(60, 15));

	    setLayout(new BorderLayout());
	    add(new JLabel("Direction :"), BorderLayout.WEST);
	    add(valueLabel, BorderLayout.CENTER);
	    add(new JLabel(units[mode], JLabel.LEFT), BorderLayout.EAST);

	    ((JLabel) getComponent(0)).setOpaque(false);
	    valueLabel.setOpaque(false);
	    ((JLabel) getComponent(2)).setOpaque(false);

	    model.addChangeListener(this);
	  }

	  public final void stateChanged(ChangeEvent e) {
	    double direction= model.direction;
	    String value= "";

	    // Converts radians to degrees and truncates toward zero, so pi/2 gives 90.
	    if (mode == 0)
	      value= "" + (int) (direction / 2.0 / Math.PI * 360);

	    if (mode == 1) {
	      value= "" + direction;
	      // Keeps at most the first five characters, so 1.5707963 shows as 1.570.
	      value= value.substring(0, Math.min(5, value.length()));
	    }

	    if (valueLabel != null)
	      valueLabel.setText(value);
	  }
	}
