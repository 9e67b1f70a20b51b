/*
 * Presents contest entries as a table of step results, with one row per entry. Columns are a name
 * column, one column per step between consecutive segment boundaries, and a final overall column.
 * The model registers with the track layer list, the contest model and the course state, and
 * answers most notifications by firing structure and data change events so attached tables rebuild
 * their columns and values. Every cell except the name is a TimedValue of elapsed time and
 * distance, holding -1 values where an entry has not yet recorded the boundary it needs.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public final class ContestStepsTableModel extends AbstractTableModel
  implements ChangeListener, ItemRangeListener {

			
  public ContestStepsTableModel(TrackContest trackModel) {
    this.trackModel= trackModel;
    rows= this.trackModel.entries;
    // rows refers to the contest's own entry list, so the row count follows additions to it.
    track= (project= this.trackModel.model).getLayer("track");
    track.addListener(this);
    this.trackModel.addChangeListener(this);
    project.courseState.addListener(this);
    project.courseState.addChangeListener(this);
  }

  public final Class getColumnClass(int columnIndex) {
    return String.class;
  }

  public final int getRowCount() {
    if (!trackModel.hasSegments())
      return 0;

    return rows.size();
  }

  public final int getColumnCount() {
    int count;
    // With fewer than two boundaries there are no steps, so only the name column remains; with n
    // boundaries there are n-1 step columns plus name and overall, n+1 in all.
    if ((count= trackModel.segments.entries.size()) < 2) return 1;

    return count + 1;
  }

  public final Object getValueAt(int rowIndex, int columnIndex) {
    int size= trackModel.segments.entries.size();
    ContestEntry entry= (ContestEntry) rows.get(rowIndex);

    if (columnIndex == 0)
      return entry.track.name;

    // Overall column spans the first to the last boundary and is filled only when the entry has
    // recorded all of them; with 4 boundaries, column 4 uses entry times 0 and 3.
    if (columnIndex == size) {
      if (entry.getEntryCount() < size)
        return new TimedValue(-1L, -1.0);

      long timeIn= entry.getEntryTime(0);
      long timeOut= entry.getEntryTime(size - 1);
      double dist= entry.track.sumBetween(timeIn, timeOut, entry.track.hasData);

      return new TimedValue(timeOut - timeIn, dist);
    }

    // Step column c spans boundary times c-1 and c, so it needs at least c+1 recorded times.
    if (columnIndex >= entry.getEntryCount())
      return new TimedValue(-1L, -1.0);

    long timeIn= entry.getEntryTime(columnIndex - 1);
    long timeOut= entry.getEntryTime(columnIndex);
    double dist= entry.track.sumBetween(timeIn, timeOut, entry.track.hasData);

    return new TimedValue(timeOut - timeIn, dist);
  }

  public final String getColumnName(int columnIndex) {
    if (columnIndex == 0)
      return Messages.getString("name");

    // Step labels count boundaries from 1, so column 2 reads Step 2-3.
    if (columnIndex == trackModel.segments.entries.size())
      return "Overall";

    return ("<html>Step <b>" + columnIndex + "-" + (columnIndex + 1) + "</b></html>");
  }

  public final void stateChanged(ChangeEvent e) {
    // Skips the refresh while there are no rows or no segment boundaries.
    if (rows.size() > 0 && trackModel.segments.entries.size() > 0) {
      fireTableStructureChanged();
      fireTableDataChanged();
    }
  }

  public final void itemsAdded(RangeChangeEvent event) {
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  public final void itemsRemoved(RangeChangeEvent event) {
    fireTableDataChanged();
    fireTableStructureChanged();
  }

  public final void itemsChanged(RangeChangeEvent event) {
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  public final void itemsMoved(RangeChangeEvent event) {
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  public final void itemsReset(RangeChangeEvent event) {
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  public final void onWindChanged(ModelEvent event) {}


  private TrackContest trackModel;
  private TrackModel project;
  private LayerList track;
  private ArrayList rows;
}
