// Stand-in for Leanback's ListRowPresenter: a ListRow as its header name above a horizontally
// scrolling line of item views, each made by the row adapter's presenter and clickable.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRowPresenter extends RowPresenter {

    public ListRowPresenter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(0, 8, 0, 8);
        box.addView(new TextView(context));
        LinearLayout items = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(items);
        box.addView(scroll);
        return new ListRowViewHolder(box, items);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ListRowViewHolder holder = (ListRowViewHolder) viewHolder;
        ListRow row = (ListRow) item;
        holder.mRow = row;
        ((TextView) ((ViewGroup) holder.view).getChildAt(0))
                .setText(row.getHeaderItem() == null ? null : row.getHeaderItem().getName());
        holder.mItems.setAdapter(row.getAdapter());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ListRowViewHolder) viewHolder).mItems.setAdapter(null);
    }

    static class ListRowViewHolder extends ViewHolder {
        ItemViewBinder mItems;

        ListRowViewHolder(View view, ViewGroup items) {
            super(view);
            mItems = new ItemViewBinder(items, null, (itemHolder, item) -> {
                if (mClickedListener != null) {
                    mClickedListener.onItemClicked(itemHolder, item, this, mRow);
                }
            }, (itemHolder, item) -> {
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(itemHolder, item, this, mRow);
                }
            });
        }
    }
}
