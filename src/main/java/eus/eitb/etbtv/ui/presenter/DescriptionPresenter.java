// DescriptionPresenter: title and studio of the
// playback row's Movie.
package eus.eitb.etbtv.ui.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eus.eitb.etbtv.model.Movie;

public class DescriptionPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Two lines: title, then studio.
        return createLines(parent.getContext(), 2);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        setLine(viewHolder, 0, movie.getTitle());
        setLine(viewHolder, 1, movie.getStudio());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    // A vertical column of text lines; the first one is larger.
    static ViewHolder createLines(Context context, int count) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < count; i++) {
            TextView line = new TextView(context);
            // Only the first line gets size 22 (sp, TextView's unit); the others keep the default.
            if (i == 0) {
                line.setTextSize(22);
            }
            column.addView(line);
        }
        return new ViewHolder(column);
    }

    /**
     * index must be below the count given to createLines, or getChildAt returns null and setText
     * throws.
     */
    static void setLine(ViewHolder viewHolder, int index, String text) {
        ((TextView) ((LinearLayout) viewHolder.view).getChildAt(index)).setText(text);
    }
}
