/*
 * Runs the on-screen playback controls for a video and keeps the viewer's resume points and
 * watched list up to date. onCreate reads the Movie and Marcadores extras from the activity intent
 * and works out where the viewer came from: the schedule grid, the main screen or an episode list.
 * From that it picks the title, the duration, an offset and whether the item is treated as
 * on-demand (VOD) or as live/DVR. It then builds one PlaybackControlsRow whose buttons forward to
 * the MediaController's transport controls. A Handler-posted runnable polls the PlaybackController
 * to move the progress bar and, once the position reaches the total time, either skips to the next
 * item or opens another screen. The static helpers rewrite two delimited strings stored in the
 * shared configuracion: resume records joined by "///" with "@@" fields, and watched episode ids
 * joined by "*". They read the static mSelectedMovie and activity fields that onCreate fills.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.parrilla.MenuContenidoParrillaActivity;
import eus.eitb.etbtv.ui.parrilla.MenuContenidoParrillaFragment;
import eus.eitb.etbtv.ui.presenter.DescriptionPresenter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackOverlayFragment extends android.support.v17.leanback.app.PlaybackOverlayFragment {

    final private static int UPDATE_PERIOD = 16;
    final private static int DEFAULT_UPDATE_PERIOD = 1000;
    final private static int SIMULATED_BUFFERED_TIME = 10000;
    private static final String TAG = PlaybackOverlayFragment.class.getSimpleName();

    private PlaybackControlsRow mPlaybackControlsRow;
    private ArrayObjectAdapter mRowsAdapter;
    private ArrayObjectAdapter mPrimaryActionsAdapter;

    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.ThumbsUpAction mThumbsUpAction;

    /**
     * mHandler runs the progress loop and the callback work; mRunnable is non-null only while a
     * loop is scheduled, which is how startProgressAutomation avoids starting a second loop.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private MediaController mMediaController;
    // State of the media session.
    private MediaController.Callback mMediaControllerCallback = new MediaControllerCallback();
    private PlaybackController mPlaybackController;
    /**
     * These statics are shared with the static helpers below, which have no instance to read from;
     * each new fragment overwrites them in onCreate.
     */
    private static Context sContext;
    static private Movie mSelectedMovie;
    static private ArrayList<Movie> listaMovie;
    static private Marcadores mMarcadores;
    public static Integer canal;
    public static Integer idJson;
    public static String nombreCanal;
    /**
     * Parallel arrays indexed by numeroCapituloReproduccion: entry i holds the title and the
     * duration in ms of the i-th episode of the current list.
     */
    static String arrayTituloToPlay[];
    static Integer[] duracionCapitulo;
    int aurrekoTime = 0;
    /**
     * Last raw player position seen in the non-VOD loop; tiempoVideo is only advanced on ticks
     * where the position grew past this value.
     */
    int currentAnterior = 0;
    /**
     * One-shot guard so the end-of-episode work in the non-DVR branch runs once per playing state;
     * onStart and the STATE_PLAYING callback re-arm it.
     */
    boolean añadeHV = true;
    /**
     * Offset in ms that is added to the player position for live and DVR playback, so the bar
     * shows time since the programme started rather than since the stream was opened.
     */
    static Integer tiempoTranscurridoVideo;
    /**
     * Position in ms computed by the non-VOD branch of the loop; the bar and the end check use it
     * instead of the raw player position.
     */
    static int tiempoVideo;
    String url_capitulos = "https://mam.media.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    static boolean estadoVideoFragment;
    Integer duracionToPlay;
    private static PlaybackOverlayActivity activity;
    int totalTime = 20000;
    /**
     * Chooses the branch of the progress loop: true reads position and total straight from the
     * player and the row, false applies the live/DVR offset logic.
     */
    Boolean VOD = true;
    static int numeroCapituloReproduccion;
    String tituloToPlay;
    /**
     * Adds 100 on every non-VOD tick, so it approximates the ms watched; anadirTimeCode turns it
     * into seconds for the DVR percentage.
     */
    static Integer timerDVR = 0;
    /**
     * Gate for the end-of-item handling: it is closed as soon as the end is handled and reopened
     * only when the position is back before the end.
     */
    Boolean acceso;
    static boolean pantallaPrincipal;
    Boolean parrillaDirecto;
    boolean parrilla;
    public static String urlParrilla;
    Boolean pasaPrimeraVez;
    /**
     * Makes the bookmark request in the loop run on the first tick only.
     */
    Boolean accesoMarcador;
    int tiempo;
    /**
     * True while the live offset should still be added; it becomes false once the viewer or the
     * loop skips to the next item.
     */
    static Boolean pasarDirecto;
    boolean seguirViendo;
    static configuracion conf;

    public PlaybackControlsRow getPlaybackControlsRow() {
        return mPlaybackControlsRow;
    }

    /**
     * Sets up the fragment for the item in the intent. The steps run in a fixed order: reset
     * state, read the extras, choose the source path, cache the activity and its controller, pick
     * the title and duration, build the rows and start playback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The static and instance timing fields are reset because the statics keep the values of a
        // previous playback.
        pasaPrimeraVez = true;
        //Datuak gorde//
        pantallaPrincipal = MainFragment.PantallaPrincipal;
        parrillaDirecto = false;
        tiempo = 0;
        tiempoVideo = 0;
        totalTime = 0;
        duracionToPlay = 0;
        VOD = true;
        timerDVR = 0;
        accesoMarcador = true;

        // Both extras are read unconditionally and dereferenced just below, so the launching
        // intent has to carry "Movie" and "Marcadores".
        mSelectedMovie = (Movie) getActivity().getIntent()
                .getSerializableExtra("Movie");
        mMarcadores = (Marcadores) getActivity().getIntent()
                .getSerializableExtra("Marcadores");

        // Schedule path: a "live" submode is shown with the live/DVR logic (VOD false), any other
        // submode as on-demand.
        if (mSelectedMovie.getPantallaBack().equals("parrilla")) {
            parrilla = true;
            if (mMarcadores.getSubmode().equals("live")) {
                parrillaDirecto = true;
                VOD = false;
            } else{
                parrillaDirecto = false;
                VOD = true;
            }
            // The channel, JSON id, name and schedule URL are copied from the static fields of the
            // schedule fragment so that later screens can find them here.
            canal = MenuContenidoParrillaFragment.canal;
            idJson = MenuContenidoParrillaFragment.idJson;
            nombreCanal = MenuContenidoParrillaFragment.nombreCanal;
            urlParrilla = MenuContenidoParrillaFragment.urlEnteraParrilla;
        }else {
            parrilla = false;
            // Episode-list path: a list of three movies gives title and duration arrays of length
            // three, in list order.
            if (!pantallaPrincipal) {
                listaMovie = (ArrayList<Movie>) getActivity().getIntent()
                        .getSerializableExtra("MovieList");
                arrayTituloToPlay = new String[listaMovie.size()];
                duracionCapitulo = new Integer[listaMovie.size()];
                for (int i = 0; i < listaMovie.size(); i++) {

                    Movie capitulo = listaMovie.get(i);
                    arrayTituloToPlay[i] = capitulo.getTitle();
                    duracionCapitulo[i] = capitulo.getDuracionCapitulo();
                }
                // When the episode is opened from a list rather than from search, its id is
                // removed from the watched list; añadirCapituloVisto adds it back at the front
                // when the episode ends.
                if (!mMarcadores.getVieneDeBusqueda()) {
                    eliminarCapituloVisto(mSelectedMovie.getCapituloId()); //Para eliminar capitulo de visionados
                }
            }
        }

        sContext = getActivity();
        activity = (PlaybackOverlayActivity) getActivity();

        mHandler = new Handler();
        acceso = true;
        // The PlaybackController of the hosting activity supplies positions, buffering and
        // metadata to the loop and to the rows.
        mPlaybackController = activity.getPlaybackController();
        // Set background type.
        setBackgroundType(BG_LIGHT);

        // Enable / disabling fading.
        setFadingEnabled(true);

        conf = activity.conf;
        pasarDirecto = true;

        if (!pantallaPrincipal) {
            if (!parrilla) {
                // A DVR item that is live starts from getTiempoRestartHLS seconds in; for example
                // 90 becomes an offset of 90000 ms.
                if (mMarcadores.getMode().equals("dvr") && mMarcadores.getSubmode().equals("live")) {
                    VOD = false;
                    tiempoTranscurridoVideo = mSelectedMovie.getTiempoRestartHLS()*1000;
                }
                // The movie id is used as the index into the arrays built above, so it has to be
                // less than the size of the list.
                numeroCapituloReproduccion = mSelectedMovie.getId();
                tituloToPlay = arrayTituloToPlay[numeroCapituloReproduccion];
                duracionToPlay = duracionCapitulo[numeroCapituloReproduccion];
            } else {
                // Schedule items play alone at index 0 with the schedule's elapsed offset; a
                // chapter name of "..." falls back to the programme title.
                tiempoTranscurridoVideo = MenuContenidoParrillaFragment.tiempoTranscurrido;
                numeroCapituloReproduccion = 0;
                tituloToPlay = mSelectedMovie.getCapituloName();
                if (tituloToPlay.equals("...")) {
                    tituloToPlay = mSelectedMovie.getTitle();
                }
                duracionToPlay = mSelectedMovie.getDuracionCapitulo();
            }

        } else {
            // Main-screen playback is always handled as live/DVR, with titles, durations, offset
            // and index taken from MainFragment's statics.
            VOD = false;
            arrayTituloToPlay = MainFragment.arrayTitulo;
            duracionCapitulo = MainFragment.arrayDuracion;
            tiempoTranscurridoVideo = MainFragment.tiempoTranscurridoVideo;
            numeroCapituloReproduccion = MainFragment.numeroCapi;
            tituloToPlay = arrayTituloToPlay[numeroCapituloReproduccion];
            duracionToPlay = duracionCapitulo[numeroCapituloReproduccion];
        }

        // setUpRows reads mMarcadores and mPlaybackController, so it can run only after both are
        // assigned above.
        setUpRows();


        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                    RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.v(TAG, "onItemSelected: " + item + " row " + row);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());



        // mMediaController was obtained in onAttach, which the fragment lifecycle calls before
        // onCreate, so playback starts as soon as the rows exist.
        mMediaController.getTransportControls().play();
    }

    /**
     * Takes the activity's MediaController and registers the callback that onDetach removes, so
     * that session state and metadata reach the row.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMediaController = getActivity().getMediaController();
        Log.d(TAG, "register callback of mediaController");

        if (mMediaController == null) {
            Log.e(TAG, "mMediaController is null");
        }
        mMediaController.registerCallback(mMediaControllerCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unregisters the callback registered in onAttach, so it stops receiving events after the
     * fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        if (mMediaController != null) {
            Log.d(TAG, "unregister callback of mediaController");
            mMediaController.unregisterCallback(mMediaControllerCallback);
        }

        super.onDetach();
    }

    /**
     * Re-arms the end-of-episode guard and starts polling; if a loop is already scheduled,
     * startProgressAutomation leaves it alone.
     */
    @Override
    public void onStart() {

        añadeHV = true;
        startProgressAutomation();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop so the runnable does not fire after the fragment is gone.
        stopProgressAutomation();
        // The adapter is built by setUpRows only in onCreate, so it is kept until the fragment goes.
        mRowsAdapter = null;
        super.onDestroy();
    }

    /**
     * Builds the adapter that backs the overlay: a ClassPresenterSelector gives
     * PlaybackControlsRow items the controls presenter and ListRow items a list presenter. The row
     * is added before setAdapter so that the first layout already contains it.
     */
    private void setUpRows() {
        ClassPresenterSelector ps = new ClassPresenterSelector();

        PlaybackControlsRowPresenter playbackControlsRowPresenter;

        playbackControlsRowPresenter = new PlaybackControlsRowPresenter(new DescriptionPresenter());

        ps.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(ps);
        addPlaybackControlsRow();

        playbackControlsRowPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(),
                R.color.playback_color));

        playbackControlsRowPresenter.setProgressColor(Color.WHITE);

        // Button clicks are mapped by action id to transport-control calls; the result comes back
        // through MediaControllerCallback, which updates the icons.
        playbackControlsRowPresenter
                .setOnActionClickedListener(new OnActionClickedListener() {
                    public void onActionClicked(Action action) {
                        // The play/pause index shows the action the button will perform: PLAY
                        // while paused and PAUSE while playing, as the callback sets it.
                        if (action.getId() == mPlayPauseAction.getId()) {
                            if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
                                mMediaController.getTransportControls().play();
                            } else if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PAUSE){
                                mMediaController.getTransportControls().pause();
                            }

                        } else if (action.getId() == mSkipNextAction.getId()) {
                            // Next is refused with a toast on the main screen, for live schedule
                            // items and for items from search, because those have no following
                            // episode here. Otherwise pasarDirecto is cleared so the loop stops
                            // adding the live offset.
                            if(pantallaPrincipal || parrillaDirecto || mMarcadores.getVieneDeBusqueda()){
                                Toast toast1 = Toast.makeText(getActivity(), "Ez dago bideo gehiagorik",
                                        Toast.LENGTH_LONG);
                                toast1.show();

                            }else {
                                pasarDirecto = false;
                                mMediaController.getTransportControls().skipToNext();
                            }
                        } else if (action.getId() == mSkipPreviousAction.getId()) {
                            // Previous is refused only for search results.
                            if(mMarcadores.getVieneDeBusqueda()){
                                Toast toast1 = Toast.makeText(getActivity(), "Ez dago bideo gehiagorik",
                                        Toast.LENGTH_LONG);
                                toast1.show();
                            }else{
                                mMediaController.getTransportControls().skipToPrevious();
                            }
                        } else if (action.getId() == mFastForwardAction.getId()) {
                            mMediaController.getTransportControls().fastForward();
                        } else if (action.getId() == mRewindAction.getId()) {
                            mMediaController.getTransportControls().rewind();
                        }
                        // Multi-state actions are redrawn through notifyChanged; the listed kinds
                        // also advance to their next state on each click.
                        if (action instanceof PlaybackControlsRow.MultiAction) {
                            notifyChanged(action);
                            if (action instanceof PlaybackControlsRow.ThumbsUpAction ||
                                    action instanceof PlaybackControlsRow.ThumbsDownAction ||
                                    action instanceof PlaybackControlsRow.RepeatAction ||
                                    action instanceof PlaybackControlsRow.ShuffleAction ||
                                    action instanceof PlaybackControlsRow.HighQualityAction ||
                                    action instanceof PlaybackControlsRow.ClosedCaptioningAction) {
                                ((PlaybackControlsRow.MultiAction) action).nextIndex();
                            }
                        }
                    }
                });

        setAdapter(mRowsAdapter);
    }

    /**
     * Gives the tick length in ms for the progress loop; both branches return 100, and the 100 ms
     * steps added to timerDVR and tiempoVideo in the loop match it.
     */
    private int getUpdatePeriod() {
        if (getView() != null && mPlaybackControlsRow.getTotalTime() > 0 &&
                getView().getWidth() != 0) {
            return 100;
        }
        return 100;
    }

    /**
     * Starts the polling loop unless one is already scheduled. The runnable re-posts itself at the
     * end of every tick until stopProgressAutomation removes it and clears mRunnable.
     */
    private void startProgressAutomation() {
        Log.d(TAG, "startProgressAutomation");
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    int updatePeriod = getUpdatePeriod();
                    int currentTime;
                    if (VOD) {
                        // VOD tick: the position comes from the controller and the total from the
                        // row, which updatePlaybackRow or updateMovieView set from the item's
                        // duration.
                        currentTime = mPlaybackController.getCurrentPosition();
                        totalTime = mPlaybackControlsRow.getTotalTime();
                        mPlaybackControlsRow.setCurrentTime(currentTime);
                        mPlaybackControlsRow
                                .setBufferedProgress(mPlaybackController.calcBufferedTime(currentTime));
                        mSelectedMovie.setTiempoTranscurridoDelVideo(currentTime);
                        // The bookmark request is attempted once per fragment, on the first tick,
                        // and only when bookmarks are "on".
                        if (accesoMarcador) {
                            accesoMarcador = false;
                            if (mMarcadores.getPermisoMarcadores().equals("on")) {
                                adquirirInformacionMarcadores();
                            }
                        }

                        // The end-of-item check is re-armed only while the position is before the
                        // end, so an item left at its end triggers it once. A position in the first
                        // 10 s never triggers it, so a zero or stale position at start cannot.
                        if(currentTime + updatePeriod < totalTime){
                            acceso = true;
                        }else if(currentTime <= 10000){
                            acceso = false;
                        }
                        // Adding one period makes the end check fire one tick early; for a total
                        // of 60000 and a position of 59950 the value becomes 60050, which reaches
                        // the total.
                        currentTime += updatePeriod;
                    } else {
                        currentTime = mPlaybackController.getCurrentPosition();
                        // A 20000 ms placeholder total; most of the branches below overwrite it
                        // with duracionToPlay.
                        totalTime = 20000;
                        Log.i(TAG,"current:"+currentTime+" total:"+totalTime);

                        if (accesoMarcador) {
                            accesoMarcador = false;
                            if (mMarcadores.getPermisoMarcadores().equals("on")) {
                                adquirirInformacionMarcadores();
                            }
                        }

                        // The end gate is reopened whenever the raw or the computed position is in
                        // the first 10 s, so a new item can end again after a skip.
                        if(currentTime <= 10000 || tiempoVideo <= 10000){
                            acceso = true;
                        }

                        timerDVR = timerDVR + 100;

                        // List playback from a DVR URL uses the raw position and the episode
                        // duration, without any offset.
                        if (!pantallaPrincipal && MainFragment.estadoUrlDvr != 0 && !parrillaDirecto) {
                            tiempo = currentTime;
                            mSelectedMovie.setTiempoTranscurridoDelVideo(currentTime);
                            totalTime = duracionToPlay;
                        } else {
                            // When the controller reports primeraVezPrev and the offset still
                            // applies, it is added to the position. For example a position of 5000
                            // with an offset of 90000 shows 95000.
                            if (mPlaybackController.primeraVezPrev) {
                                if (pasarDirecto || parrillaDirecto) {
                                    currentTime += tiempoTranscurridoVideo;
                                    Log.i("info","tiempoTanscurridoPASADO");
                                    tiempoVideo = currentTime;
                                    if(pasarDirecto){
                                        totalTime = duracionToPlay;
                                    }
                                } else {
                                    // Once the offset no longer applies, tiempoVideo grows by 100
                                    // on each tick in which the player position increased, so it
                                    // does not grow while paused or stalled.
                                    if (currentAnterior < currentTime) {
                                        tiempoVideo += 100;
                                    }
                                    currentAnterior = currentTime;
                                    Log.i("infoNO","tiempoTanscurridoPASADO_NO");
                                    totalTime = duracionToPlay;
                                }

                                // The computed time is stored on the movie only when the DVR URL
                                // state is 0, so anadirTimeCode saves that value.
                                if (MainFragment.estadoUrlDvr == 0) {
                                    mSelectedMovie.setTiempoTranscurridoDelVideo(tiempoVideo);
                                }

                            } else {
                                tiempoVideo = currentTime;
                                totalTime = duracionToPlay;
                            }
                            Toast toast1 = Toast.makeText(activity, ""+totalTime, Toast.LENGTH_SHORT);

                            // tiempo holds the time the end check below uses for this branch.
                            tiempo = tiempoVideo;
                        }

                         // The bar shows the raw position for list DVR playback and the computed
                         // tiempoVideo otherwise.
                         if(!pantallaPrincipal && MainFragment.estadoUrlDvr != 0){
                             mPlaybackControlsRow.setCurrentTime(currentTime);
                         }else{
                             if(pasarDirecto){
                                 mPlaybackControlsRow.setCurrentTime(tiempoVideo);
                             }else{
                                 mPlaybackControlsRow.setCurrentTime(tiempoVideo);
                             }
                         }
                        mPlaybackControlsRow
                                .setBufferedProgress(mPlaybackController.calcBufferedTime(currentTime));

                        // Like the VOD branch, the value compared with the total is one period
                        // ahead of the shown time.
                        currentTime = tiempo + updatePeriod;
                    }

                    Log.d("VIDEO", "TOTAL TIME: " + totalTime);
                    Log.d("VIDEO", "TIEMPO: " + tiempo + " UPDATEPERIOD: " + updatePeriod);
                    // The end is handled when a positive total has been reached and the gate is
                    // open; the gate is closed first so the handling runs once.
                    if (totalTime > 0 && totalTime <= currentTime && acceso == true) {
                        Log.d(TAG, "ENTRAAAAAAAAAAAAAAAAAAAAAAAA");
                        acceso = false;
                        // Live non-DVR item: the offset and counters are reset, the loop stops and
                        // the next item is requested; the STATE_PLAYING callback starts the loop
                        // again.
                        if(mPlaybackController.enDirecto && !Boolean.TRUE.equals(mSelectedMovie.getDvr())){
                            pasarDirecto = false;
                            tiempoVideo = 0;
                            aurrekoTime = totalTime;
                            stopProgressAutomation();
                            mMediaController.getTransportControls().skipToNext();

                        } else {
                            // Schedule items return to the schedule screen, clearing the
                            // activities above it and passing the bookmark data back.
                            if (parrilla) {
                                Intent intent = new Intent(getActivity(), MenuContenidoParrillaActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("Marcadores",mMarcadores);
                                getActivity().startActivity(intent);
                            }else {
                                // Items opened from search return to the grid, together with the
                                // activity's item list and series info.
                                if (mMarcadores.getVieneDeBusqueda()) {
                                    Intent intent = new Intent(getActivity(), VerticalGridActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("MovieLista", activity.mItemsMovie);
                                    intent.putExtra("MovieSerie", activity.mSerieInfo);
                                    intent.putExtra("Marcadores",mMarcadores);
                                    startActivity(intent);
                                } else {
                                    // DVR items: from the main screen, MainActivity is relaunched
                                    // and the current process is ended. From a list, the episode
                                    // is marked watched and the screen given by the static flags
                                    // or by getPantallaBack ("1", "2" or "3") is opened.
                                    if (Boolean.TRUE.equals(mSelectedMovie.getDvr())) {
                                        if (pantallaPrincipal) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);

                                            startActivity(intent);
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }else if(!parrilla){
                                            añadirCapituloVisto(mSelectedMovie.getCapituloId());
                                            if (MainFragment.sv1 || mSelectedMovie.getPantallaBack().equals("1")) {
                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                startActivity(intent);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            } else if (VideoDetailsFragment.sv2 || VideoDetailsFragment.videoFragment || mSelectedMovie.getPantallaBack().equals("2")) {
                                                mSelectedMovie.setTitle(mSelectedMovie.getNombrePrograma());
                                                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("Movie", activity.mSerieInfo);
                                                intent.putExtra("Marcadores",mMarcadores);
                                                startActivity(intent);
                                            } else if (VerticalGridFragment.sv3 || VerticalGridFragment.verticalFragment || mSelectedMovie.getPantallaBack().equals("3")) {
                                                Intent intent = new Intent(getActivity(), VerticalGridActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("MovieLista", activity.mItemsMovie);
                                                intent.putExtra("MovieSerie", activity.mSerieInfo);
                                                intent.putExtra("Marcadores",mMarcadores);
                                                startActivity(intent);
                                            }
                                        }
                                    } else {
                                        // Non-DVR list items: the episode is marked watched, its
                                        // saved time is cleared, the next episode is requested and
                                        // all timing fields are zeroed. At index 0 or below, the
                                        // loop also stops and fading is turned off.
                                        if (añadeHV) {
                                            añadeHV = false;
                                            añadirCapituloVisto(mSelectedMovie.getCapituloId());
                                            mSelectedMovie.setTiempoTranscurridoDelVideo(0);
                                            mMediaController.getTransportControls().skipToNext();
                                            tiempo = 0;
                                            tiempoVideo = 0;
                                            totalTime = 0;
                                            duracionToPlay = 0;
                                            if (numeroCapituloReproduccion <= 0) {
                                                setFadingEnabled(false);
                                                stopProgressAutomation();
                                                acceso = false;
                                            } else {
                                                acceso = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mHandler.postDelayed(this, updatePeriod);
                }
            };
            mHandler.postDelayed(mRunnable, getUpdatePeriod());
        }
    }

    /**
     * Removes the pending tick and clears mRunnable so the next startProgressAutomation builds a
     * fresh runnable.
     */
    private void stopProgressAutomation() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Opens a clicked Movie in a new playback activity with a shared-element transition named
     * "hero"; the clicked view is cast to ImageCardView to get the image for the transition.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                Log.d(TAG, "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                intent.putExtra("Movie", movie);

                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }


    /**
     * Builds the single controls row around an empty Movie, which updatePlaybackRow and
     * updateMovieView fill in later. The order of the adds sets the button order from left to
     * right. Next is left out for items from search, whose next click would only show the toast.
     */
    private void addPlaybackControlsRow() {
        Movie movie1 = new Movie();
        mPlaybackControlsRow = new PlaybackControlsRow(movie1);
        mRowsAdapter.add(mPlaybackControlsRow);

        ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();
        mPrimaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mPlaybackControlsRow.setPrimaryActionsAdapter(mPrimaryActionsAdapter);

        Activity activity = getActivity();
        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
        mSkipNextAction = new PlaybackControlsRow.SkipNextAction(activity);
        mSkipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(activity);
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);
        mRewindAction = new PlaybackControlsRow.RewindAction(activity);

        // Add main controls to primary adapter.
        mPrimaryActionsAdapter.add(mSkipPreviousAction);
        mPrimaryActionsAdapter.add(mRewindAction);
        mPrimaryActionsAdapter.add(mPlayPauseAction);
        mPrimaryActionsAdapter.add(mFastForwardAction);
        if (!mMarcadores.getVieneDeBusqueda()) {
            mPrimaryActionsAdapter.add(mSkipNextAction);
        }

        // The PlaybackController is asked to update its metadata only after the row and actions
        // exist.
        mPlaybackController.updateMetadata();
      }

    /**
     * Shows the current item on the row: the title is tituloToPlay. On the schedule path the
     * subtitle is left empty when that title equals the programme title and is the programme title
     * otherwise; elsewhere it is the movie's studio. The duration is pushed to both the controller
     * and the row, and progress restarts at 0.
     */
    public void updatePlaybackRow(int index) {
        Log.d(TAG, "updatePlaybackRow index: " + index);
        if (mPlaybackControlsRow.getItem() != null) {
            Movie movie = (Movie) mPlaybackControlsRow.getItem();
            movie.setTitle(tituloToPlay);
            if (parrilla) {
                if (tituloToPlay.equals(mSelectedMovie.getTitle())) {
                    movie.setStudio("");
                }else{
                    movie.setStudio(mSelectedMovie.getTitle());
                }
            }else{
                movie.setStudio(mSelectedMovie.getStudio());
            }


            mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
            mPlaybackController.setDuration(duracionToPlay);
            mPlaybackControlsRow.setTotalTime(duracionToPlay);
            mPlaybackControlsRow.setCurrentTime(0);
            mPlaybackControlsRow.setBufferedProgress(0);
        } else {
            Log.e(TAG, "mPlaybackControlsRow.getItem is null!");
        }
    }

    /**
     * Applies metadata from the session to the row. The title comes from the metadata, but the
     * subtitle follows the same rule as updatePlaybackRow, using tituloToPlay and mSelectedMovie.
     * The total time, position and buffer are reset even when the row has no item.
     */
    private void updateMovieView(String title, String studio, String cardImageUrl,
                                 long duration) {
        Log.d(TAG, "updateMovieView");
        if (mPlaybackControlsRow.getItem() != null) {
            Movie movie = (Movie) mPlaybackControlsRow.getItem();
            movie.setTitle(title);
            if (parrilla) {
                if (tituloToPlay.equals(mSelectedMovie.getTitle())) {
                    movie.setStudio("");
                }else{
                    movie.setStudio(mSelectedMovie.getTitle());
                }
            }else{
                movie.setStudio(mSelectedMovie.getStudio());
            }

        } else {
            Log.e(TAG, "mPlaybackControlsRow.getItem is null!");
        }
        mPlaybackControlsRow.setTotalTime((int) duration);
        mPlaybackControlsRow.setCurrentTime(0);
        mPlaybackControlsRow.setBufferedProgress(0);
        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());

    }

    /**
     * Redraws one button: an action at adapter position 2, such as play/pause, refreshes only that
     * position; actions not in the adapter are ignored.
     */
    private void notifyChanged(Action action) {
        ArrayObjectAdapter adapter = mPrimaryActionsAdapter;
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
        }
    }

    /**
     * Reads a drawable from the theme's playbackControlsActionIcons style. It returns null when
     * the theme does not define that attribute and recycles the TypedArray after the read.
     */
    private static Drawable getStyledDrawable(Context context, int resourceId) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(R.attr.playbackControlsActionIcons,
                typedValue, false)) {
            return null;
        }
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                typedValue.data, android.support.v17.leanback.R.styleable.lbPlaybackControlsActionIcons);

        Drawable drawable = styledAttributes.getDrawable(resourceId);
        styledAttributes.recycle();
        return drawable;
    }



    /**
     * Mirrors media session changes onto the overlay; state work is posted through mHandler so the
     * UI updates run on the thread that created the handler in onCreate.
     */
    private class MediaControllerCallback extends MediaController.Callback {

        @Override
        public void onPlaybackStateChanged(final PlaybackState state) {
            Log.d(TAG, "playback state changed: " + state.getState());
            Log.d(TAG, "playback state changed: " + state.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Playing: the controller's state is updated, the end guard is re-armed and
                    // the loop restarted, the controls may fade, and the button switches to its
                    // pause state.
                    if (state.getState() == PlaybackState.STATE_PLAYING) {
                        mPlaybackController.setCurrentPlaybackState(PlaybackState.STATE_PLAYING);
                        añadeHV = true;
                        startProgressAutomation();
                        setFadingEnabled(true);
                        mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);
                        mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PAUSE));
                        notifyChanged(mPlayPauseAction);

                    } else if (state.getState() == PlaybackState.STATE_PAUSED) {
                        mPlaybackController.setCurrentPlaybackState(PlaybackState.STATE_PAUSED);
                        setFadingEnabled(false);
                        mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PLAY);
                        mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY));
                        notifyChanged(mPlayPauseAction);

                    }
                    // Each state change also moves the bar to the position carried by the session
                    // state.
                    int currentTime = (int) state.getPosition();
                    mPlaybackControlsRow.setCurrentTime(currentTime);
                    mPlaybackControlsRow.setBufferedProgress(mPlaybackController.calcBufferedTime(currentTime));
                }
            });


        }

        /**
         * Forwards title, subtitle, icon URI and duration to updateMovieView, which uses the title
         * and duration, while the subtitle shown comes from mSelectedMovie.
         */
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            Log.d(TAG, "received update of media metadata");
            updateMovieView(metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE),
                    metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE),
                    metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI),
                    metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        }

    }

    public static void anadirTimeCode(){
        int duracionSeg = mSelectedMovie.getDuracionCapitulo()/1000;
        // Integer arithmetic in whole seconds: a duration of 1,800,000 ms and an elapsed time of
        // 900,000 ms give 900 * 100 / 1800 = 50.
        int porcentaje = (((mSelectedMovie.getTiempoTranscurridoDelVideo())/1000)*100)/duracionSeg;

        int porcentajeDVR = 0;
        if(MainFragment.estadoUrlDvr==0){
            // With a DVR URL state of 0, the watched time counted by timerDVR (ms) is used
            // instead; the static is rewritten in seconds before the percentage is taken.
            timerDVR = timerDVR/1000;
            porcentajeDVR = ((timerDVR*100)/duracionSeg);
        }

        // && binds tighter than ||, so the first range applies when the DVR URL state is non-zero
        // and the second when it is 0. Because the percentages are integers, the 3.5 and 99.5
        // bounds mean 4 to 99 inclusive.
        if(porcentaje >3.5 && porcentaje <99.5 && MainFragment.estadoUrlDvr!=0 || MainFragment.estadoUrlDvr==0 && porcentajeDVR>3.5 && porcentajeDVR<99.5) {
            activity.timeCode = true;
            conf = activity.conf;
            Integer cantidadElementosTimeCode = 0;
            String[] cadenaVideoTranscurrido = new String[1];
            // With nothing stored, the count stays 0 and the one-slot array receives the single
            // new record further down.
            if (conf.getUserSV() != null && !conf.getUserSV().equals("")) {
                cantidadElementosTimeCode = conf.getUserCantidadSV();
                cadenaVideoTranscurrido = new String[cantidadElementosTimeCode];
                cadenaVideoTranscurrido = conf.getUserSV().split("///");
            }

            // If the episode already has a record, comprobarRepeticiones builds a reordered copy
            // with the refreshed record first, and that copy replaces the list while the count
            // stays the same.
            Boolean siRepetirTimeCode = comprobarRepeticiones(mSelectedMovie.getCapituloId(), cantidadElementosTimeCode,cadenaVideoTranscurrido);

            if(siRepetirTimeCode){
                cadenaVideoTranscurrido = cadenaVideoTranscurridoIndex;
            }

            String stringCadenaSV = "";
            // A new record for an existing list is placed at index 0 and the old records shift up
            // by one, so [A, B] becomes [new, A, B] with a count of 3.
            if (cantidadElementosTimeCode > 0) {
                if(!siRepetirTimeCode){
                    Log.i("TAG", "" + mSelectedMovie.getTiempoTranscurridoDelVideo());
                    cantidadElementosTimeCode = cantidadElementosTimeCode + 1;
                    String[] cadenaVideoTranscurridoFinal = new String[cantidadElementosTimeCode];
                    for (int i = 0; i < cantidadElementosTimeCode; i++) {
                        if (i == 0) {
                            String datosCapitulo = mSelectedMovie.getCapituloId() + "@@" + mSelectedMovie.getTiempoTranscurridoDelVideo() + "@@" + mSelectedMovie.getNumeroCapitulo() + "@@" + mSelectedMovie.getEND_DATE()+ "@@" + mSelectedMovie.getTitle()+ "@@" + mSelectedMovie.getTotalCapitulos()+ "@@" + mSelectedMovie.getSerieId();
                            cadenaVideoTranscurridoFinal[i] = datosCapitulo;
                        } else {
                            cadenaVideoTranscurridoFinal[i] = cadenaVideoTranscurrido[i - 1];
                        }
                    }
                    cadenaVideoTranscurrido = cadenaVideoTranscurridoFinal;
                }

            } else {
                cadenaVideoTranscurrido[0] = mSelectedMovie.getCapituloId() + "@@" + mSelectedMovie.getTiempoTranscurridoDelVideo() + "@@"+  mSelectedMovie.getNumeroCapitulo() + "@@" + mSelectedMovie.getEND_DATE() + "@@"+ mSelectedMovie.getTitle() + "@@" + mSelectedMovie.getTotalCapitulos()+ "@@" + mSelectedMovie.getSerieId();
                cantidadElementosTimeCode = cantidadElementosTimeCode + 1;
            }


            // Joins the records with "///"; for example three records give "r0///r1///r2".
            for (int i = 0; i < cantidadElementosTimeCode; i++) {
                if (cantidadElementosTimeCode == 1) {
                    stringCadenaSV = cadenaVideoTranscurrido[i];
                } else if (i == 0) {
                    stringCadenaSV = cadenaVideoTranscurrido[i];
                } else {
                    stringCadenaSV = stringCadenaSV + "///" + cadenaVideoTranscurrido[i];
                }
            }
            Log.i("VideoTranscurridoTOTAL:", stringCadenaSV+"");
            Log.i("cantidadSV:", cantidadElementosTimeCode+"");

            conf.setUserCantidadSV(cantidadElementosTimeCode);
            conf.setUserSV(stringCadenaSV);
        }

    }

    /**
     * Removes the resume record whose first "@@" field equals capituloID and stores the rejoined
     * list and its new count. When there is no match, the list is stored unchanged; an empty
     * result stores "" with a count of 0.
     */
    public static void eliminarTimeCode(Integer capituloID){
        conf = activity.conf;
        String[] cadenaVideoTranscurrido = new String[0];
        Integer cantidadElementosTimeCode = 0;
        if (conf.getUserSV() != null && !conf.getUserSV().equals("")) {
            cantidadElementosTimeCode = conf.getUserCantidadSV();
            cadenaVideoTranscurrido = new String[cantidadElementosTimeCode];
            cadenaVideoTranscurrido = conf.getUserSV().split("///");
        }

        Integer posicionElementoBuscado = 0;
        Boolean encontradoCadena = false;
        // The search stops at the first match by moving i to the end; the Integer is unboxed, so
        // ids are compared by value.
        for (int i = 0; i < cantidadElementosTimeCode; i++) {
            String[] comparaCodigoCapi = cadenaVideoTranscurrido[i].split("@@");
            if(capituloID==Integer.parseInt(comparaCodigoCapi[0])){
                encontradoCadena = true;
                posicionElementoBuscado = i;
                i=cantidadElementosTimeCode;
            }
        }

        if(encontradoCadena==true){
            Integer indexFoundArray = 0;
            // The copy is one slot shorter and skips the matching position, so [A, B, C] with B
            // matching becomes [A, C].
            String[] cadenaVideoTranscurridoTEMPORAL = new String[cantidadElementosTimeCode-1];
            for (int i = 0; i < cantidadElementosTimeCode; i++) {
                if(i!=posicionElementoBuscado){
                    cadenaVideoTranscurridoTEMPORAL[indexFoundArray] = cadenaVideoTranscurrido[i];
                    indexFoundArray++;
                }
            }
            cadenaVideoTranscurrido = cadenaVideoTranscurridoTEMPORAL;
        }

        String stringCadenaSV = "";
        cantidadElementosTimeCode = cadenaVideoTranscurrido.length;
        for (int i = 0; i < cantidadElementosTimeCode; i++) {
            if (cantidadElementosTimeCode == 1) {
                stringCadenaSV = cadenaVideoTranscurrido[i];
            } else if (i == 0) {
                stringCadenaSV = cadenaVideoTranscurrido[i];
            } else {
                stringCadenaSV = stringCadenaSV + "///" + cadenaVideoTranscurrido[i];
            }
        }
        Log.i("VideoTranscurridoTOTAL:", stringCadenaSV+"");
        Log.i("cantidadSV:", cantidadElementosTimeCode+"");

        conf.setUserCantidadSV(cantidadElementosTimeCode);
        conf.setUserSV(stringCadenaSV);



    }

    static String[] cadenaVideoTranscurridoIndex;
    /**
     * Returns whether capituloID has a record among the first cantidadElementosTimeCode entries.
     * On a match it also sets cadenaVideoTranscurridoIndex to a same-length array with that record
     * first and the others in their old order, so [A, B, C] with B matching gives [B', A, C].
     */
    public static Boolean comprobarRepeticiones(Integer capituloID, Integer cantidadElementosTimeCode, String[] cadenaVideoTranscurrido){
        Boolean encontrado = false;
        Integer posicionEncontrado=0;
        String[] cadenaVideoTranscurridoTEMPORAL = new String[cantidadElementosTimeCode];
        String stringCadenaSV = "";
        if(cantidadElementosTimeCode>0) {
            for (int i = 0; i < cantidadElementosTimeCode; i++) {
                String[] comparaCodigoCapi = cadenaVideoTranscurrido[i].split("@@");
                if (capituloID == Integer.parseInt(comparaCodigoCapi[0])) {
                    posicionEncontrado = i;
                    encontrado = true;
                    i = cantidadElementosTimeCode;

                    // Only the elapsed-time and END_DATE fields are refreshed from mSelectedMovie;
                    // the other fields of the record are rejoined unchanged.
                    comparaCodigoCapi[1] = mSelectedMovie.getTiempoTranscurridoDelVideo()+"";
                    comparaCodigoCapi[3] = mSelectedMovie.getEND_DATE();
                    for (int j = 0; j < comparaCodigoCapi.length ; j++) {
                        if(j==0){
                            stringCadenaSV = comparaCodigoCapi[j];
                        }else{
                            stringCadenaSV = stringCadenaSV + "@@" + comparaCodigoCapi[j];
                        }
                    }


                }

            }
            if(encontrado==true){
                int indexFoundArray = 0;
                int indexGuardado = 0;
                // The matched slot is skipped, so the temporary array holds the other records in
                // order with its last slot empty, and the shift by one below fills that gap.
                for (int i = 0; i < cantidadElementosTimeCode; i++) {
                    if(i!=posicionEncontrado){
                        cadenaVideoTranscurridoTEMPORAL[indexFoundArray] = cadenaVideoTranscurrido[indexGuardado];
                        indexFoundArray++;
                    }
                    indexGuardado++;
                }

                String[] cadenaVideoTranscurridoFINAL =  new String[cantidadElementosTimeCode];
                for(int i = 0; i<cadenaVideoTranscurridoFINAL.length; i++){
                    if(i==0){
                        cadenaVideoTranscurridoFINAL[i]=stringCadenaSV;
                    }else{
                        cadenaVideoTranscurridoFINAL[i]=cadenaVideoTranscurridoTEMPORAL[i-1];
                    }
                }
                cadenaVideoTranscurridoTEMPORAL = cadenaVideoTranscurridoFINAL;

                    cadenaVideoTranscurridoIndex = cadenaVideoTranscurridoTEMPORAL;


            }
        }

        return encontrado;
    }

    /**
     * Reports whether any stored resume record starts with capituloID; an empty store gives false.
     */
    public static Boolean comprobarSiElementoSV(Integer capituloID){
        conf = activity.conf;
        String[] cadenaVideoTranscurrido = new String[0];
        Integer cantidadElementosTimeCode = 0;
        if (conf.getUserSV() != null && !conf.getUserSV().equals("")) {
            cantidadElementosTimeCode = conf.getUserCantidadSV();
            cadenaVideoTranscurrido = new String[0];
            cadenaVideoTranscurrido = conf.getUserSV().split("///");
        }

        Boolean encontradoCadena = false;
        for (int i = 0; i < cantidadElementosTimeCode; i++) {
            String[] comparaCodigoCapi = cadenaVideoTranscurrido[i].split("@@");

            if(capituloID==Integer.parseInt(comparaCodigoCapi[0])){
                encontradoCadena = true;
                i=cantidadElementosTimeCode;
            }
        }

        return encontradoCadena;

    }

    /**
     * Marks an episode as watched: a screen view is sent to the analytics tracker, the id is put
     * at the front of the "*"-joined list and its resume record is removed.
     */
    public static void añadirCapituloVisto(Integer capituloID){
        activity.tracker.setScreenName("AndroidTV_App/HemosVisto/"+mSelectedMovie.getNombreCompleto()+"-"+mSelectedMovie.getCapituloId());
        activity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        conf = activity.conf;
        String cadenaVideoTranscurrido[] = new String[1];
        Integer numeroElementosVistos = 0;


        if (conf.getUserHV() != null) {
            numeroElementosVistos = conf.getUserCantidadHV();
            cadenaVideoTranscurrido = new String[numeroElementosVistos];
            String cadeneHV = conf.getUserHV();
            // String.split takes a regular expression, so "[*]" splits on every asterisk.
            if (cadeneHV.indexOf("[*]")==-1) {
                cadenaVideoTranscurrido = conf.getUserHV().split("[*]");
            } else {

                cadenaVideoTranscurrido[0] = conf.getUserHV();
            }

        }

        // The list grows by one; for example "12*7" with a count of 2 and id 30 becomes "30*12*7"
        // with a count of 3.
        numeroElementosVistos = numeroElementosVistos+1;

            // An episode that has been watched to the end keeps no resume point.
            eliminarTimeCode(capituloID);

        String stringCadenaHV="";
        for (int i = 0; i < numeroElementosVistos; i++) {
            if (numeroElementosVistos == 1 ){
                stringCadenaHV = String.valueOf(capituloID);
            }else if (i == 0){
                stringCadenaHV = String.valueOf(capituloID);
            } else {
                stringCadenaHV = stringCadenaHV + "*" + cadenaVideoTranscurrido[i-1];
            }
        }

        Log.i("stringCadenaHV:", stringCadenaHV+"");
        Log.i("numeroElementosVistos:", numeroElementosVistos+"");

        conf.setUserCantidadHV(numeroElementosVistos);
        conf.setUserHV(stringCadenaHV);
    }

    /**
     * Removes the first occurrence of capituloID from the watched list and stores the rest; for
     * example "30*12*7" with id 12 becomes "30*7" and the count goes from 3 to 2. Without a match,
     * the list is stored as it was.
     */
    public static void eliminarCapituloVisto(Integer capituloID){
        Boolean repetido = false;

        Integer posicionRepetido = 0;

        conf = activity.conf;
        String cadenaVideoTranscurrido[] = new String[1];
        Integer numeroElementosVistos = 0;


        if (conf.getUserHV() != null) {
            numeroElementosVistos = conf.getUserCantidadHV();
            cadenaVideoTranscurrido = new String[numeroElementosVistos];
            cadenaVideoTranscurrido = conf.getUserHV().split("[*]");

        }
        String stringCadenaHV="";
        for (int i = 0; i < numeroElementosVistos; i++) {
            if(capituloID==Integer.parseInt(cadenaVideoTranscurrido[i])){
                repetido = true;
                posicionRepetido = i;
                i = numeroElementosVistos;

            }
        }

        String[] cadenaVideoTranscurridoFinal = cadenaVideoTranscurrido;
        if(repetido==true){
            Integer cadenaVideoTranscurridoFinalIndex = 0;
            cadenaVideoTranscurridoFinal = new String[numeroElementosVistos-1];
            for(int i=0; i<numeroElementosVistos; i++){
                if(i!=posicionRepetido){
                    cadenaVideoTranscurridoFinal[cadenaVideoTranscurridoFinalIndex] = cadenaVideoTranscurrido[i];
                    cadenaVideoTranscurridoFinalIndex = cadenaVideoTranscurridoFinalIndex+1;
                }

            }
        }

        if (repetido) {
            numeroElementosVistos = numeroElementosVistos - 1;
        }

        for (int i = 0; i < numeroElementosVistos; i++) {
            if (numeroElementosVistos == 1 ){
                stringCadenaHV = cadenaVideoTranscurridoFinal[i];
            }else if (i == 0){
                stringCadenaHV = cadenaVideoTranscurridoFinal[i];
            } else {
                stringCadenaHV = stringCadenaHV + "*" + cadenaVideoTranscurridoFinal[i];
            }
        }

        Log.i("stringCadenaHV:", stringCadenaHV+"");
        Log.i("numeroElementosVistos:", numeroElementosVistos+"");

        conf.setUserCantidadHV(numeroElementosVistos);
        conf.setUserHV(stringCadenaHV);
    }

    /**
     * Fetches the media JSON for the current chapter in the background and, when its condition on
     * the "ID" field holds, sets duracionToPlay from STR_END minus STR_START in seconds, times
     * 1000; for example 100 and 1900 give 1,800,000 ms. I/O and JSON errors are printed and leave
     * the duration unchanged, and the task returns null.
     */
    public class AdquirirNuevaDuracion extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String url1 = url_capitulos + mSelectedMovie.getCapituloId() + "/";
                JSONObject jsonObj1 = JsonParser.readJsonFromUrl(url1);
                JSONArray web_array = jsonObj1.getJSONArray("web_media");
                JSONObject explrObject = web_array.getJSONObject(0);

                if (explrObject.getString("ID") == "null") {
                    duracionToPlay = (explrObject.getInt("STR_END") -  explrObject.getInt("STR_START")) * 1000;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Builds the bookmark request URL by appending every Marcadores field as a query parameter in
     * a fixed order to the base URL, and logs the result.
     */
    public static void adquirirInformacionMarcadores() {
        //URL//
        String url = mMarcadores.getUrlMarcadores();


        //OBLIGATORIOS//
        String device = mMarcadores.getDevice();
        String mode = mMarcadores.getMode();
        String version = mMarcadores.getVersion();
        String submode = mMarcadores.getSubmode();
        String source = mMarcadores.getSource();
        String domain = mMarcadores.getDomain();
        String format = mMarcadores.getFormat();
        Integer id_web_group = mMarcadores.getIdWebGroup();
        Integer id_web_playlist = 0; // En TODO CASO ES 0.
        Integer current_position_ms = 0; // En TODO CASO ES 0.
        Integer played_time_ms = 0; // En TODO CASO ES 0.
        Integer id_web_media = mMarcadores.getIdWebMedia();
        String asset_id = mMarcadores.getAssetId();
        String product_code = mMarcadores.getProductCode();
        String chapter = mMarcadores.getChapter();
        String lang = mMarcadores.getLang();
        String geo = mMarcadores.getGeo();
        String type = mMarcadores.getType();
        String channel = mMarcadores.getChannel();


        // The parameter names are fixed strings and the values are joined in as they are;
        // id_web_playlist, current_position_ms and played_time_ms are always sent as 0.
        String parametros = "?device="+device+"&mode="+ mode+"&submode="+submode+"&device_version="+version+"&source="+source+"&domain="+domain+"&format="+format+"&id_web_group="+id_web_group+"&id_web_playlist="+id_web_playlist+"&current_position_ms="+current_position_ms+"&played_time_ms="+played_time_ms+"&id_web_media="+id_web_media+"&asset_id="+asset_id+"&product_code="+product_code+"&chapter="+chapter+"&lang="+lang+"&geo="+geo+"&type="+type+"&channel="+channel;

        url = url+parametros;
        Log.i("MARCADORES",url);

    }
}
