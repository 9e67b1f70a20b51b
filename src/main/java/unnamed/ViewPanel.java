/*
 * Arranges up to five view panels in one of eleven split-pane layouts, numbered 0 to 10. The
 * constructor fills all five slots with placeholder LabelPainter panels and then applies the
 * starting mode. setView swaps a panel into a slot and rebuilds the current layout. applyLayout
 * clears the panel, builds new split panes and places the views. It also sets each view's enabled
 * flag and records visibleViews and layoutMode. Views outside the chosen layout keep their slot
 * but are disabled.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class ViewPanel extends JPanel
{
    private FpsPanel views[];
    private JSplitPane topSplit;
    private JSplitPane leftSplit;
    private JSplitPane rightSplit;
    private JSplitPane middleSplit;
    private JSplitPane lowerSplit;
    private JSplitPane lowerLeftSplit;
    private JSplitPane sideSplit;
    private JSplitPane sideInnerSplit;

    public int visibleViews = 1;
    public int layoutMode = 0;

    public ViewPanel(int mode)
    {
        setLayout(new BorderLayout());

        // There are five slots, indexed 0 to 4, and only modes 9 and 10 show all of them. Each
        // slot starts with a labelled placeholder, so setView always has a current panel whose
        // owner it can read.
        views = new FpsPanel[5];

        for (int i = 0; i < views.length; i++) {
            views[i] = new LabelPainter(null, "view " + (i+1));
        }

        applyLayout(mode);
    }

    public final void setView(int index, FpsPanel c)
    {
        // When the slot's current panel has the same owner as c, nothing is replaced or rebuilt.
        // Otherwise the layout is rebuilt in the current mode, so c takes the old panel's place.
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        if (views[index].owner == c.owner)
        {
            System.out.println("Yet provided");
            return;
        }

        views[index] = c;
        applyLayout(layoutMode);
        repaint();
        c.repaint();
    }

    public final FpsPanel getView(int index)
    {
        return views[index];
    }

    private void createSplitPanes()
    {
        topSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        middleSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

        // A resize weight is the share of extra space that goes to the top or left side, so
        // topSplit's 0.7 gives 70 percent of any growth to its upper component.
        topSplit.setResizeWeight(.7d);
        leftSplit.setResizeWeight(.68d);
        rightSplit.setResizeWeight(.68d);
        middleSplit.setResizeWeight(.5d);

        lowerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        lowerLeftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        // lowerSplit always has lowerLeftSplit as its bottom component, which forms a three-row
        // column. Weights of 0.333 and 0.5 split growth into near-equal thirds: one third goes to
        // the top, and half of the remaining two thirds goes to each of the other two. sideSplit
        // and sideInnerSplit do the same horizontally.
        lowerSplit.setBottomComponent(lowerLeftSplit);
        lowerSplit.setResizeWeight(.333d);
        lowerLeftSplit.setResizeWeight(.5d);

        sideSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        sideInnerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        sideSplit.setRightComponent(sideInnerSplit);
        sideSplit.setResizeWeight(.333d);
        sideInnerSplit.setResizeWeight(.5d);
    }

    public final void applyLayout(int mode)
    {
        removeAll();

        // New split panes are built on every call, so divider positions and any weight set through
        // setSplitWeight are lost whenever a layout is applied.
        createSplitPanes();

        switch (mode) {
            case 0:

                // Mode 0: slot 0 alone fills the panel.
                add(views[0]);
                views[0].enabled = true;
                views[1].enabled = views[2].enabled = false;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 1;
                break;

            case 1:

                // Mode 1: slot 0 sits above slot 1, and the top keeps 70 percent of any growth.
                topSplit.setTopComponent(views[0]);
                topSplit.setBottomComponent(views[1]);
                add(topSplit);
                views[0].enabled = views[1].enabled = true;
                views[2].enabled = false;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 2;
                break;

            case 2:

                // Mode 2: leftSplit is horizontal, so the top and bottom setters place slot 0 to
                // the left of slot 1.
                leftSplit.setTopComponent(views[0]);
                leftSplit.setBottomComponent(views[1]);
                add(leftSplit);
                views[0].enabled = views[1].enabled = true;
                views[2].enabled = false;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 2;
                break;
                
            case 3:

                // Mode 3: slot 0 is on top, with slots 1 and 2 side by side below it.
                topSplit.setTopComponent(views[0]);
                leftSplit.setLeftComponent(views[1]);
                leftSplit.setRightComponent(views[2]);
                topSplit.setBottomComponent(leftSplit);
                add(topSplit);
                views[0].enabled = views[1].enabled = true;
                views[2].enabled = true;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 3;
                break;
                
            case 4:

                // Mode 4: slots 0, 1 and 2 are stacked in one column.
                lowerSplit.setTopComponent(views[0]);
                lowerLeftSplit.setTopComponent(views[1]);
                lowerLeftSplit.setBottomComponent(views[2]);
                add(lowerSplit);
                views[0].enabled = true;
                views[1].enabled = true;
                views[2].enabled = true;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 3;
                break;

            case 5:

                // Mode 5: slots 0, 1 and 2 sit in one row.
                sideSplit.setLeftComponent(views[0]);
                sideInnerSplit.setLeftComponent(views[1]);
                sideInnerSplit.setRightComponent(views[2]);
                add(sideSplit);
                views[0].enabled = true;
                views[1].enabled = true;
                views[2].enabled = true;
                views[3].enabled = views[4].enabled = false;
                visibleViews = 3;
                break;

            case 6:

                // Mode 6: a two-by-two grid, with slots 0 and 1 in the upper row and slots 2 and 3
                // in the lower row.
                leftSplit.setLeftComponent(views[0]);
                leftSplit.setRightComponent(views[1]);
                rightSplit.setLeftComponent(views[2]);
                rightSplit.setRightComponent(views[3]);

                topSplit.setTopComponent(leftSplit);
                topSplit.setBottomComponent(rightSplit);
                add(topSplit);
                views[0].enabled = true;
                views[1].enabled = true;
                views[2].enabled = true;
                views[3].enabled = true;
                views[4].enabled = false;
                visibleViews = 4;
                break;

            case 7:

                // Mode 7: slot 0 is on top, with slots 1 to 3 in a row below it.
                topSplit.setTopComponent(views[0]);
                sideSplit.setLeftComponent(views[1]);
                sideInnerSplit.setLeftComponent(views[2]);
                sideInnerSplit.setRightComponent(views[3]);
                topSplit.setBottomComponent(sideSplit);
                add(topSplit);
                views[0].enabled = true;
                views[1].enabled = true;
                views[2].enabled = true;
                views[3].enabled = true;
                views[4].enabled = false;
                visibleViews = 4;
                break;

            case 8:

                // Mode 8: slot 0 is on the left, with slots 1 to 3 stacked in a column on the
                // right.
                leftSplit.setLeftComponent(views[0]);
                leftSplit.setRightComponent(lowerSplit);
                lowerSplit.setTopComponent(views[1]);
                lowerLeftSplit.setTopComponent(views[2]);
                lowerLeftSplit.setBottomComponent(views[3]);
                add(leftSplit);
                views[0].enabled = views[1].enabled = views[2].enabled = views[3].enabled = true;
                views[4].enabled = false;
                visibleViews = 4;
                break;

            case 9:

                // Mode 9: slot 0 is on top, and below it middleSplit stacks the pair of slots 1
                // and 2 over the pair of slots 3 and 4.
                leftSplit.setLeftComponent(views[1]);
                leftSplit.setRightComponent(views[2]);
                rightSplit.setLeftComponent(views[3]);
                rightSplit.setRightComponent(views[4]);
                middleSplit.setTopComponent(leftSplit);
                middleSplit.setBottomComponent(rightSplit);
                topSplit.setTopComponent(views[0]);
                topSplit.setBottomComponent(middleSplit);
                add(topSplit);
                views[0].enabled = views[1].enabled = views[2].enabled = true;
                views[3].enabled = views[4].enabled = true;
                visibleViews = 5;
                break;

            case 10:

                // Mode 10: the left column holds slot 0 over slot 1, and the right column stacks
                // slots 2, 3 and 4.
                topSplit.setTopComponent(views[0]);
                topSplit.setBottomComponent(views[1]);
                lowerSplit.setTopComponent(views[2]);
                lowerLeftSplit.setTopComponent(views[3]);
                lowerLeftSplit.setBottomComponent(views[4]);
                leftSplit.setLeftComponent(topSplit);
                leftSplit.setRightComponent(lowerSplit);
                add(leftSplit);
                views[0].enabled = views[1].enabled = true;
                views[2].enabled = views[3].enabled = true;
                views[4].enabled = true;
                visibleViews = 5;
                break;
        }

        // The mode is stored even when it matches no case. The panel then stays empty, and the
        // enabled flags and visibleViews keep their previous values.
        this.layoutMode = mode;

        topSplit.validate();
        leftSplit.validate();
        rightSplit.validate();
        middleSplit.validate();
        validate();
        repaint();
    }

    public final void setSplitWeight(double d)
    {
        // Only topSplit's weight changes, and the next applyLayout replaces topSplit, which resets
        // the weight to 0.7. d is the top side's share of extra space and must lie between 0 and
        // 1.
        topSplit.setResizeWeight(d);
    }
}
