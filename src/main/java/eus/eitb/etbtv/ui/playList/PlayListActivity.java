/*
 * Hosts the playlist screen: it sets the activity_playlist layout and keeps the series Movie and
 * the Marcadores from the launching intent. Back starts MainActivity and ends the app process.
 */
package eus.eitb.etbtv.ui.playList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.MainActivity;

public class PlayListActivity extends Activity {

    private static final String TAG = PlayListActivity.class.getSimpleName();
    public static final String PLAYLIST="Playlist";
    public static final String MARCADORES = "Marcadores";
    public static final String MOVIESERIE ="MovieSerie";
    public static final String MOVIELISTA="MovieLista";
    public static final String MOVIE = "Movie";


    Marcadores mMarcadores;
    Movie mSerieInfo;
    static String nombreSerie;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // These intent keys must match the ones PlayListFragment reads from the same intent.
        mSerieInfo = (Movie) getIntent().getSerializableExtra(MOVIE);
        mMarcadores = (Marcadores) getIntent().getSerializableExtra(MARCADORES);
    }

    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Ends the process right after launching the main screen, so no earlier activity is
        // resumed.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onBackPressed();
    }
}
