/*
 * Shows a series' playlists as a four-column grid of cards and opens DetailsActivity for the one
 * clicked. onCreate reads the series Movie, the Marcadores and the Playlist list from the host
 * activity's intent. It copies each playlist's id, name, description and image into parallel
 * arrays indexed by list position. Each card is a Movie whose id is that position, so the click
 * listener indexes the arrays by card id to recover the playlist. The arrays must be filled before
 * setupFragment builds the cards.
 */
package eus.eitb.etbtv.ui.playList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.VerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.util.Log;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.model.Playlist;
import eus.eitb.etbtv.ui.DetailsActivity;
import eus.eitb.etbtv.ui.background.SimpleBackgroundManager;
import eus.eitb.etbtv.ui.presenter.CardPresenterSV;

import java.util.ArrayList;

public class PlayListFragment extends VerticalGridFragment {
    private static final String TAG = PlayListFragment.class.getSimpleName();
    Marcadores mMarcadores;
    Movie mSerieInfo;
    ArrayList<Playlist> mPlayListItem;
    int numeroElementosPlaylist;
    private static SimpleBackgroundManager simpleBackgroundManager;
    int ordenContentPlaylist;
    String arrayDescPlaylist[];
    String arrayImgPlaylist[];
    String arrayNamePlaylist[];
    Integer arrayIdPlaylist[];
    Integer NUM_COLUMNS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSerieInfo = (Movie) getActivity().getIntent().getSerializableExtra(PlayListActivity.MOVIE);
        mMarcadores =(Marcadores) getActivity().getIntent().getSerializableExtra(PlayListActivity.MARCADORES);
        mPlayListItem =(ArrayList<Playlist>) getActivity().getIntent().getSerializableExtra(PlayListActivity.PLAYLIST);

        // The list must be present; an empty list gives zero-length arrays and an empty grid.
        numeroElementosPlaylist = mPlayListItem.size();
        arrayIdPlaylist = new Integer[numeroElementosPlaylist];
        arrayNamePlaylist = new String[numeroElementosPlaylist];
        arrayDescPlaylist = new String[numeroElementosPlaylist];
        arrayImgPlaylist = new String[numeroElementosPlaylist];
        for (int i = 0; i < numeroElementosPlaylist; i++) {
            Playlist playlist = mPlayListItem.get(i);
            arrayIdPlaylist[i] = playlist.getIdPlayList();
            arrayNamePlaylist[i] = playlist.getNombrePlayList();
            arrayDescPlaylist[i] = playlist.getDescPlayList();
            arrayImgPlaylist[i] = playlist.getImgPlayList();
        }
        // The manager is static, so the newest fragment instance replaces the one every instance
        // uses.
        simpleBackgroundManager = new SimpleBackgroundManager(getActivity());
        setTitle(mSerieInfo.getTitle()); // Set the Title to show
        setupFragment();
        setupEventListeners();
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresentor = new VerticalGridPresenter();
        gridPresentor.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresentor);
        CardPresenterSV cardPresenter = new CardPresenterSV();

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
        for (int i = 0; i < numeroElementosPlaylist; i++) {
            Movie mPlayListSerie = new Movie();
            // The card id is the array position, not the playlist's own id; the click handler
            // depends on this to index the parallel arrays.
            mPlayListSerie.setId(i);
            mPlayListSerie.setCardImageUrl(arrayImgPlaylist[i]);
            mPlayListSerie.setTitle(arrayNamePlaylist[i]);
            // Cards are marked as not expired for CardPresenterSV.
            mPlayListSerie.setCaducidad(false);
            adapter.add(mPlayListSerie);
        }
        setAdapter(adapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Every selection resets the same default background; the selected item is not used.
            simpleBackgroundManager.updateBackground(getActivity().getDrawable(R.drawable.default_background));

        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicks on anything that is not a Movie card are ignored.
            if (item instanceof Movie) {
                Movie playListSerie = (Movie) item;
                // The shared series Movie is changed in place, so each click overwrites the image,
                // title, description and playlist id set by the previous click before sending it
                // on.
                mSerieInfo.setSerieCardImageUrl(arrayImgPlaylist[playListSerie.getId()]);
                mSerieInfo.setTitle(arrayNamePlaylist[playListSerie.getId()]);
                // A description that is null, empty or the literal text "null" is treated as
                // missing, and the programme name is shown instead.
                if (arrayDescPlaylist[playListSerie.getId()] != null && !arrayDescPlaylist[playListSerie.getId()].equals("") && !arrayDescPlaylist[playListSerie.getId()].equals("null")) {
                    mSerieInfo.setDescription(arrayDescPlaylist[playListSerie.getId()]);
                } else {
                    mSerieInfo.setDescription(mSerieInfo.getNombrePrograma());
                }
                // The real playlist id comes from the parallel array; this is how DetailsActivity
                // learns which playlist was chosen.
                mSerieInfo.setIdPlayList(arrayIdPlaylist[playListSerie.getId()]);
                Intent contentSerieIntent = new Intent(getActivity(), DetailsActivity.class);
                // CLEAR_TOP brings back an existing DetailsActivity in the task and clears the
                // activities above it, instead of stacking another one.
                contentSerieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentSerieIntent.putExtra(PlayListActivity.MARCADORES, mMarcadores);
                contentSerieIntent.putExtra(PlayListActivity.MOVIE, mSerieInfo);
                getActivity().startActivity(contentSerieIntent);
            }
        }
    }
}
