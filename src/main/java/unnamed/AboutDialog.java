/*
 * Builds and immediately shows a modeless about box. The box holds a centered image, an HTML label
 * assembled from localized strings, and an OK button that disposes the dialog. Sections are
 * stacked top to bottom in a vertical BoxLayout with fixed struts between them, and the packed
 * window is then centered on the screen.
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

public final class AboutDialog extends JDialog implements ActionListener {
	
  private JButton okButton= new JButton(Messages.getString("okButton"));

  public AboutDialog() {
    // A null owner frame leaves the dialog unowned, and false makes it modeless, so other windows
    // stay usable while it is open.
    super((JFrame) null, Messages.getString("infoTitle"), false);

    Container contentPane = getContentPane();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    contentPane.add(Box.createVerticalStrut(15));

    Box iconBox= Box.createHorizontalBox();
    ImageIcon icon= null;
	// If loading the image throws, the stack trace is printed and the label gets a null icon, so
	// the dialog still opens without a picture.
	try {
	  icon = new ImageIcon(IconResources.class.getResource("khan.jpg"));
  
	} catch (Exception e) {
	  e.printStackTrace();
	}
    JLabel iconLabel= new JLabel(icon);

    // Glue on both sides centers the icon horizontally.
    iconBox.add(Box.createHorizontalGlue());
    iconBox.add(iconLabel);
    iconBox.add(Box.createHorizontalGlue());

    contentPane.add(iconBox);

    contentPane.add(Box.createVerticalStrut(15));
    Box textBox= Box.createVerticalBox();
    textBox.add(Box.createHorizontalStrut(10));
    // Swing renders label text that starts with <html> as HTML, so the <br> tags break the lines.
    String content= "<html>" + Messages.getString("softwareName");
    content += "<br>Version " + Messages.getString("softwareVersion");
	content += "<br>" + Messages.getString("softwareDate");
    content += "<br>" + Messages.getString("copyright") + "<br><br>";
    content += "<br>" + Messages.getString("infoContent");
    JLabel jLabel= new JLabel(content);
    textBox.add(jLabel);
    textBox.add(Box.createHorizontalStrut(10));

    contentPane.add(Box.createVerticalStrut(8));
    contentPane.add(textBox);

    contentPane.add(Box.createVerticalStrut(30));
    Box buttonBox= Box.createHorizontalBox();
    buttonBox.add(okButton);
    contentPane.add(buttonBox);
    contentPane.add(Box.createVerticalStrut(15));

    okButton.addActionListener(this);

    // pack must run before centering, because getWidth and getHeight only hold real values once
    // layout has sized the window; a 1920x1080 screen and a 400x300 dialog give location (760,
    // 390).
    pack();
    Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (int) (screenSize.getWidth()-getWidth())/2,
    		(int) (screenSize.getHeight()-getHeight())/2);

    // The constructor shows the dialog itself, so creating an instance is enough to display it.
    setVisible(true);
  }

  /**
   * Only the OK button is registered, so any action here closes and releases the dialog.
   */
  public final void actionPerformed(ActionEvent e) {
    dispose();
  }
}
