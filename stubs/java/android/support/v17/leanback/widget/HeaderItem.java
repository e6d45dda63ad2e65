// Stand-in for Leanback's HeaderItem: the name shown above a row (its id is not used: the app's
// ids are not unique).
package android.support.v17.leanback.widget;

public class HeaderItem {

    private final String mName;

    /**
     * Leanback's HeaderItem keeps this id and returns it from getId; this stub drops it.
     */
    public HeaderItem(long id, String name) {
        mName = name;
    }

    public HeaderItem(String name) {
        this(0, name);
    }

    public final String getName() {
        return mName;
    }
}
