// Stand-in for Leanback's SparseArrayObjectAdapter: items set by key, shown in ascending key order.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.TreeMap;

public class SparseArrayObjectAdapter extends ObjectAdapter {

    private final TreeMap<Integer, Object> mItems = new TreeMap<>();

    public SparseArrayObjectAdapter() {
    }

    /**
     * Leanback reports only the one position inserted or changed, not a whole change.
     */
    public void set(int key, Object item) {
        mItems.put(key, item);
        notifyChanged();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return new ArrayList<>(mItems.values()).get(position);
    }
}
