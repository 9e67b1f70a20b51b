/*
 * Button labelled "Parameters", with no painted content area, that positions the given settings
 * dialog beside itself and shows it when clicked.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class TrackViewSettingsButton extends JButton implements  ActionListener
{

private TrackViewSettingsDialog parametersFrame;
public TrackViewSettingsButton(TrackViewSettingsDialog parm)
    {
    super("Parameters");
    setContentAreaFilled(false);
    parametersFrame=parm;

    addActionListener(this);
    }
    public final void actionPerformed(ActionEvent e)
    {
        // The left edge sits at the button's centre. The top is the button's top or, if higher,
        // screen height minus 30 minus dialog height, e.g. 650 for a 400-high dialog on a 1080
        // screen.
        parametersFrame.setLocation((int) (getLocationOnScreen().getX()+getWidth()/2), (int) Math.min((int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()-30-parametersFrame.getSize().getHeight()),  (int) getLocationOnScreen().getY()));
        parametersFrame.setVisible(true);
    }
}
