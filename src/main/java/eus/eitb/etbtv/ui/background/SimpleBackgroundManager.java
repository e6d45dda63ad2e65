// SimpleBackgroundManager: sets a drawable as
// the window background.
package eus.eitb.etbtv.ui.background;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class SimpleBackgroundManager {

    private final Activity mActivity;

    public SimpleBackgroundManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the background at once, with no delay and no cancelling.
     */
    public void updateBackground(Drawable drawable) {
        mActivity.getWindow().setBackgroundDrawable(drawable);
    }
}
