// PicassoBackgroundManager: loads an image URL
// with Picasso after a short delay and sets it as the window background.
package eus.eitb.etbtv.ui.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoBackgroundManager {

    /**
     * Milliseconds. Calls closer together than this collapse into one load of the last url.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 500;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingUpdate;

    // Held here because Picasso keeps only a weak reference to its targets.
    private final Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mActivity.getWindow().setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
        }

        // A failed load leaves the current background in place.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public PicassoBackgroundManager(Activity activity) {
        mActivity = activity;
    }

    // The url may be null or bogus ("a", "aa"); only http(s) URLs are loaded.
    public void updateBackgroundWithDelay(final String url) {
        // The pending update is cancelled even when the new url is then rejected, so an invalid
        // url also stops an earlier url from loading.
        if (mPendingUpdate != null) {
            mHandler.removeCallbacks(mPendingUpdate);
            mPendingUpdate = null;
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        mPendingUpdate = new Runnable() {
            @Override
            public void run() {
                // Runs after the delay; the result arrives through mTarget.
                Picasso.with(mActivity).load(url).into(mTarget);
            }
        };
        mHandler.postDelayed(mPendingUpdate, BACKGROUND_UPDATE_DELAY);
    }
}
