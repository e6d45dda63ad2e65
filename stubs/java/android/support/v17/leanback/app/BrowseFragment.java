// Stand-in for Leanback's BrowseFragment: a title bar (badge on the brand colour) above the rows of
// the adapter, each ListRow shown as its header and a line of items. onDestroy is the framework's.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BrowseFragment extends Fragment {

    public static final int HEADERS_ENABLED = 1;

    private final RowsList mRows = new RowsList();
    private int mBrandColor;
    private Drawable mBadgeDrawable;
    private ImageView mTitleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new ImageView(getActivity());
        mTitleBar.setScaleType(ImageView.ScaleType.FIT_START);
        mTitleBar.setImageDrawable(mBadgeDrawable);
        mTitleBar.setBackgroundColor(mBrandColor);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        box.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        box.addView(mRows.createView(getActivity()));
        root.addView(box);
        return root;
    }

    public void setAdapter(ObjectAdapter adapter) {
        mRows.setAdapter(adapter);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mRows.clickedListener = listener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mRows.selectedListener = listener;
    }

    public void setBrandColor(int color) {
        mBrandColor = color;
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    public void setBadgeDrawable(Drawable drawable) {
        mBadgeDrawable = drawable;
        if (mTitleBar != null) {
            mTitleBar.setImageDrawable(drawable);
        }
    }

    /** Headers are always shown, each above its row. */
    public void setHeadersState(int headersState) {
    }

    /**
     * Does nothing in this stub; in Leanback, enabling it lets Back bring the headers back from
     * the rows.
     */
    public final void setHeadersTransitionOnBackEnabled(boolean enabled) {
    }
}
