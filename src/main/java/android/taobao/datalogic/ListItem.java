/*
 * Base list entry; isValid returns false unless a subclass overrides it.
 */
package android.taobao.datalogic;

public abstract class ListItem {
    public boolean isValid() {
        return false;
    }
}
