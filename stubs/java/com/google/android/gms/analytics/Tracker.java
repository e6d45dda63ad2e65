// Stand-in for Google Analytics' Tracker: keeps the screen name and the last hit sent (nothing is
// sent anywhere).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;
    private Map<String, String> mLastHit;

    public Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void send(Map<String, String> params) {
        mLastHit = new HashMap<>(params);
        if (mScreenName != null) {
            mLastHit.put("&cd", mScreenName);
        }
    }

    public Map<String, String> getLastHit() {
        return mLastHit;
    }
}
