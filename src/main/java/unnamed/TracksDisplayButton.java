/*
 * A transparent "Parameters" button that shows its frame when clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class TracksDisplayButton extends JButton implements ActionListener
{
    public TracksDisplayFrame parametersWindow;

    public TracksDisplayButton(TracksDisplayFrame dialog)
    {
        super("Parameters");
        setContentAreaFilled(false);
        parametersWindow = dialog;
        addActionListener(this);
    }

    public final void actionPerformed(ActionEvent e)
    {
            // Puts the frame's top-left corner at the button's horizontal middle and top edge on
            // screen, so the button must be showing when clicked.
            parametersWindow.setLocation((int) (this.getLocationOnScreen().getX() + this.getWidth()/2),
                    (int) (this.getLocationOnScreen().getY()));
        parametersWindow.setVisible(true);
    }
}
