// Stand-in for Leanback's ArrayObjectAdapter: a list of items that may be changed from any thread.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ArrayObjectAdapter extends ObjectAdapter {

    private final List<Object> mItems = Collections.synchronizedList(new ArrayList<>());

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void add(Object item) {
        mItems.add(item);
        // Leanback reports an insertion here; this stub reports a change of the whole list.
        notifyChanged();
    }

    public void addAll(int index, Collection<?> items) {
        mItems.addAll(index, items);
        notifyChanged();
    }

    public void clear() {
        mItems.clear();
        notifyChanged();
    }

    /** The items in the range were changed in place: their views are bound again. */
    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
