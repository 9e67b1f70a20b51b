/*
 * Renderer factory that builds a new WeathervaneRenderer for each render chain from the shared
 * wind model and icon, under the fixed name "Weathervane".
 */
package unnamed;

import javax.swing.ImageIcon;

public final class WeathervaneFactory
    implements RendererFactory
{

    private WindModel windModel;
    private ImageIcon icon;

    public WeathervaneFactory(WindModel windmodel, ImageIcon imageicon)
    {
        windModel = windmodel;
        icon = imageicon;
    }

    public final FpsPanel createRenderer(RenderChain renderchain)
    {
        return new WeathervaneRenderer(renderchain, windModel, icon);
    }

    public final String getName()
    {
        return "Weathervane";
    }
}
