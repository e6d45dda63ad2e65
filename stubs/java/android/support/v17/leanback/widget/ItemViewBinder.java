// Stand-in helper (not a Leanback class): shows an adapter's items in a ViewGroup through the
// adapter's presenters, and follows the adapter's changes (range changes bind the views again).
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemViewBinder extends ObjectAdapter.DataObserver {

    /** Called once for each item view created. */
    public interface Hook {
        void onCreated(Presenter.ViewHolder holder);
    }

    /** Told of an item view's click or gained focus, with the item it shows at that moment. */
    public interface ItemListener {
        void onItem(Presenter.ViewHolder holder, Object item);
    }

    private final ViewGroup mParent;
    private final Presenter mFallbackPresenter;
    private final Hook mHook;
    private final ItemListener mClicked;
    private final ItemListener mFocused;
    private ObjectAdapter mAdapter;
    private final List<Presenter.ViewHolder> mHolders = new ArrayList<>();
    private final List<Presenter> mPresenters = new ArrayList<>();
    private final List<Object> mItems = new ArrayList<>();

    public ItemViewBinder(ViewGroup parent, Presenter fallbackPresenter, Hook hook) {
        mParent = parent;
        mFallbackPresenter = fallbackPresenter;
        mHook = hook;
        mClicked = null;
        mFocused = null;
    }

    /** Item views made focusable, their clicks handed to clicked and, when not null, their gained focus to focused. */
    public ItemViewBinder(ViewGroup parent, Presenter fallbackPresenter, ItemListener clicked, ItemListener focused) {
        mParent = parent;
        mFallbackPresenter = fallbackPresenter;
        mHook = null;
        mClicked = clicked;
        mFocused = focused;
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(this);
        }
        onChanged();
    }

    /** The item the holder's view shows now. */
    public Object itemOf(Presenter.ViewHolder holder) {
        int index = mHolders.indexOf(holder);
        return index < 0 ? null : mItems.get(index);
    }

    @Override
    public void onChanged() {
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i) != null) {
                mPresenters.get(i).onUnbindViewHolder(mHolders.get(i));
            }
        }
        mHolders.clear();
        mPresenters.clear();
        mItems.clear();
        mParent.removeAllViews();
        for (int i = 0; mAdapter != null && i < mAdapter.size(); i++) {
            Object item = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(item);
            if (presenter == null) {
                presenter = mFallbackPresenter;
            }
            Presenter.ViewHolder holder = null;
            if (presenter != null) {
                holder = presenter.onCreateViewHolder(mParent);
                presenter.onBindViewHolder(holder, item);
                mParent.addView(holder.view);
            }
            mHolders.add(holder);
            mPresenters.add(presenter);
            mItems.add(item);
            if (holder != null) {
                onCreated(holder);
            }
        }
    }

    private void onCreated(final Presenter.ViewHolder holder) {
        if (mHook != null) {
            mHook.onCreated(holder);
        }
        if (mClicked != null) {
            holder.view.setFocusable(true);
            holder.view.setOnClickListener(v -> mClicked.onItem(holder, itemOf(holder)));
        }
        if (mFocused != null) {
            final View.OnFocusChangeListener own = holder.view.getOnFocusChangeListener();
            holder.view.setOnFocusChangeListener((v, hasFocus) -> {
                if (own != null) {
                    own.onFocusChange(v, hasFocus);
                }
                if (hasFocus) {
                    mFocused.onItem(holder, itemOf(holder));
                }
            });
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        for (int i = positionStart; mAdapter != null && i < positionStart + itemCount
                && i < mHolders.size() && i < mAdapter.size(); i++) {
            Presenter.ViewHolder holder = mHolders.get(i);
            if (holder != null) {
                Object item = mAdapter.get(i);
                mPresenters.get(i).onUnbindViewHolder(holder);
                mPresenters.get(i).onBindViewHolder(holder, item);
                mItems.set(i, item);
            }
        }
    }
}
