// Stand-in for Leanback's PlaybackControlsRowPresenter: the row's item through the description
// presenter, a progress bar following the row's times, and a button per primary action.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PlaybackControlsRowPresenter extends RowPresenter {

    private final Presenter mDescriptionPresenter;
    private int mBackgroundColor;
    private int mProgressColor;
    private OnActionClickedListener mActionClickedListener;

    public PlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        mDescriptionPresenter = descriptionPresenter;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mActionClickedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // An unset background colour stays 0, so the box is transparent, whereas Leanback falls
        // back to a colour taken from the theme.
        box.setBackgroundColor(mBackgroundColor);
        Presenter.ViewHolder description = mDescriptionPresenter.onCreateViewHolder(box);
        box.addView(description.view);
        // Only a progress bar with primary action buttons below it, unlike Leanback, which also
        // shows the current and total time as text and a row of secondary actions.
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setProgressTintList(ColorStateList.valueOf(mProgressColor));
        box.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        box.addView(buttons);
        return new ControlsViewHolder(box, description, progress, buttons);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final ControlsViewHolder holder = (ControlsViewHolder) viewHolder;
        final PlaybackControlsRow row = (PlaybackControlsRow) item;
        holder.mRow = row;
        mDescriptionPresenter.onBindViewHolder(holder.mDescription, row.getItem());
        row.mOnProgressChanged = () -> {
            holder.mProgress.setMax(row.getTotalTime());
            holder.mProgress.setProgress(row.getCurrentTime());
            holder.mProgress.setSecondaryProgress(row.getBufferedProgress());
        };
        row.mOnProgressChanged.run();
        holder.mActions.setAdapter(row.getPrimaryActionsAdapter());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ControlsViewHolder holder = (ControlsViewHolder) viewHolder;
        mDescriptionPresenter.onUnbindViewHolder(holder.mDescription);
        ((PlaybackControlsRow) holder.mRow).mOnProgressChanged = null;
        holder.mActions.setAdapter(null);
    }

    class ControlsViewHolder extends ViewHolder {
        final Presenter.ViewHolder mDescription;
        final ProgressBar mProgress;
        ItemViewBinder mActions;

        ControlsViewHolder(View view, Presenter.ViewHolder description, ProgressBar progress, ViewGroup buttons) {
            super(view);
            mDescription = description;
            mProgress = progress;
            mActions = new ItemViewBinder(buttons, null, (button, action) -> {
                if (mActionClickedListener != null) {
                    mActionClickedListener.onActionClicked((Action) action);
                }
            }, null);
        }
    }
}
