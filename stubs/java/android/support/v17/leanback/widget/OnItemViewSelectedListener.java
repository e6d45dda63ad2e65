// Stand-in for Leanback's OnItemViewSelectedListener: told about an item view getting the focus.
package android.support.v17.leanback.widget;

public interface OnItemViewSelectedListener {

    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
}
