// Stand-in for Leanback's FullWidthDetailsOverviewRowPresenter: the row's image, its item through the
// details presenter, and a button per action (drawn again when the row gets a new actions adapter).
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullWidthDetailsOverviewRowPresenter extends RowPresenter {

    private final Presenter mDetailsPresenter;
    private final Presenter mActionPresenter = new ControlButtonPresenterSelector.ActionPresenter();
    private int mBackgroundColor;
    private OnActionClickedListener mActionClickedListener;

    public FullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        mDetailsPresenter = detailsPresenter;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mActionClickedListener = listener;
    }

    /** The layout is always the half-screen one (STATE_HALF). */
    public int getInitialState() {
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(mBackgroundColor);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        box.addView(image);
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.VERTICAL);
        Presenter.ViewHolder details = mDetailsPresenter.onCreateViewHolder(right);
        right.addView(details.view);
        LinearLayout buttons = new LinearLayout(context);
        right.addView(buttons);
        box.addView(right);
        return new DetailsViewHolder(box, image, details, buttons);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final DetailsViewHolder holder = (DetailsViewHolder) viewHolder;
        final DetailsOverviewRow row = (DetailsOverviewRow) item;
        holder.mRow = row;
        holder.mImage.setImageDrawable(row.getImageDrawable());
        mDetailsPresenter.onBindViewHolder(holder.mDetails, row.getItem());
        row.mOnActionsChanged = () -> holder.mActions.setAdapter(row.getActionsAdapter());
        row.mOnActionsChanged.run();
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        DetailsViewHolder holder = (DetailsViewHolder) viewHolder;
        mDetailsPresenter.onUnbindViewHolder(holder.mDetails);
        ((DetailsOverviewRow) holder.mRow).mOnActionsChanged = null;
        holder.mActions.setAdapter(null);
    }

    class DetailsViewHolder extends ViewHolder {
        final ImageView mImage;
        final Presenter.ViewHolder mDetails;
        ItemViewBinder mActions;

        DetailsViewHolder(View view, ImageView image, Presenter.ViewHolder details, ViewGroup buttons) {
            super(view);
            mImage = image;
            mDetails = details;
            mActions = new ItemViewBinder(buttons, mActionPresenter, (button, action) -> {
                if (mActionClickedListener != null) {
                    mActionClickedListener.onActionClicked((Action) action);
                }
            }, null);
        }
    }
}
