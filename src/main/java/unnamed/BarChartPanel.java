/*
 * Swing panel that paints an array of fractions as equal-width translucent bars, each one
 * outlined, faintly filled and labeled with its index times labelStep. setValues replaces the
 * array and repaints, and nothing is drawn while the array is null.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public final class BarChartPanel extends JPanel {

    private double[] values;
    private int labelStep=1;

    public BarChartPanel(int n) {
        this(null,n);

    }

    private BarChartPanel(double[] v,int n) {
        super();
        values=v;
        labelStep=n;
    }

    public final void setValues(double[] v) {
        values=v;
        repaint();
    }

    public final void paintComponent (Graphics g) {
        if (values==null) return;
        Graphics2D g2 = (Graphics2D)g;
        Dimension dim = getSize();
        int w = dim.width;
        int h = dim.height;

        g.clearRect(0,0,w,h);
        int barWidth = w/values.length;


        for (int i=0;i<values.length;i++) {
            // Values are fractions of the panel height. The tiny subtraction makes exact products
            // round down: with h=100, 0.5 gives 49 and 1.0 gives 99.
            int barHeight = (int)(h*values[i]-0.0000001);
            g2.setComposite(GraphStyles.COMPOSITE_MEDIUM);
            g2.drawRect(i*barWidth, h-barHeight-1, barWidth, h);
            g2.setComposite(GraphStyles.COMPOSITE_FAINT);
            g2.fillRect(i*barWidth, h-barHeight-1, barWidth, h);
            g2.setComposite(GraphStyles.COMPOSITE_MEDIUM);
            g2.drawString(""+(i*labelStep),i*barWidth,h-15);

        }


    }

}
