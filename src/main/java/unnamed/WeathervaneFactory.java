package unnamed;

import javax.swing.ImageIcon;

public final class WeathervaneFactory
    implements RendererFactory
{

    private TimedValue2 windModel;
    private ImageIcon icon;

    public WeathervaneFactory(TimedValue2 windmodel, ImageIcon imageicon)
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
