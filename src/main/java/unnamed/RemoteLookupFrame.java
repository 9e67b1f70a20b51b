/*
 * Window for working with a remote race client: a table of its data in the centre, a track lookup
 * field and a reset button below, and a race lookup field under a red status label above. Pressing
 * Enter in either field asks the model to add a track or to select a race, and shows a message
 * when the model returns false. The frame listens to the model, and on every change it copies the
 * header and race id into the label and the race field.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class RemoteLookupFrame extends JFrame implements ChangeListener{
	private RaceClient model;
	private JLabel raceLabel;
	private final JTextField raceField;
	
	public RemoteLookupFrame(RaceClient model){
		this.model=model;					
		Container container =getContentPane();	
		container.setLayout(new BorderLayout());
		
		final JTextField trackField;
		
		JTable table=new JTable(new RemoteDataTableModel(model));
		container.add(new JScrollPane(table),BorderLayout.CENTER);
		
		Box panel2=Box.createVerticalBox();	
		panel2.add(Box.createVerticalStrut(5));
		
		Box subPanel=Box.createHorizontalBox();	
		trackField=new JTextField();		
		trackField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {			
				lookupTrack(trackField.getText());			
			}
		});
		
		subPanel.add(new JLabel(Messages.getString("lookupRemoteTrack")));
		subPanel.add(trackField);
		panel2.add(subPanel); 

		panel2.add(Box.createVerticalStrut(5));
		
		final JButton resetbutton=new JButton(Messages.getString("resetRemote"));				
		resetbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {			
				getModel(RemoteLookupFrame.this).reset();						
			}
		});
		
		panel2.add(resetbutton);	
		panel2.add(Box.createVerticalStrut(5));
		
		container.add(panel2,BorderLayout.SOUTH);
		
		
		
		
		Box panel=Box.createVerticalBox();
		Box subPanel0=Box.createHorizontalBox();
		subPanel0.add(new JLabel(Messages.getString("currentRace")));
		raceLabel=new JLabel(Messages.getString("noRaceConnected"));
		raceLabel.setForeground(Color.RED);
		raceLabel.setFont(new Font("arial", 20, 20));
		subPanel0.add(raceLabel);
		panel.add(Box.createVerticalStrut(8));
		
		panel.add(subPanel0);
		panel.add(Box.createVerticalStrut(8));		
	
		Box raceSubPanel=Box.createHorizontalBox();	
		raceField=new JTextField();		
		raceField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {			
				lookupRace(getRaceField(RemoteLookupFrame.this).getText());			
			}
		});
		raceSubPanel.add(new JLabel(Messages.getString("lookupRemoteRace")));
		raceSubPanel.add(Box.createHorizontalGlue());
		raceSubPanel.add(raceField);
		raceSubPanel.add(Box.createHorizontalStrut(100));
		panel.add(raceSubPanel); 
		
		panel.add(Box.createVerticalStrut(16));
		container.add(panel,BorderLayout.NORTH);
		setSize(250, 600);
		this.pack();
		// The listener is registered only after raceLabel and raceField exist, because
		// stateChanged writes to both.
		this.model.addChangeListener(this);		
	}	
	
	public void lookupTrack(String trackId){
		// A false result from addId shows the not-found message; success shows nothing here.
		if(!model.addId(trackId)){					
			MainWindow.showMessage(Messages.getString("remoteTrackDoesntExist"));
		}
	}
	
	public void lookupRace(String raceId){
		// Same rule as lookupTrack: only a false result from selectRace produces a message.
		if(!model.selectRace(raceId)){					
			MainWindow.showMessage(Messages.getString("remoteRaceDoesntExist"));
		}
	}
	
	public void  stateChanged(javax.swing.event.ChangeEvent e){		
		// A null header falls back to the not-connected text, and a null race id clears the field
		// instead of showing "null".
		String s=model.header;
		if(s==null){
			s=Messages.getString("noRaceConnected");
		}
		raceLabel.setText(s);
		String s1=model.raceId;
		if(s1==null){
			s1="";
		}
		raceField.setText(s1);
		
	}	
	
	/**
	 * These static accessors let the anonymous listeners reach the model and the race field.
	 */
	public static RaceClient getModel(RemoteLookupFrame frame) {
		return frame.model;
	}
	public static JTextField getRaceField(RemoteLookupFrame frame) {
		return frame.raceField;
	}

}
