/*
 * Collects render chains by name and builds popup menus that list them. Choosing a menu item asks
 * the owner controller to switch the window at the menu's index to the chosen view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ViewMenuBuilder {
  public ViewMenuBuilder(MapController owner) {
    views= new ArrayList();
    this.owner= owner;
    viewsByName= new HashMap();
  }

  public final void addView(RenderChain view) {
    views.add(view);
    // Chains with the same name overwrite each other in the map but both stay in the list.
    viewsByName.put(view.getName(), view);
    viewNames= viewNames + " " + view.getName();
  }

  public final JComponent createViewMenu(final int index) {
    JPopupMenu menu= new JPopupMenu();

    for (int i= 0; i < views.size(); i++) {
      RenderChain view= (RenderChain) views.get(i);
      final JMenuItem item;

      (item= new JMenuItem(view.getName())).setName(view.getName());

      // The item's component name holds the view name, and the listener reads it back from the
      // event source.
      item.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent event) {
            String name= ((AbstractButton) event.getSource()).getName();

            owner.setWindowType(index, name);
          }
        });

      menu.add(item);
    }

    // Each call builds a new menu from the views present at that moment, so views added later need
    // another call.
    return new MenuButton("Change View", menu);
  }

  public HashMap viewsByName;

  private ArrayList views;
  private MapController owner;
  private String viewNames= "";
}
