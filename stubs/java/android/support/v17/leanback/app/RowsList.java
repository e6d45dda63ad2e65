// Stand-in helper (not a Leanback class): a scrolling column of rows, each drawn by the presenter the
// rows adapter picks for it, passing item events to the host fragment's listeners as set at that time.
package android.support.v17.leanback.app;

import android.content.Context;
import android.support.v17.leanback.widget.ItemViewBinder;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class RowsList {

    OnItemViewClickedListener clickedListener;
    OnItemViewSelectedListener selectedListener;
    private ObjectAdapter mAdapter;
    private ItemViewBinder mBinder;

    private final OnItemViewClickedListener mClicked = (itemViewHolder, item, rowViewHolder, row) -> {
        if (clickedListener != null) {
            clickedListener.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        }
    };
    private final OnItemViewSelectedListener mSelected = (itemViewHolder, item, rowViewHolder, row) -> {
        if (selectedListener != null) {
            selectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        }
    };

    void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        if (mBinder != null) {
            mBinder.setAdapter(adapter);
        }
    }

    View createView(Context context) {
        if (mBinder != null) {
            mBinder.setAdapter(null);
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        mBinder = new ItemViewBinder(list, null, holder -> {
            if (holder instanceof RowPresenter.ViewHolder) {
                ((RowPresenter.ViewHolder) holder).setOnItemViewClickedListener(mClicked);
                ((RowPresenter.ViewHolder) holder).setOnItemViewSelectedListener(mSelected);
            }
        });
        mBinder.setAdapter(mAdapter);
        return scroll;
    }
}
