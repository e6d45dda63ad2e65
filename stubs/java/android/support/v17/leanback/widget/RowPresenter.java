// Stand-in for Leanback's RowPresenter: the base of the presenters that draw whole rows.
package android.support.v17.leanback.widget;

import android.view.View;

public abstract class RowPresenter extends Presenter {

    /** The view of a row; its item listeners are set by the fragment showing the row. */
    public static class ViewHolder extends Presenter.ViewHolder {
        OnItemViewClickedListener mClickedListener;
        OnItemViewSelectedListener mSelectedListener;
        Row mRow;

        public ViewHolder(View view) {
            super(view);
        }

        public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
            mClickedListener = listener;
        }

        public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
            mSelectedListener = listener;
        }
    }
}
