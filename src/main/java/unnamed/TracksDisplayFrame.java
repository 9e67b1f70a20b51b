/*
 * Shows a frame with a caption above a scrollable SelectableTable over the layer list's items,
 * backed by a TracksDisplayTableModel built from the same layer list and selection list. refresh
 * passes straight to that model so the table can be updated after those lists change.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public final class TracksDisplayFrame extends JFrame{
	private TracksDisplayTableModel tableModel;

	public TracksDisplayFrame(AnimatedTrackView trackView, LayerList layerList, ArrayList selectedItems){
		tableModel = new TracksDisplayTableModel(layerList, selectedItems);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JScrollPane scrollPane = new JScrollPane(new SelectableTable(trackView, layerList.items, selectedItems,  tableModel));
		scrollPane.setPreferredSize(new Dimension(500, 80));
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(new JLabel(Messages.getString("tracksDisplaySetter")), BorderLayout.NORTH); //$NON-NLS-1$

		pack();
	}

	public final void refresh(){
		tableModel.refresh();
	}
}
