/*
 * Pressing Enter in the field and clicking the + button both reach actionPerformed, so either one
 * adds the annotation.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

// input row of the annotation log: adds the typed text as an annotation at the clock's current time
public final class InputPanel extends JPanel implements ActionListener {
  public JTextField field;
  public Box box;
  private MarkList log;
  private PlaybackClock clock;

  public InputPanel(MarkList log, PlaybackClock clock) {
    this.log = log;
    this.clock = clock;
    setLayout(new BorderLayout());
    setOpaque(false);

    field = new JTextField(20);
    field.addActionListener(this);

    JButton addButton = new JButton("+");
    addButton.addActionListener(this);

    box = Box.createHorizontalBox();
    box.add(field);
    box.add(addButton);
    add(box, BorderLayout.CENTER);
  }

  public final void actionPerformed(ActionEvent e) {
    String text = field.getText().trim();

    // Empty or whitespace-only input adds nothing and leaves the field as it is.
    if (text.length() == 0)
      return;

    // The timestamp is the clock's current date in milliseconds.
    log.add(new Annotation(clock.getCurrentDate().getTime(), text));
    // Clearing the field keeps a second Enter from adding the same note again.
    field.setText("");
  }
}
