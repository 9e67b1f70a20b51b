/*
 * A panel renderer that draws its fixed text with the baseline starting at the panel centre.
 */
package unnamed;

import java.awt.Graphics2D;

public final class LabelPainter extends FpsPanel
{
   private String text;

   public LabelPainter(final RenderChain vm, final String t)
   {
      super(vm);
      this.text = t;
   }

   public final void drawFps(final Graphics2D g)
   {
      g.drawString(text, getWidth() / 2 ,getHeight() / 2);
   }
}
