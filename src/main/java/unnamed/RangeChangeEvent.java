/*
 * Event that carries a source, a kind code and an index range; listeners here treat start and end
 * as inclusive.
 */
package unnamed;

import java.util.EventObject;

public final class RangeChangeEvent extends EventObject {

    public int kind;
    public int start;
    public int end;

    public RangeChangeEvent(Object source, int kind, int start, int end) {
        super(source);
        this.kind = kind;
        this.start = start;
        this.end = end;
    }
}
