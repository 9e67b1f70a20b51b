package unnamed;

import java.util.ArrayList;

/**
 * List of jibe/tack runs, with actions run when the list is refreshed.
 */
public final class RunStatisticsList extends ArrayList {

    private ArrayList actions=new ArrayList();

    /**
     * Runs the actions in the order they were added. The table model adds one that refreshes the
     * table.
     */
    public final void runAll() {
        for (int i=0;i<actions.size();i++)
            ((Runnable)actions.get(i)).run();

    }

    public final void addAction(Runnable a) {
        actions.add(a);
    }
}
