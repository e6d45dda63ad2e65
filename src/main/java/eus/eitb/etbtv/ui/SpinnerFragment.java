// SpinnerFragment: a loading indicator.
package eus.eitb.etbtv.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SpinnerFragment extends Fragment {

    /**
     * Pixels, passed straight to the layout params.
     */
    private static final int SPINNER_SIZE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        // Size and centring apply only in a FrameLayout; in any other container the bar keeps
        // default params.
        if (container instanceof FrameLayout) {
            progressBar.setLayoutParams(new FrameLayout.LayoutParams(SPINNER_SIZE, SPINNER_SIZE, Gravity.CENTER));
        }
        return progressBar;
    }
}
