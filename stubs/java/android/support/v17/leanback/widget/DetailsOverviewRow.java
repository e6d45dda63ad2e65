// Stand-in for Leanback's DetailsOverviewRow: an item with an image and an adapter of actions; a new
// actions adapter is drawn at once by the bound view.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DetailsOverviewRow extends Row {

    private final Object mItem;
    private Drawable mImageDrawable;
    private ObjectAdapter mActionsAdapter;
    // Set by the presenter while the row is bound to a view.
    Runnable mOnActionsChanged;

    public DetailsOverviewRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final void setImageBitmap(Context context, Bitmap bm) {
        // Unlike Leanback, a view that is already bound keeps its old image.
        mImageDrawable = new BitmapDrawable(context.getResources(), bm);
    }

    public final Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public final void setActionsAdapter(ObjectAdapter adapter) {
        mActionsAdapter = adapter;
        if (mOnActionsChanged != null) {
            mOnActionsChanged.run();
        }
    }

    public final ObjectAdapter getActionsAdapter() {
        return mActionsAdapter;
    }
}
