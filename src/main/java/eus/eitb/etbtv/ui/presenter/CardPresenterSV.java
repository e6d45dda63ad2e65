// CardPresenterSV: Movie cards of the home rows,
// the episode grid and playlists, with the watched progress and, when it is about to expire, the expiry label.
package eus.eitb.etbtv.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import eus.eitb.etbtv.model.Movie;

public class CardPresenterSV extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CardPresenter.CardViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        CardPresenter.CardViewHolder card = (CardPresenter.CardViewHolder) viewHolder;
        card.bind(movie.getCardImageUrl(), movie.getTitle());
        // A null progress leaves the bar hidden, as bind left it.
        if (movie.getProgress() != null) {
            card.showProgress(movie.getProgress());
        }
        // A null caducidad counts as false, so the label stays hidden.
        if (Boolean.TRUE.equals(movie.getCaducidad())) {
            card.showLabel(movie.getStudio());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CardPresenter.CardViewHolder) viewHolder).unbind();
    }
}
