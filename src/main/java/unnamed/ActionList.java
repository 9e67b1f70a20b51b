package unnamed;

import java.util.ArrayList;

/**
 * List of Action objects.
 */
public final class ActionList extends ArrayList {

    private ArrayList actions=new ArrayList();

    public final void runAll() {
        for (int i=0;i<actions.size();i++)
            ((Runnable)actions.get(i)).run();

    }

    public final void addAction(Runnable a) {
        actions.add(a);
    }
}
