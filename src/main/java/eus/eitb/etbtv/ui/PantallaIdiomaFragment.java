/*
 * Shows a two-column grid with the two languages as plain text tiles. A click stores the chosen
 * language through the configuracion held statically by PantallaIdiomaActivity and then opens
 * MainActivity. That activity's onCreate must therefore have run before any click.
 */
package eus.eitb.etbtv.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.ui.background.SimpleBackgroundManager;

public class PantallaIdiomaFragment extends android.support.v17.leanback.app.VerticalGridFragment {
    private static final String TAG = PantallaIdiomaFragment.class.getSimpleName();

    /**
     * Two columns put both language tiles side by side on one row.
     */
    private static final int NUM_COLUMNS = 2;

    /**
     * Tile size in pixels, as ViewGroup.LayoutParams takes raw pixel values.
     */
    private static final int GRID_ITEM_WIDTH = 400;
    private static final int GRID_ITEM_HEIGHT = 300;

    static String[] identificadorCapitulo;
    static Integer numeroCapi;
    Integer cantidadInicial=7;
    private configuracion conf;
    /** BACKGROUND MOSAICO */
    private static SimpleBackgroundManager simpleBackgroundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The screen title is fixed text, independent of the language chosen.
        setTitle("Hizkuntza");
        setupFragment();
        setupEventListeners();
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        GridItemPresenter mGridPresenter = new GridItemPresenter();
        // Adapter items are plain Strings; GridItemPresenter binds them by casting to String, and
        // the click listener tests for String.
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter( mGridPresenter );

        // Idiomas disponibles
        gridRowAdapter.add("Euskara");
        gridRowAdapter.add("Castellano");

        setAdapter(gridRowAdapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // conf is fetched at click time from the host activity's static field, so it is the
            // configuracion created in that activity's most recent onCreate.
            conf = PantallaIdiomaActivity.conf;
            if (item instanceof String) {

                    // The tile value decides the language: "Euskara" stores Euskara, and every
                    // other String item, here only "Castellano", stores Castellano; either way
                    // MainActivity is started.
                    if(item== "Euskara") {
                        conf.setUserIdioma("Euskara");

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }else {
                        conf.setUserIdioma("Castellano");

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }
                }

        }
    }

    /**
     * Selection changes are accepted but need no handling.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder,
                                   Object item,
                                   RowPresenter.ViewHolder rowViewHolder,
                                   Row row) {
        }
    }

    private class GridItemPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Each tile is a bare TextView, focusable in both modes so the remote's D-pad can move
            // between tiles and click them.
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(
                    getResources().getColor(R.color.color_fondo));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new Presenter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
            }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        }
    }


}
