/*
 * A ChangeSource that also registers ItemRangeListener objects through addListener.
 */
package unnamed;

public interface GraphListener extends ChangeSource
{
    public void addListener(ItemRangeListener irl);
}
