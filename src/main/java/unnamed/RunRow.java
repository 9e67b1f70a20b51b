/*
 * Holds one run's measured values and turns them into table cell values by column index. The
 * static names and widths arrays line up, index for index, with the cases of getColumnValue.
 * Numeric columns become strings with three decimals. The name becomes an HTML cell in the run's
 * color, and speed is wrapped in a SpeedCell so that a sorting table compares it as a number
 * rather than as text.
 */
package unnamed;

import java.awt.Color;
import java.util.Date;

public final class RunRow
{
	/**
	 * Column order here must match both the case numbers in getColumnValue and the entries of
	 * columnWidths, so adding a column means extending all three.
	 */
	public static final String[] columnNames = {"Name", "Speed", "linear Speed", "min Speed", "max Speed", "Run length", "Distance", "Time (s.)", "Date" };
	public static final int[] columnWidths =   { 150,    80,     80,             80,          80,          80,              80,         80,         150};
	/**
	 * Derived from the names array, so it always equals the number of columns, currently 9.
	 */
	public static final int columnCount = columnNames.length;

	private String name;

	private Color color;

	private double speed;
	private double linearSpeed;
	private double minSpeed;
	private double maxSpeed;
	private double runLength;
	private double distance; 
	private double time;
	private Date date;
	
	public RunRow(String name, Color color, Color background, double speed, double linearSpeed, double minSpeed, double maxSpeed, double runLength, double distance, double time, Date date)
	{
		this.name = name;
		this.color = color;
		this.speed = speed;
		this.linearSpeed = linearSpeed;
		this.minSpeed = minSpeed;
		this.maxSpeed = maxSpeed;
		this.runLength = runLength;
		this.distance = distance; 
		this.time = time;
		this.date = date;
	}

	/**
	 * Column 0 gives the name as HTML in the run's color on white, 1 a SpeedCell, 2 to 7 strings
	 * formatted with three decimals, and 8 the Date object itself; any other index gives null.
	 */
	public final Object getColumnValue(int columnNumber) 
	{
		Object result;

		switch (columnNumber) 
		{
		case 0: 
			result = buildHtmlCell(Color.white, color, name);
			break;
		// Compared as plain strings, "10,500" would sort before "9,000"; the wrapper lets the
		// speed column sort by value.
		case 1: result = new SpeedCell(this, NumberFormats.threeDecimals.format(new Double(speed)));
		break;
		case 2: result = NumberFormats.threeDecimals.format(new Double(linearSpeed));
		break;
		case 3: result = NumberFormats.threeDecimals.format(new Double(minSpeed));
		break;
		case 4: result = NumberFormats.threeDecimals.format(new Double(maxSpeed));
		break;
		case 5: result = NumberFormats.threeDecimals.format(new Double(runLength));
		break;
		case 6: result = NumberFormats.threeDecimals.format(new Double(distance));
		break;
		case 7: result = NumberFormats.threeDecimals.format(new Double(time));
		break;
		case 8: 
			result = date;
			break;
		default:
			result = null;
		}

		return result;
	}

	/**
	 * For a white background, red text and the name "Ann" this returns "<html><p font=14
	 * bgcolor=rgb(255,255,255) color=rgb(255,0,0)>Ann</p>".
	 */
	private static String buildHtmlCell(Color background, Color color, String string)
	{
		return new StringBuffer()
		.append("<html><p font=14 bgcolor=rgb(")
		.append(background.getRed()).append(",").append(background.getGreen()).append(",").append(background.getBlue())
		.append(") color=rgb(")
		.append(color.getRed()).append(",").append(color.getGreen()).append(",").append(color.getBlue())
		.append(")>")
		.append(string)
		.append("</p>")
		.toString();
	}

	public static final class SpeedCell implements Comparable
	{
		private String text;

		public SpeedCell(RunRow row, String text)
		{
			this.text = text;
		}

		/**
		 * Swaps a comma decimal separator for a point in both texts before parsing, so that
		 * "1,250" compares as 1.25 against another SpeedCell.
		 */
		public final int compareTo(Object arg0) 
		{
			if (arg0 instanceof SpeedCell)
				return new Double(text.replace(',', '.')).compareTo(new Double(((SpeedCell)arg0).text.replace(',', '.')));
			else return compareTo(arg0);
		}

		public final String toString() {
			return text;
		} 
	}
}
