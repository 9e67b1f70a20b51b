/*
 * Default map mode. It ignores mouse and scale events and only paints the current zoom factor
 * beside the cursor while zoomed in. Its display name comes from the message bundle.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;

public final class DefaultTool
    implements Mode
{

    public DefaultTool()
    {
    }

    public final void onMouseMoved()
    {
    }

    public final void onMouseDragged(double x, double y)
    {
    }

    public final void onMousePressed()
    {
    }

    public final void onMouseReleased()
    {
    }

    public final void onScaleChanged()
    {
    }

    public final void paint(Graphics2D graphics2d, Dimension dimension, RegattaMapPanel regattamappanel)
    {
        // At a zoom factor of 1 or less nothing is drawn. Above 1, "x" followed by the formatted
        // factor is drawn 10 pixels right of and below the mouse position.
        if(regattamappanel.zoomFactor > 1.0D)
        {
            graphics2d.drawString((new StringBuffer()).append("x").append(NumberFormats.oneDecimal.format(regattamappanel.zoomFactor)).toString(), 10 + regattamappanel.mouseX, 10 + regattamappanel.mouseY);
            return;
        } else
        {
            return;
        }
    }

    public final String toString()
    {
        return Messages.getString("defaultMode");
    }

    public final void activate()
    {
    }

    public final void deactivate()
    {
    }
}
