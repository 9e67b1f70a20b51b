package unnamed;

import java.util.Date;

public interface TimeWindowSource {
    public Date getStartTime();
    public Date getEndTime();
    public void addListener(Updatable listener);
    public void removeListener(Updatable listener);
}
