/*
 * Source that gives a start and end time and lets Updatable listeners be registered or removed.
 */
package unnamed;

import java.util.Date;

public interface TimeWindowSource {
    public Date getStartTime();
    public Date getEndTime();
    public void addUpdatable(Updatable listener);
    public void removeUpdatable(Updatable listener);
}
