/*
 * Plays a video chosen on another screen, taking the movie, its series and bookmarks from intent
 * extras and the live or archive context from static flags in MainFragment, VideoDetailsFragment
 * and VerticalGridFragment. onCreate picks the stream URL and an Analytics screen name and sends a
 * screen view. It then hands the views, movie and path to a PlaybackController that drives
 * playback. Back navigation rebuilds the previous screen from the same flags and the movie's
 * getPantallaBack value.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.AnalyticsApplication;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.data.MovieProvider;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;

import java.util.ArrayList;

public class PlaybackOverlayActivity extends Activity{
    private static final String TAG = PlaybackOverlayActivity.class.getSimpleName();


    static configuracion conf;

    /**
     * Intent extra keys read in onCreate; MOVIE must always be present because its fields are read
     * unconditionally.
     */
    public static final String MOVIE = "Movie";
    public static final String MOVIESERIE = "MovieSerie";

    public static final String MOVIELIST = "MovieList";
    public static final String MARCADORES = "Marcadores";

    private ArrayList<Movie> mItems = new ArrayList<>();
    static Movie mSelectedMovie;

    static Movie mSerieInfo;
    static ArrayList<Movie> mItemsMovie;
    static Marcadores mMarcadores;


    private PlaybackController mPlaybackController;
    private TextView mTextView;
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

    public PlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        timeCode = false;
        mPlaybackController = new PlaybackController(this);
        conf = new configuracion(this);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        mItems = MovieProvider.getMovieItems();
        mSelectedMovie = (Movie) getIntent().getSerializableExtra(MOVIE);
        mSerieInfo = (Movie) getIntent().getSerializableExtra(MOVIESERIE);
        mMarcadores = (Marcadores) getIntent().getSerializableExtra(MARCADORES);


        // A movie opened from the "parrilla" screen carries no list extra; for every other origin
        // the list is read into the static mItemsMovie for the back route.
        if(mSelectedMovie.getPantallaBack().equals("parrilla")){
            parrilla = true;
        }else{
           mItemsMovie =  (ArrayList<Movie>) getIntent().getSerializableExtra(MOVIELIST);
           parrilla = false;
        }


        mCurrentItem = mSelectedMovie.getId() - 1;
        mCurrentItem = 0;
        mPlaybackController.setCurrentItem(mCurrentItem);



        // A true flag in MainFragment means playback started from the main screen: the URL comes
        // from MainFragment and the screen name is Directo plus the title, e.g. title "ETB1" gives
        // "AndroidTV_EITB/Directo/ETB1".
        pantallaPrincipal = MainFragment.PantallaPrincipal;
        // This local shadows the nombrePantalla field, and the local is what goes to Analytics
        // below.
        String nombrePantalla;
        if(pantallaPrincipal){

            videoURL = MainFragment.video_url_string;
            nombrePantalla = "AndroidTV_EITB/Directo/"+mSelectedMovie.getTitle();

        }else{
            // The condition reduces to sv1 || sv2 || sv3: any of the three flags set makes the
            // movie's own URL play and records its title and chapter name in the static fields.
            if(MainFragment.sv1 || !MainFragment.sv1 &&  VideoDetailsFragment.sv2 || !MainFragment.sv1 &&  !VideoDetailsFragment.sv2 && VerticalGridFragment.sv3){
                videoURL = mSelectedMovie.getVideoUrl();
                mSelectedMovie.setVideoUrl(videoURL);
                nombreSerie = mSelectedMovie.getTitle();
                nombreCapitulo = mSelectedMovie.getCapituloName();

            }else{
                // With no flag set, origins "2" and "3" copy the detail screen's action button
                // state and take the series name from getNombreCompleto; the URL is the movie's
                // own either way.
                if(mSelectedMovie.getPantallaBack().equals("2") || mSelectedMovie.getPantallaBack().equals("3")){
                    estadoBotonAccion = VideoDetailsFragment.botonAccion;
                    nombreSerie = mSelectedMovie.getNombreCompleto();
                    if(mSelectedMovie.getPantallaBack().equals("2")){
                        nombreCapitulo = mSelectedMovie.getCapituloName();
                    }else{
                        nombreCapitulo = mSelectedMovie.getCapituloName();
                    }



                }


                videoURL = mSelectedMovie.getVideoUrl();
            }


            // Parrilla joins title and studio, e.g. "News" and "ETB2" give
            // "AndroidTV_EITB/Parrilla/ReproducirNews-ETB2". Otherwise program "Foo", series id
            // "5" and chapter "12" give "AndroidTV_EITB/Foo-5/Reproducir_12", which needs the
            // MOVIESERIE extra.
            if (parrilla) {
                nombrePantalla = "AndroidTV_EITB/Parrilla/Reproducir"+mSelectedMovie.getTitle()+"-"+mSelectedMovie.getStudio();

            }else {


                  nombrePantalla = "AndroidTV_EITB/"+mSerieInfo.getNombrePrograma()+"-"+mSerieInfo.getSerieId()+
                          "/Reproducir_"+mSelectedMovie.getCapituloId();

            }

        }

        //Analytics Data
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName(nombrePantalla);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The layout is set only after the Analytics hit, and must precede every findViewById
        // below.
        setContentView(R.layout.activity_playback_overlay);


        // Set up the views used by the playback controller.

        mTextView = (TextView) findViewById(R.id.indicador);
        // The controller receives the indicator text view, video view and movie before loadViews
        // gives it the path.
        mPlaybackController.setTextView(mTextView);

        mVideoView = (VideoView) findViewById(R.id.videoView);

        mPlaybackController.setVideoView(mVideoView);
        mPlaybackController.setMovie(mSelectedMovie);
        loadViews();

    }

    private void loadViews() {
        // Looks the video view up again and makes it unfocusable so it cannot take remote key
        // focus.
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setFocusable(false);
        mVideoView.setFocusableInTouchMode(false);

        Log.i("INFO VIDEOURL",videoURL);
        mPlaybackController.setVideoPath(videoURL);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        mPlaybackController.finishPlayback();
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

        // requestVisibleBehind returns false when the system does not allow playing behind, and
        // only then is playback paused.
        if (!requestVisibleBehind(true)) {
            // Try to play behind launcher, but if it fails, stop playback.
            mPlaybackController.playPause(false);
        }
    }










    /**
     * Volver a la pantalla anterior correcta
     */
    @Override
    public void onBackPressed() {

        Intent intent;


        // Live playback from the main screen returns to MainActivity and kills the process,
        // discarding all static state.
        if(pantallaPrincipal){
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());

        }
        else{

            // Playback reached from a search goes back to the grid screen with the kept list,
            // series and bookmarks; CLEAR_TOP reuses a grid activity already in the task by
            // closing those above it.
            if (mMarcadores.getVieneDeBusqueda()){

                intent = new Intent(this, VerticalGridActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MovieLista", mItemsMovie);
                intent.putExtra("MovieSerie", mSerieInfo);
                intent.putExtra("Marcadores",mMarcadores);
                startActivity(intent);


            }else{
                // Parrilla playback starts no new screen; super.onBackPressed below just finishes
                // this one.
                if(!parrilla) {
                    // For series playback the fragment is asked to add the time code before
                    // leaving. A true timeCode then also records a SeguirViendo Add screen view
                    // named from the full name and chapter id.
                    PlaybackOverlayFragment.anadirTimeCode();

                    //Analytics Data
                    if (timeCode) {

                        Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
                        String nombrePantalla = "AndroidTV_EITB/SeguirViendo/Add" + mSelectedMovie.getNombreCompleto()+"-"+mSelectedMovie.getCapituloId();
                        tracker.setScreenName(nombrePantalla);
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }

                    // Target is picked in priority order: main for sv1 or origin "1", details for
                    // sv2, videoFragment or "2", grid for sv3, verticalFragment or "3"; if none
                    // matches, nothing is started.
                    if (MainFragment.sv1 || mSelectedMovie.getPantallaBack().equals("1")) {

                        intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());

                    } else {
                        if (VideoDetailsFragment.sv2 || VideoDetailsFragment.videoFragment || mSelectedMovie.getPantallaBack().equals("2")) {
                            mSelectedMovie.setTitle(mSelectedMovie.getNombrePrograma());
                            intent = new Intent(this, DetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("Movie", mSerieInfo);
                            intent.putExtra("Marcadores", mMarcadores);
                            startActivity(intent);



                        }else{
                            if(VerticalGridFragment.sv3 || VerticalGridFragment.verticalFragment || mSelectedMovie.getPantallaBack().equals("3")){

                                intent = new Intent(this, VerticalGridActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("MovieLista", mItemsMovie);
                                intent.putExtra("MovieSerie", mSerieInfo);
                                intent.putExtra("Marcadores",mMarcadores);
                                startActivity(intent);
                            }
                        }
                    }

                }




            }

        }


        // Runs after any intent above so that this activity finishes and its onDestroy ends
        // playback.
        super.onBackPressed();
    }




}
