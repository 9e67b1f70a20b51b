package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class ParametersButton3 extends JButton implements ActionListener
{
    public RunsFrame parametersWindow;

    public ParametersButton3(RunsFrame dialog)
    {
        super("Parameters");
        setContentAreaFilled(false);
        parametersWindow = dialog;
        addActionListener(this);
    }

    public final void actionPerformed(ActionEvent Ae)
    {
            parametersWindow.setLocation((int) (this.getLocationOnScreen().getX() + this.getWidth()/2),
                    (int) (this.getLocationOnScreen().getY()));
        parametersWindow.setVisible(true);
    }
}
