/*
 * Shows a non-modal, ownerless dialog with two images stacked above a localized HTML text and an
 * OK button. All building, sizing, centering and showing happen in the constructor, so creating an
 * instance is enough to display it. The dialog itself handles the OK button's action, which
 * disposes it.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import com.beldetec.resources.icons.IconResources;

public final class CreativeCommonsDialog extends JDialog implements ActionListener {
	
	private JButton okButton = new JButton(Messages.getString("okButton")); //$NON-NLS-1$

	public CreativeCommonsDialog() {
		super((JFrame)null, Messages.getString("creativeCommonsTitle"), false);
		
		Container c = getContentPane();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		
		c.add(Box.createVerticalStrut(15));
		Box imageBox = Box.createHorizontalBox();
		Box osmBox = Box.createHorizontalBox();

		// Both icons stay null if loading throws; the exception is printed and the labels below
		// are then built without an image.
		ImageIcon cc = null;
		ImageIcon osm = null;
		
		try {
			cc = new ImageIcon(IconResources.class.getResource("creativeCommons.png")); //$NON-NLS-1$
			osm = new ImageIcon(IconResources.class.getResource("osm.png")); //$NON-NLS-1$
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		JLabel ccLabel = new JLabel(cc);
		JLabel osmLabel = new JLabel(osm);
		
		osmBox.add(Box.createHorizontalGlue());
		osmBox.add(osmLabel);
		osmBox.add(Box.createHorizontalGlue());
		
		c.add(osmBox);
		c.add(Box.createVerticalStrut(8));
		
		imageBox.add(Box.createHorizontalGlue());
		imageBox.add(ccLabel);
		imageBox.add(Box.createHorizontalGlue());
		
		c.add(imageBox);
		c.add(Box.createVerticalStrut(15));
		
		Box textBox = Box.createVerticalBox();
		textBox.add(Box.createHorizontalStrut(10));
		
		String html = Messages.getString("creativeCommonsContent"); //$NON-NLS-1$
		
		textBox.add(new JLabel(html));
		textBox.add(Box.createHorizontalStrut(10));

		c.add(Box.createVerticalStrut(8));
		c.add(textBox);
		c.add(Box.createVerticalStrut(30));
		
		Box finalBox = Box.createHorizontalBox();
		finalBox.add(okButton);
		
		c.add(finalBox);
		c.add(Box.createVerticalStrut(15));
		
		okButton.addActionListener(this);
		
		// pack must run before the centering below, since getWidth and getHeight give the packed
		// size; e.g. a 1920x1080 screen and a 400x300 dialog put it at (760, 390).
		pack();
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(d.getWidth()-getWidth())/2,(int)(d.getHeight()-getHeight())/2);
		setVisible(true);
	}

	/**
	 * Closing by OK has the same effect as the window close button, which also disposes.
	 */
	public void actionPerformed(ActionEvent e) {
		dispose();
	}

}
