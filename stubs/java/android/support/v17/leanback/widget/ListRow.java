// Stand-in for Leanback's ListRow: a header and an adapter of items shown side by side.
package android.support.v17.leanback.widget;

public class ListRow extends Row {

    private final HeaderItem mHeaderItem;
    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem headerItem, ObjectAdapter adapter) {
        mHeaderItem = headerItem;
        mAdapter = adapter;
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
