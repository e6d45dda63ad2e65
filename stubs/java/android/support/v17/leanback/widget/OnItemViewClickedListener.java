// Stand-in for Leanback's OnItemViewClickedListener: told about a click on an item view.
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener {

    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
}
