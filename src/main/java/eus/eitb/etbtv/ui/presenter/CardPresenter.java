// CardPresenter: search result cards, built from
// plain views. An image that is not an http(s) URL (the search uses "aa") gives a text-only card.
package eus.eitb.etbtv.ui.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eus.eitb.etbtv.model.Movie;

public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CardViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Unchecked cast: the adapter must hold only Movie items.
        Movie movie = (Movie) item;
        ((CardViewHolder) viewHolder).bind(movie.getCardImageUrl(), movie.getTitle());
    }

    /**
     * Cancels the holder's image load so that a late result cannot land in a holder reused for
     * another card.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CardViewHolder) viewHolder).unbind();
    }

    // One card: image, title, progress bar and a second text line; the last two stay hidden unless shown.
    static class CardViewHolder extends Presenter.ViewHolder {

        /**
         * Card size in pixels. Picasso resizes to the same 313x176, so bitmaps load at display
         * size.
         */
        private static final int CARD_WIDTH = 313;
        private static final int CARD_HEIGHT = 176;

        final ImageView image;
        final TextView title;
        final ProgressBar progress;
        final TextView label;

        CardViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout card = (LinearLayout) view;
            card.setOrientation(LinearLayout.VERTICAL);
            // Focusable so the remote can select the card.
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            // Child order is image 0, title 1, progress 2, label 3; GuideTest reads children 0 and
            // 3 by index.
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(image, new LinearLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
            title = new TextView(context);
            card.addView(title, new LinearLayout.LayoutParams(CARD_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            card.addView(progress, new LinearLayout.LayoutParams(CARD_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
            label = new TextView(context);
            card.addView(label, new LinearLayout.LayoutParams(CARD_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(String imageUrl, String titleText) {
            title.setText(titleText);
            // A null or non-http(s) url hides the image and Picasso is never asked to load it.
            if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
                image.setVisibility(View.VISIBLE);
                Picasso.with(image.getContext()).load(imageUrl).resize(CARD_WIDTH, CARD_HEIGHT).centerCrop().into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            // Both are hidden on every bind because a recycled holder may still show them from its
            // last item. Presenters call showProgress or showLabel after bind.
            progress.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }

        /**
         * percent is out of 100, matching setMax(100).
         */
        void showProgress(int percent) {
            progress.setProgress(percent);
            progress.setVisibility(View.VISIBLE);
        }

        void showLabel(String text) {
            label.setText(text);
            label.setVisibility(View.VISIBLE);
        }

        void unbind() {
            Picasso.with(image.getContext()).cancelRequest(image);
            // Drops the bitmap so an unbound holder keeps none.
            image.setImageDrawable(null);
        }
    }
}
