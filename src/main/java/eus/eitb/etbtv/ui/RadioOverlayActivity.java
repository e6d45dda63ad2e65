/*
 * Plays a radio stream for a movie passed in the MOVIE extra, with a station image and a hidden
 * logo loaded by Glide. onCreate sets up a RadioController with the video view and movie.
 * loadViews then gives it the stream URL and starts playback at once. Back always returns to
 * MainActivity and ends the process.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.data.MovieProvider;
import eus.eitb.etbtv.model.Movie;

import java.util.ArrayList;

public class RadioOverlayActivity extends Activity{

    private static final String TAG = RadioOverlayActivity.class.getSimpleName();

    static configuracion conf;

    /**
     * Extra keys; only MOVIE is read here.
     */
    public static final String MOVIE = "Movie";
    public static final String MOVIESERIE = "MovieSerie";

    public static final String MOVIELIST = "MovieList";
    public static final String MARCADORES = "Marcadores";

    private ArrayList<Movie> mItems = new ArrayList<>();
    static Movie mSelectedMovie;

    static Movie mSerieInfo;
    static ArrayList<Movie> mItemsMovie;


    private RadioController mRadioController;
    // Media player and its widget.
    private VideoView mVideoView;
    String videoURL;
    static Tracker tracker;
    private int mCurrentItem;
    static Boolean timeCode;
    static boolean pantallaPrincipal;
    static String nombreCapitulo;
    static String nombreSerie;
    Boolean parrilla;
    static boolean estadoVideoFragment;
    static Integer estadoBotonAccion;
    String nombrePantalla;
    private ImageView mImageView;
    private ImageView mLogoView;

    /**
     * Returns the controller built in onCreate.
     */
    public RadioController getRadioController() {
        return mRadioController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        timeCode = false;
        mRadioController = new RadioController(this);
        conf = new configuracion(this);



        mItems = MovieProvider.getMovieItems();
        mSelectedMovie = (Movie) getIntent().getSerializableExtra(MOVIE);

        mCurrentItem = mSelectedMovie.getId() - 1;
        mCurrentItem = 0;
        mRadioController.setCurrentItem(mCurrentItem);

        videoURL = mSelectedMovie.getVideoUrl();
        // The URL is read before the layout is set; a missing MOVIE extra fails above already.
        setContentView(R.layout.activity_radio);


        // Set up the views used by the radio controller.


        mVideoView = (VideoView) findViewById(R.id.videoView);


        // The controller must have its view and movie before loadViews sets the path and starts
        // playing.
        mRadioController.setVideoView(mVideoView);
        mRadioController.setMovie(mSelectedMovie);

        mImageView = (ImageView) findViewById(R.id.radioImage);

        // Glide loads the start icon URL into the main image asynchronously, tied to this
        // activity's lifecycle.
        Glide.with(this)
                .load(mSelectedMovie.getUrlIconoInicio())
                .into(mImageView);

        mLogoView = (ImageView) findViewById(R.id.logoRadio);

        // The logo view is hidden before its image is loaded, so the logo is fetched but stays
        // hidden here.
        mLogoView.setVisibility(View.GONE);
        Glide.with(this)
                .load(mSelectedMovie.getUrlLogo())
                .into(mLogoView);

        loadViews();

    }

    private void loadViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        // Made unfocusable so the video view cannot take remote key focus.
        mVideoView.setFocusable(false);
        mVideoView.setFocusableInTouchMode(false);

        mRadioController.setVideoPath(videoURL);
        // playPause(true) starts the stream as soon as the path is set.
        mRadioController.playPause(true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends playback through the controller when the activity is destroyed.
        mRadioController.finishPlayback();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback_overlay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Only when the system refuses to let the activity stay visible behind is the stream
        // paused.
        if (!requestVisibleBehind(true)) {
            // Try to play behind launcher, but if it fails, stop playback.
            mRadioController.playPause(false);
        }
    }


    /**
     * Volver a la pantalla principal
     */
    @Override
    public void onBackPressed() {

        // Back always opens MainActivity and kills the process; the super call after it finishes
        // this activity if it is reached.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());


        super.onBackPressed();
    }




}
