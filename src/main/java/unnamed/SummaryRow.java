/*
 * One summary-table row holding a coloured name, a run count, one value per extra column and a
 * total. Each is returned as a cell object by column number.
 */
package unnamed;

import java.awt.Color;

public final class SummaryRow
{
    public static final String[] COLUMN_NAMES = new String[]{"Name","Number of runs"}; 
    /**
     * Counts only the two fixed columns; the value and total columns come after them.
     */
    public static final int COLUMN_COUNT = COLUMN_NAMES.length;
    
    private Color color;
    private String name;
    private double[] values;
    private double total;
    private int runCount;
    
    public SummaryRow(String name, Color color, int runCount, double[] values, double total)
    {
        this.name = name;
        this.color = color;
        this.values = values;
        this.total = total;
        this.runCount = runCount;
    }

    public final Object getCell(int n)
    {
        if (n == 0)
        {
            return buildHtmlLabel(Color.WHITE, this.color, this.name);
        }
        if (n == 1)
        {
            return new Integer(this.runCount);
        }   
        // The remaining columns index into values. With three values, columns 2 to 4 show them and
        // column 5 or higher shows the total, each to three decimals.
        n -= COLUMN_NAMES.length;
        if (n < this.values.length)
        {
            return NumberFormats.threeDecimals.format(new Double(this.values[n]));
        }
        return NumberFormats.threeDecimals.format(new Double(this.total));
    }

    private static String buildHtmlLabel(Color bg, Color fg, String text)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        // The name is shown on a white background in the row's colour, with both colours written
        // as rgb() values.
        sb.append("<p font=14");
        sb.append(" bgcolor=rgb(");
        sb.append(bg.getRed());
        sb.append(",");
        sb.append(bg.getGreen());
        sb.append(",");
        sb.append(bg.getBlue());
        sb.append(")");
        sb.append(" color=rgb(");
        sb.append(fg.getRed());
        sb.append(",");
        sb.append(fg.getGreen());
        sb.append(",");
        sb.append(fg.getBlue());
        sb.append(")>");
        sb.append(text);
        sb.append("</p>");
        return sb.toString();
    }
}
