// Stand-in for Leanback's VerticalGridFragment: a title above the adapter's items in a grid with the
// grid presenter's number of columns; item clicks and focus go to the listeners as set at that time.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ItemViewBinder;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class VerticalGridFragment extends Fragment {

    private String mTitle;
    private VerticalGridPresenter mGridPresenter = new VerticalGridPresenter();
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mClickedListener;
    private OnItemViewSelectedListener mSelectedListener;
    private TextView mTitleView;
    private ItemViewBinder mBinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(getActivity());
        mTitleView.setText(mTitle);
        box.addView(mTitleView);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(mGridPresenter.getNumberOfColumns());
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(grid);
        box.addView(scroll);
        root.addView(box);
        if (mBinder != null) {
            mBinder.setAdapter(null);
        }
        mBinder = new ItemViewBinder(grid, null, (holder, item) -> {
            if (mClickedListener != null) {
                mClickedListener.onItemClicked(holder, item, null, null);
            }
        }, (holder, item) -> {
            if (mSelectedListener != null) {
                mSelectedListener.onItemSelected(holder, item, null, null);
            }
        });
        mBinder.setAdapter(mAdapter);
        return root;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        // A null presenter is stored here as it is, unlike Leanback's VerticalGridFragment, which
        // throws IllegalArgumentException for a null grid presenter.
        mGridPresenter = gridPresenter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        if (mBinder != null) {
            mBinder.setAdapter(adapter);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mClickedListener = listener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mSelectedListener = listener;
    }
}
