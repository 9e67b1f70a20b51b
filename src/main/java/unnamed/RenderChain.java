package unnamed;

import java.util.Stack;

// creates 2d Renderers and recycles released ones
public final class RenderChain
{
   // stack of released renderers
   private Stack cache;
   // the Renderer creator
   private RendererFactory factory;
   // attaches a view menu to each renderer, may be null
   private ViewMenuBuilder menuBuilder;

   public RenderChain(final RendererFactory rc, final ViewMenuBuilder vm)
   {
      factory = rc;
      cache = new Stack();
      menuBuilder = vm;
   }

   public final String getName()
   {
      return factory.getName();
   }

   // reuse a released Renderer or create a new one
   public final FpsPanel obtainRenderer(final int rank)
   {
      FpsPanel viewEntry;

      // A reused renderer is re-enabled and its menu in control slot 1 is replaced, so the menu
      // matches the new rank.
      if (!cache.empty())
      {
         viewEntry = (FpsPanel) cache.pop();
         viewEntry.enabled = true;
         viewEntry.removeControl(1);
         if (menuBuilder != null)
         {
            viewEntry.addControl(menuBuilder.createViewMenu(rank), 1, 2);
         }
      }
      else
      {
         // A new renderer gets this chain, so it can later be released back into it.
         viewEntry = factory.createRenderer(this);
         if (menuBuilder != null)
         {
            viewEntry
                  .addControl(menuBuilder.createViewMenu(rank), 1, 2);
         }
      }

      return viewEntry;
   }

   /**
    * A released renderer is disabled and kept for the next obtainRenderer call. Nothing limits how
    * many are kept.
    */
   public final void releaseRenderer(final FpsPanel fgv)
   {
      fgv.enabled = false;
      cache.push(fgv);
   }
}
