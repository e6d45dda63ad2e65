// CardPresenterParrilla: programme guide cards
// with image, title and start time (the Movie's studio).
package eus.eitb.etbtv.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import eus.eitb.etbtv.model.Movie;

public class CardPresenterParrilla extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Shares CardPresenter's holder, so layout and unbinding match the search cards.
        return new CardPresenter.CardViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        CardPresenter.CardViewHolder card = (CardPresenter.CardViewHolder) viewHolder;
        card.bind(movie.getCardImageUrl(), movie.getTitle());
        // Always shown after bind hid it; the studio holds the start time, e.g. "06:30".
        card.showLabel(movie.getStudio());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CardPresenter.CardViewHolder) viewHolder).unbind();
    }
}
