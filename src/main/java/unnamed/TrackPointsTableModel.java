/*
 * Exposes each point of a `Track` as one row of a Swing table, with columns fixed by
 * `COLUMN_NAMES`. Most numeric cells are `SortableValue`s, so sorting follows the raw number
 * rather than the formatted text. The constructor registers the model as a listener on the track,
 * and `dispose` must be called to remove it. Range events from the track become table row events.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

public final class TrackPointsTableModel
extends AbstractTableModel
implements ItemRangeListener
{
	//	Column names
	public final static String[] COLUMN_NAMES =
	{
		"N°",
		"Date",
		"Longitude",
		"Latitude",
		"Distance",
		"Length",
		"Time",
		"otho. m/s²",
		"Linear m/s²",
		"N-Sat",
		"Hdop",
		"Km/h",
		"Knots",
		"SOG (doppler)",
		"COG (doppler)",
		"State"
	};

	//	Data set
	private Track dataSet;

	//	Constructor
	public TrackPointsTableModel(Track dataSet)
	{
		this.dataSet = dataSet;
		// The track keeps a reference to this model until `dispose` runs.
		this.dataSet.addListener(this);
	}
	
	//	Dispose
	public final void dispose()
	{
		this.dataSet.removeListener(this);
	}

	//	Return column count
	public final int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	//	Return row count
	public final int getRowCount()
	{
		return this.dataSet.getPointCount();
	}

	//	Get column names
	public final String getColumnName(int i)
	{
		// `i` must be within 0..15, otherwise the array index throws.
		return COLUMN_NAMES[i];
	}

	//	Get value
	public final Object getValueAt(int i, int column)
	{
		// Row i maps directly to point i of the track.
		TrackPoint point = this.dataSet.getPoint(i);
		
		switch(column)
		{
			case 0:
				// Row numbers are 1-based.
				return new Integer(i + 1);
				
			//	Date
			case 1:
				return point.time;
				
			//	Longitude
			case 2:
				return new SortableValue(
						NumberFormats.sevenDecimals.format(point.x),
						point.x
					);
				
			//	Latitude
			case 3:
				return new SortableValue(
						NumberFormats.sevenDecimals.format(point.y),
						point.y
					);
				
			//	Rect. distance
			case 4:
				return new SortableValue(
						DistanceFormatter.formatDistance(point.cumulatedDistance),
						point.cumulatedDistance
					);
				
			//	Path distance
			case 5:
				return new SortableValue(
						DistanceFormatter.formatDistance(point.pathDistance),
						point.pathDistance
					);
				
			//	Time
			case 6:
				// The text shows seconds while the key stays in milliseconds, so the sort order is
				// the same either way.
				return new SortableValue(
						TimeFormat.formatSeconds(point.timeMillis / 1000.0),
						point.timeMillis
					);
				
			//	Slope
			case 7:
				return new SortableValue(
						NumberFormats.oneDecimal.format(point.lateralAcceleration),
						point.lateralAcceleration
					);
				
			//	Linear accel
			case 8:
				return new SortableValue(
						NumberFormats.oneDecimal.format(point.acceleration),
						point.acceleration
					);
				
			case 9:
				return new Integer(point.satellites);

			//	HDop
			case 10:
				return new SortableValue(
						NumberFormats.twoDecimals.format(point.hdop),
						point.hdop
					);
				
			//	Average speed
			case 11:
				// The factor 3.6 converts m/s to km/h; for example, 5 m/s shows as 18.00.
				return new SortableValue(
						NumberFormats.twoDecimals.format(point.averageSpeed * 3.6),
						point.averageSpeed * 3.6
					);
				
			//	Average speed
			case 12:
				// This factor converts m/s to knots; for example, 5 m/s shows as 9.72.
				return new SortableValue(
						NumberFormats.twoDecimals.format(point.averageSpeed * 1.9438444924406046),
						point.averageSpeed * 1.9438444924406046
					);
				
			//	SOG
			case 13:
				// The text is in knots but the key is the raw speed. Because the factor is
				// positive, rows sort in the same order.
				return new SortableValue(
						NumberFormats.twoDecimals.format(point.speed * 1.9438444924406046),
						point.speed
					);
				
			//	COG
			case 14:
				return new SortableValue(
						NumberFormats.twoDecimals.format(point.course),
						point.course
					);
				
			//	Status name
			case 15:
				return point.getStatusName();
		}
		
		// Any column outside 0..15 yields null.
		return null;
	}

	//	Items added to the data set
	public final void itemsAdded(RangeChangeEvent e)
	{
		// The event's start and end are passed as the first and last affected rows.
		this.fireTableRowsInserted(e.start, e.end);
	}	

	//	Items removed from the data set
	public final void itemsRemoved(RangeChangeEvent e)
	{
		this.fireTableRowsDeleted(e.start, e.end);
	}
	
	public final void itemsChanged(RangeChangeEvent e)
	{
		// A change refreshes the whole table rather than only the affected range.
		this.fireTableDataChanged();
	}
	
	/**
	 * Moves produce no table event.
	 */
	public final void itemsMoved(RangeChangeEvent e)
	{
	}
	
	public final void itemsReset(RangeChangeEvent e)
	{
		this.fireTableDataChanged();
	}

	public final void onWindChanged(ModelEvent e)
	{
	}
}
