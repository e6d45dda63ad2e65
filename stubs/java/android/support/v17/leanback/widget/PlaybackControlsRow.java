// Stand-in for Leanback's PlaybackControlsRow: the item playing, its times and the primary actions,
// with the media actions the app uses.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PlaybackControlsRow extends Row {

    private final Object mItem;
    private int mTotalTime;
    private int mCurrentTime;
    private int mBufferedProgress;
    private Drawable mImageDrawable;
    private ObjectAdapter mPrimaryActionsAdapter;
    // Set by the presenter while the row is bound to a view.
    Runnable mOnProgressChanged;

    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        mPrimaryActionsAdapter = adapter;
    }

    public final ObjectAdapter getPrimaryActionsAdapter() {
        return mPrimaryActionsAdapter;
    }

    public void setTotalTime(int ms) {
        mTotalTime = ms;
        progressChanged();
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setCurrentTime(int ms) {
        mCurrentTime = ms;
        progressChanged();
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    public void setBufferedProgress(int ms) {
        mBufferedProgress = ms;
        progressChanged();
    }

    public int getBufferedProgress() {
        return mBufferedProgress;
    }

    public final void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
    }

    private void progressChanged() {
        if (mOnProgressChanged != null) {
            mOnProgressChanged.run();
        }
    }

    /** An action with several states, each with its own icon and label. */
    public static abstract class MultiAction extends Action {

        private final Drawable[] mDrawables;
        private final String[] mLabels;
        private int mIndex;

        MultiAction(long id, Drawable[] drawables, String[] labels) {
            super(id, null, null, null);
            mDrawables = drawables;
            mLabels = labels;
            if (drawables.length > 0) {
                setIndex(0);
            }
        }

        public int getIndex() {
            return mIndex;
        }

        public void setIndex(int index) {
            mIndex = index;
            setIcon(mDrawables[index]);
            mLabel1 = mLabels[index];
        }

        public Drawable getDrawable(int index) {
            return mDrawables[index];
        }

        public void nextIndex() {
            setIndex((mIndex + 1) % mDrawables.length);
        }
    }

    public static class PlayPauseAction extends MultiAction {

        public static final int PLAY = 0;
        public static final int PAUSE = 1;

        /**
         * Each media action here gets a fixed id from 1 to 5, unlike Leanback, where these actions
         * take the library's own resource ids.
         */
        public PlayPauseAction(Context context) {
            super(1, new Drawable[] {context.getDrawable(android.R.drawable.ic_media_play),
                    context.getDrawable(android.R.drawable.ic_media_pause)}, new String[] {"Play", "Pause"});
        }
    }

    public static class SkipNextAction extends Action {
        public SkipNextAction(Context context) {
            super(2, "Next", null, context.getDrawable(android.R.drawable.ic_media_next));
        }
    }

    public static class SkipPreviousAction extends Action {
        public SkipPreviousAction(Context context) {
            super(3, "Previous", null, context.getDrawable(android.R.drawable.ic_media_previous));
        }
    }

    public static class FastForwardAction extends Action {
        public FastForwardAction(Context context) {
            super(4, "Fast forward", null, context.getDrawable(android.R.drawable.ic_media_ff));
        }
    }

    public static class RewindAction extends Action {
        public RewindAction(Context context) {
            super(5, "Rewind", null, context.getDrawable(android.R.drawable.ic_media_rew));
        }
    }

    // The app only tests for the following kinds with instanceof; nothing creates them.

    public static class ThumbsUpAction extends MultiAction {
        ThumbsUpAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }

    public static class ThumbsDownAction extends MultiAction {
        ThumbsDownAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }

    public static class RepeatAction extends MultiAction {
        RepeatAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }

    public static class ShuffleAction extends MultiAction {
        ShuffleAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }

    public static class HighQualityAction extends MultiAction {
        HighQualityAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }

    public static class ClosedCaptioningAction extends MultiAction {
        ClosedCaptioningAction() {
            super(0, new Drawable[0], new String[0]);
        }
    }
}
