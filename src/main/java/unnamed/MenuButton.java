/*
 * A flat button that, on each press, pops its menu up just below its bottom-left corner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

// a button that opens its menu under itself
public final class MenuButton extends JButton implements ActionListener {
  private JPopupMenu menu;

  public MenuButton(String text, JPopupMenu menu) {
    super(text);
    setContentAreaFilled(false);
    this.menu = menu;
    addActionListener(this);
  }

  public final void actionPerformed(ActionEvent e) {
    // y = getHeight() puts the top of the menu at the button's lower edge.
    menu.show(this, 0, getHeight());
  }
}
