/*
 * Edits a point in time through six text fields, year to second, backed by a Calendar. It shows a
 * formatted preview and reports each accepted change to a TimeCallback as epoch milliseconds. A
 * field is applied on Enter or when it loses focus: valid input updates values, then the calendar,
 * the preview and the callback, while invalid input restores the old text. The PlaybackClock
 * supplies the current time for the button, and through onRangeChanged it supplies the hour offset
 * that sets both the calendar zone and the preview shift.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class DateTimeEditor extends JPanel implements ActionListener,FocusListener,RangeListener {

	private Date date = new Date();
	private PlaybackClock timeSource;
	/**
	 * Hours added only to the preview date, never to the millis sent to the callback.
	 */
	private int utcOffsetHours = 0;
	private TimeCallback listener;
	
	private static final String[] fieldNames = {"year","month","day","hour","minute","second"};
	/**
	 * Per-field bounds in Calendar terms, indexed like fieldNames; month is zero-based, so 0..11.
	 */
	private static final int minValues[] = {1971,0,0,0,0,0};
	private static final int maxValues[] = {2050,11,31,23,59,59};
	private JTextField[] fields = new JTextField[fieldNames.length];
	private int[] values = new int[fieldNames.length];
	
	private Calendar calendar;
	private JLabel previewLabel;
	
	public DateTimeEditor(PlaybackClock dateTimeSource,long initialTime,TimeCallback timeListener) {
		listener = timeListener;
		timeSource = dateTimeSource;
		
		calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(initialTime);
		
		values[0] = calendar.get(Calendar.YEAR);
		values[1] = calendar.get(Calendar.MONTH);
		values[2] = calendar.get(Calendar.DAY_OF_MONTH);
		values[3] = calendar.get(Calendar.HOUR_OF_DAY);
		values[4] = calendar.get(Calendar.MINUTE);
		values[5] = calendar.get(Calendar.SECOND);
		
		Box textFields = Box.createHorizontalBox();

		for(int i=0;i<fieldNames.length;i++) {
			JLabel label;
			JPanel panel;
			
			label = new JLabel(fieldNames[i]);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			// Shows the month one-based, e.g. a stored 0 appears as 1; the year field is 4 columns
			// wide and the others 2.
			fields[i] = new JTextField(""+(values[i]+((i==1)?1:0)),(i==0)?4:2);
			panel = new JPanel();
			panel.setLayout(new GridLayout(2,1));
			panel.add(label);
			panel.add(fields[i]);
			textFields.add(panel);
			textFields.add(Box.createHorizontalStrut(30));
			
			fields[i].addActionListener(this);
			fields[i].addFocusListener(this);
			// The index is stored as the single-digit name that applyField parses back.
			fields[i].setName(""+i);
		}
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(previewLabel = new JLabel());
		previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		add(Box.createVerticalStrut(10));
		add(textFields);
		add(Box.createVerticalStrut(10));
		JLabel tmp = new JLabel(Messages.getString("enterToValid"));
		tmp.setHorizontalTextPosition(SwingConstants.CENTER);
		add(tmp);
		add(Box.createVerticalStrut(10));
		JButton jb = new JButton(Messages.getString("setFromCurrentTime"));
		jb.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Date currentDate = timeSource.getCurrentDate();
				currentDate.getTime();
				// The clock's current time is copied into the calendar, then reloadFields shows it
				// and reports it to the callback.
				calendar.setTimeInMillis(timeSource.getCurrentDate().getTime());
				reloadFields();
			}
		});
		add(jb);
		add(Box.createVerticalStrut(10));
			
		previewLabel.setAlignmentX(0.5f);
		tmp.setAlignmentX(0.5f);
		textFields.setAlignmentX(0.5f);
		
		// Registers before the first commit; commitFields then reports the initial time to the
		// callback.
		timeSource.addRangeListener(this);
		
		commitFields();
	}
	
	private void commitFields() {
		calendar.set(Calendar.YEAR,values[0]);
		calendar.set(Calendar.MONTH,values[1]);
		calendar.set(Calendar.DAY_OF_MONTH,values[2]);
		calendar.set(Calendar.HOUR_OF_DAY,values[3]);
		calendar.set(Calendar.MINUTE,values[4]);
		calendar.set(Calendar.SECOND,values[5]);
		
		// e.g. an offset of 2 hours adds 7,200,000 ms to the preview only.
		date.setTime(calendar.getTimeInMillis()+utcOffsetHours*3600000L);
		previewLabel.setText("<html><center><p style='color:red;font-size:16'>"+RealTimeline.dateFormat.format(date)+"</p></center></html>");
		
		listener.onTime(calendar.getTimeInMillis());
		listener.onTime(calendar.getTimeInMillis());
	}
	
	public void reloadFields() {
		updateFields(true);
	}
	
	private void updateFields(boolean updateListener) {
		values[0] = calendar.get(Calendar.YEAR);
		values[1] = calendar.get(Calendar.MONTH);
		values[2] = calendar.get(Calendar.DAY_OF_MONTH);
		values[3] = calendar.get(Calendar.HOUR_OF_DAY);
		values[4] = calendar.get(Calendar.MINUTE);
		values[5] = calendar.get(Calendar.SECOND);
		
		for(int i=0;i<fieldNames.length;i++) {
			fields[i].setText(""+(values[i]+((i==1)?1:0)));
		}

		date.setTime(calendar.getTimeInMillis()+utcOffsetHours*3600000L);
		previewLabel.setText("<html><center><p style='color:red;font-size:16'>"+RealTimeline.dateFormat.format(date)+"</p></center></html>");
		
		// setTimeMillis passes false, so times pushed in from outside are not reported back to the
		// callback.
		if(updateListener) listener.onTime(calendar.getTimeInMillis());
	}

	public void actionPerformed(ActionEvent e) {
		applyField((JTextField)e.getSource());
	}
	
	private void applyField(JTextField field) {
		// the field's name is its index
		int index = field.getName().charAt(0)-48;
		String text = fields[index].getText();
		int num = 0;
		boolean valid = true;
		
		try {
			num = Integer.parseInt(text);
			// The typed month is one-based; e.g. 3 becomes 2 before the range check.
			if(index==1) num--;
			if(num < minValues[index] || num > maxValues[index]) valid = false;
		} catch(Exception f) {
			valid = false;
		}
		
		if(!valid) {
			// Non-numeric or out-of-range text is replaced by the last accepted value, and nothing
			// is committed.
			fields[index].setText(""+(values[index]+((index==1)?1:0)));
			return;
		}
		
		values[index] = num;
		
		commitFields();
	}

	public void focusGained(FocusEvent e) {
		
	}

	public void focusLost(FocusEvent e) {
		applyField((JTextField)e.getSource());
	}
	
	public void setTimeMillis(long time) {
		calendar.setTimeInMillis(time);
		updateFields(false);
	}
	
	public void onRangeChanged(PlaybackClock clock) {
		utcOffsetHours = timeSource.getHourOffset();
		
		java.util.Calendar cal = Calendar.getInstance();
		
		// Whole hours only, by integer division; e.g. clock offset 1, zone +1 h and DST +1 h give
		// 3, so the zone is GMT+3, and a total of 0 leaves plain GMT.
		int offsetHours = utcOffsetHours + (cal.get(Calendar.ZONE_OFFSET)/3600000+cal.get(Calendar.DST_OFFSET)/3600000);
		
		String code = "GMT";
		if(offsetHours > 0) code += "+"+offsetHours;
		if(offsetHours < 0) code += "-"+(-offsetHours);
			
		java.util.TimeZone zone = java.util.TimeZone.getTimeZone(code);
		calendar.setTimeZone(zone);

		reloadFields();
	}
}
