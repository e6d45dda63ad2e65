// Stand-in for Leanback's PlaybackOverlayFragment: the adapter's rows (the controls row) at the
// bottom, over a translucent backdrop. The controls stay shown: fading is not done.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlaybackOverlayFragment extends Fragment {

    public static final int BG_LIGHT = 2;

    private final RowsList mRows = new RowsList();
    private int mBackgroundType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // Only BG_LIGHT draws a backdrop here. Leanback starts at BG_DARK and draws a dark
        // backdrop for it, so an unset type differs in this stub.
        if (mBackgroundType == BG_LIGHT) {
            root.setBackgroundColor(0x33000000);
        }
        root.addView(mRows.createView(getActivity()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    public void setBackgroundType(int type) {
        mBackgroundType = type;
    }

    public void setFadingEnabled(boolean enabled) {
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
}
