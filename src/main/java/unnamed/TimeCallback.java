/*
 * Callback interface with one method that receives a time as a long.
 */
package unnamed;

public interface TimeCallback {

    void onTime(long time);
}
