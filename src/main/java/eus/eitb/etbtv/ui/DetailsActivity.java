// DetailsActivity: hosts VideoDetailsFragment.
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.AnalyticsApplication;
import eus.eitb.etbtv.R;

public class DetailsActivity extends Activity {

    // VideoDetailsFragment sends hits on it when favourites change.
    static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is added, so VideoDetailsFragment finds it; each new
        // DetailsActivity replaces the static value.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        setContentView(R.layout.activity_details);
        // Only on a fresh start; a recreated activity gets its fragment back from the fragment
        // manager, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.details_fragment, new VideoDetailsFragment()).commit();
        }
    }
}
