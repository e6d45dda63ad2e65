// Stand-in for Leanback's ObjectAdapter: items shown through a presenter (or a presenter selector),
// with observers that are always told about changes on the main thread.
package android.support.v17.leanback.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ObjectAdapter {

    /** Told about changes of the adapter, on the main thread. */
    public static class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final List<DataObserver> mObservers = new CopyOnWriteArrayList<>();
    private Presenter mPresenter;
    private PresenterSelector mPresenterSelector;

    public ObjectAdapter() {
    }

    public ObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        mPresenterSelector = presenterSelector;
    }

    public abstract int size();

    public abstract Object get(int position);

    public Presenter getPresenter(Object item) {
        return mPresenterSelector != null ? mPresenterSelector.getPresenter(item) : mPresenter;
    }

    public void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyChanged() {
        dispatch(-1, 0);
    }

    protected void notifyItemRangeChanged(int positionStart, int itemCount) {
        dispatch(positionStart, itemCount);
    }

    // Adapters are changed from background threads too; views are only touched on the main thread.
    private void dispatch(final int positionStart, final int itemCount) {
        // Leanback calls observers at once on the notifying thread; this stub moves calls made off
        // the main thread onto the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(positionStart, itemCount));
            return;
        }
        for (DataObserver observer : mObservers) {
            if (positionStart < 0) {
                observer.onChanged();
            } else {
                observer.onItemRangeChanged(positionStart, itemCount);
            }
        }
    }
}
