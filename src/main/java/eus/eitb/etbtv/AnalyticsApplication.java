// AnalyticsApplication: hands out one Tracker.
package eus.eitb.etbtv;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Created on first call and reused after that; synchronized so two first calls cannot create
     * two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
