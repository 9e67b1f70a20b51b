/*
 * Slider that, after its normal painting, draws a red vertical line at the horizontal middle of
 * the component, whatever its orientation.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JSlider;

public final class CenteredSlider extends JSlider
{
	public CenteredSlider(final int orientation,final int minimum,final int maximum)
	{
		super(orientation,minimum,maximum);
	}

	public final void paintComponent(final Graphics graphics)
	{
		super.paintComponent(graphics);
		final Graphics2D graphics2d=(Graphics2D)graphics;
		final Dimension dimension;
		final int width=(dimension=this.getSize()).width;
		final int height=dimension.height;

		graphics2d.setColor(Color.RED);
		// Integer division: a width of 201 puts the line at x=100.
		graphics2d.draw(new Line2D.Double(width/2, 0, width/2, height));
	}

}
