// DetailsDescriptionPresenter: title, studio
// (category label) and description of the details screen's Movie.
package eus.eitb.etbtv.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import eus.eitb.etbtv.model.Movie;

public class DetailsDescriptionPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Three lines, so indexes 0 to 2 are valid: title, studio, description.
        return DescriptionPresenter.createLines(parent.getContext(), 3);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        DescriptionPresenter.setLine(viewHolder, 0, movie.getTitle());
        DescriptionPresenter.setLine(viewHolder, 1, movie.getStudio());
        DescriptionPresenter.setLine(viewHolder, 2, movie.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
