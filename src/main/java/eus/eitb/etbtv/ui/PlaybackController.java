package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.data.MovieProvider;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackController {//LLAMO CUANDO VOY A REPRODUCIR
    private static final String TAG = "PlaybackController";
    private static final String MEDIA_SESSION_TAG = "Hiru3";
    /**
     * Loaded once when the class is initialised and shared by all instances. updateMetadata() and
     * onPlayFromMediaId index into it with mCurrentItem.
     */
    private static final ArrayList<Movie> mItems = MovieProvider.getMovieItems();
    private VideoView mVideoView;
    private TextView mTextView;
    private int mCurrentPlaybackState = PlaybackState.STATE_NONE;
    private Activity mActivity;
    private MediaSession mSession;
    private long mStartTimeMillis;
    private int mCurrentItem;
    private int mPosition = 0;
    private long mDuration = -1;
    private MediaSessionCallback mMediaSessionCallback;
    Integer permisoFF, permisoNext;
    Integer contador, currentTime, numeroCapitulo;
    ArrayList<Movie> mItemsMovie;
    Movie mSelectedSV, mSerieInfo;
    static int numeroCapituloReproduccion = 0,  numeroCapiToTotalTime = 0;
    static Integer cont;
    static int total;
    Integer[] duracionArray;
    static String[] arrayTituloToPlay;
    String tituloToPlay;
    Integer leng;
    static Boolean tiempoTransicion;
    static Boolean primeraVezPrev;
    static Boolean pantallaPrincipal;
    static Boolean enDirecto;
    Integer duracionTotalToPlay;
    String ultimoOnairdate;
    String broadcastDate;
    String video_url_String;
    static String arrayURLtoPlay;
    Boolean repeat;
    String tit;
    String token, video_url;
    String videoURLPlay;
    String[] onairdate, languageArray, titleArray, HLS_array;
    String mensajeErrorDirecto_ES, mensajeErrorDirecto_EU;
    Integer diasTranscurridos;
    String pantallaBack = "";
    String id_capitulo;
    static boolean estadoVideoFragment;
    /**
     * The episode id plus "/" is appended to url_capitulos at request time, and a channel file
     * name to json_urlDirecto.
     */
    String url_capitulos = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    String url_token = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    String urlDirecto = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/8/";
    String json_urlDirecto = "https://epg.broadcaster.example/datuak/json/parrilla/last7days/";
    String startTime = "";
    String endTime = "";
    boolean dvr = false;
    Marcadores mMarcadores;
    configuracion conf = MainActivity.conf;
    Integer contadorTotalFFRW = 0;
    Integer valorFFRWTotal = 0;
    Integer numeroVecesFastFF = 0;
    Boolean parrilla;
    /**
     * Both arrays are indexed by MainFragment.indicadorIdioma, so they must keep the same three
     * entries in the same order.
     */
    String[] mensajeError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "FALLO DE LA CONEXION A INTERNET", "THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    String[] stringBotonesPantalla = {"Irten", "Salir", "Exit"};

    /**
     * Three start-up paths: live from the main screen, a grid entry with a single movie, or an
     * episode list. The static fields are shared by every instance, so building a new controller
     * overwrites them for all readers.
     */
    public PlaybackController(Activity mActivity) {
        this.mActivity = mActivity;
        createMediaSession(this.mActivity);
        permisoFF = 0;
        permisoNext = 0;
        currentTime = 0;
        cont = 0;


        tiempoTransicion = true;
        repeat = false;
        pantallaPrincipal = MainFragment.PantallaPrincipal;
        diasTranscurridos = 0;
        // The skip, seek-button and request handlers all read this object, so the launching intent
        // is expected to carry it.
        mMarcadores = (Marcadores) this.mActivity.getIntent().getSerializableExtra("Marcadores");

        if (!pantallaPrincipal) {

            // estadoUrlDvr 0 is the live feed. The episode request sets 1 for a finished DVR
            // window and -1 for on-demand.
            if (MainFragment.estadoUrlDvr == 0) {
                enDirecto = true;
                contador = 0;
                permisoNext = 0;
                currentTime = 0;
                primeraVezPrev = true;
            } else {
                enDirecto = false;
            }
            mSelectedSV = (Movie) this.mActivity.getIntent().getSerializableExtra("Movie");
            video_url_String = mSelectedSV.getVideoUrl();

            if(!mSelectedSV.getPantallaBack().equals("parrilla")){
                parrilla = false;
                mSerieInfo = (Movie) this.mActivity.getIntent().getSerializableExtra("MovieSerie");

                mItemsMovie = (ArrayList<Movie>) this.mActivity.getIntent().getSerializableExtra("MovieList");
                total = mItemsMovie.size();
                // The episode id doubles as its index in mItemsMovie, so it must lie in
                // 0..total-1. Next and previous move this index.
                numeroCapituloReproduccion = mSelectedSV.getId();
                dvr = mSelectedSV.getDvr();

                if (!dvr) {
                    // Resume from the stored time only when one of the saved-view flags is set.
                    // The request handler sets or clears these flags before relaunching.
                    // getCurrentTime is in seconds, so 90 becomes 90000 ms.
                    if (MainFragment.sv1 || (!MainFragment.sv1 && VideoDetailsFragment.sv2) || (!MainFragment.sv1 && !VideoDetailsFragment.sv2 && VerticalGridFragment.sv3)) {
                        currentTime = mSelectedSV.getCurrentTime()*1000;
                    } else {
                        currentTime = 0;
                    }
                }

                duracionArray = new Integer[total];
                arrayTituloToPlay = new String[total];

                for (int i = 0; i < total; i++) {
                    Movie mObject = mItemsMovie.get(i);
                    duracionArray[i] = mObject.getDuracionCapitulo();
                    arrayTituloToPlay[i] = mObject.getCapituloName();
                }
                tituloToPlay = arrayTituloToPlay[numeroCapituloReproduccion];

            }else{
                primeraVezPrev = true;
                contador = 0;
                permisoNext = 0;
                currentTime = 0;
                parrilla = true;
                tituloToPlay = mSelectedSV.getCapituloName();
                // "..." is the placeholder stored when no chapter name was found, so the programme
                // title is shown instead.
                if(tituloToPlay.equals("...")){
                    tituloToPlay = mSelectedSV.getTitle();
                }
                duracionTotalToPlay = mSelectedSV.getDuracionCapitulo();
            }


        } else {
            parrilla = false;
            enDirecto = true;
            duracionArray = MainFragment.arrayDuracion;
            arrayTituloToPlay = MainFragment.arrayTitulo;
            total = MainFragment.cantidadCapisDirecto;
            numeroCapituloReproduccion = MainFragment.numeroCapi;
            video_url_String = MainFragment.video_url_string;
            onairdate = MainFragment.onairDate;
            primeraVezPrev = true;
            contador = 0;
            permisoNext = 0;
            currentTime = 0;
            // contador was just set to 0, so this is the current live item.
            tituloToPlay = arrayTituloToPlay[numeroCapituloReproduccion - contador];
            duracionTotalToPlay = duracionArray[numeroCapituloReproduccion - contador];

        }


    }

    public int getCurrentPlaybackState() {
        return mCurrentPlaybackState;
    }

    public void setCurrentPlaybackState(int state) {
        mCurrentPlaybackState = state;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private void createMediaSession(Activity activity) {

        if (mSession == null) {
            mSession = new MediaSession(activity, MEDIA_SESSION_TAG);
            mMediaSessionCallback = new MediaSessionCallback();
            mSession.setCallback(mMediaSessionCallback);
            mSession.setFlags(
                    MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                            MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mSession.setActive(true);
            // Registering the controller on the activity routes its media key and transport events
            // to this session.
            activity.setMediaController(new MediaController(activity, mSession.getSessionToken()));

        }
    }

    public MediaSessionCallback getMediaSessionCallback() {
        return mMediaSessionCallback;
    }

    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
        setupCallbacks();
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }


    public void setMovie(Movie mMovie) {


        mVideoView.setVideoPath(mMovie.getVideoUrl());

    }

    public void setVideoPath(String mMovieUrl) {

        // Reset first so a position from the previous item is not carried into the new path.
        setPosition(0);

        mVideoView.setVideoPath(mMovieUrl);
        mStartTimeMillis = 0;// cuando le doy next o prev me reinicia todo
        // Duration in ms: live and grid entries use the single stored duration, while list
        // playback reads the current episode's entry.
        if (pantallaPrincipal) {
            mDuration = duracionTotalToPlay;
        } else {
            if (parrilla){
                mDuration = duracionTotalToPlay;
            }else {
                mDuration = duracionArray[numeroCapituloReproduccion];
            }
        }

        // Si hay Marcadores
        if (currentTime != 0 && dvr == false) {
            // mDuration is set just above so the clamp in setPosition uses this item's length.
            // Setting it afterwards would clamp against the previous item.
            setPosition(currentTime);

            mVideoView.seekTo(mPosition);
        }

    }

    public void setPosition(int position) {


        // Clamps into 0..mDuration and restamps the start time. While mDuration is still -1, any
        // position of 0 or more is clamped to -1.
        if (position > mDuration) {
            Log.d(TAG, "position: " + position + ", mDuration: " + mDuration);
            mPosition = (int) mDuration;
        } else if (position < 0) {
            mPosition = 0;
            mStartTimeMillis = System.currentTimeMillis();

        } else {
            mPosition = position;
        }
        mStartTimeMillis = System.currentTimeMillis();

        Log.d(TAG, "position set to " + mPosition);
    }

    public int getPosition() {
        return mPosition;
    }


    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    private void updatePlaybackState() {

        PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                .setActions(getAvailableActions());
        // Session clients see only PAUSED or PLAYING: NONE is reported as PAUSED, and every other
        // state as PLAYING.
        int state = mCurrentPlaybackState == PlaybackState.STATE_PAUSED || mCurrentPlaybackState == PlaybackState.STATE_NONE ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING;
        stateBuilder.setState(state, getCurrentPosition(), 1.0f);
        mSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Stops playback, drops the decoder and clears the source before releasing the session. The
     * VideoView is unset if setVideoView was never called.
     */
    public void finishPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView.setVideoURI(null);
        }
        releaseMediaSession();
    }

    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    public int calcBufferedTime(int currentTime) {
        // Treats the buffer percentage as covering the part after currentTime. At 60000 ms of
        // 600000 with 50 % buffered, this gives 60000 + 270000 = 330000. The product is computed
        // in long because mDuration is long.
        return currentTime + (int) ((mDuration - currentTime) * getBufferPercentage() / 100);
    }

    private void setupCallbacks() {

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                mVideoView.stopPlayback();

                mCurrentPlaybackState = PlaybackState.STATE_NONE;

                // Returning false lets VideoView run its own error handling, which also ends in
                // the completion listener.
                return false;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Preparing a new path does not start playback by itself; only a PLAYING state
                // does, so a paused reload stays paused.
                if (mCurrentPlaybackState == PlaybackState.STATE_PLAYING) {
                    mVideoView.start();
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrentPlaybackState = PlaybackState.STATE_NONE;
            }
        });
    }

    public void setCurrentItem(int position) {
        Log.v(TAG, "setCurrentItem: " + position);
        mCurrentItem = position;
    }

    public void updateMetadata() {
        Log.i(TAG, "updateMetadata: " + "getCurrentItem" + getCurrentItem());
        Movie mMovie = mItems.get(getCurrentItem());
        if (pantallaPrincipal && !primeraVezPrev) {//si no es la primeravez, con lo cual nos llega por el PLAY DE LA PARRILLA
            mDuration = duracionTotalToPlay;
        } else {
            if(parrilla){
                mDuration = duracionTotalToPlay;
            }else{
                mDuration = duracionArray[numeroCapituloReproduccion];
            }

        }
        updateMetadata(mMovie);
    }

    public void updateMetadata(Movie mMovie) {
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        String title;
        String subTitle;
        if (pantallaPrincipal && !primeraVezPrev) {//ESTO ME CONTROLA LA PRIMERA REPRODUCION
            title = tituloToPlay;
            subTitle = mMovie.getStudio();
        } else {
            if(parrilla){
                title = tituloToPlay;
                // A blank subtitle avoids showing the same text twice for grid entries.
                if(tituloToPlay.equals(mMovie.getTitle())){
                    subTitle = "";
                }else{
                    subTitle = mMovie.getTitle();
                }

            }else{
                title = tituloToPlay;
                subTitle = mMovie.getStudio();
            }


        }
        //Add movie title
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, Long.toString(mMovie.getId()));
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE,
                subTitle);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION,
                mMovie.getDescription());
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI,
                mMovie.getCardImageUrl());

        //Add total duration of the video
        metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION,
                mDuration);

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, subTitle);
        mSession.setMetadata(metadataBuilder.build());
        // Each metadata update leaves the session inactive; only createMediaSession sets it
        // active.
        mSession.setActive(false);
    }

    public void releaseMediaSession() {
        if (mSession != null) {
            mSession.release();
        }
    }

    public void playPause(boolean doPlay) {
        if (mCurrentPlaybackState == PlaybackState.STATE_NONE) {
            // Error and completion leave the state at NONE, so the listeners are registered again
            // before playing.
            setupCallbacks();
        }
        if (doPlay) {
            Log.d(TAG, "playPause: play");
            // Early returns make repeated play or pause requests no-ops, so the session state is
            // not republished.
            if (mCurrentPlaybackState == PlaybackState.STATE_PLAYING)
                return;

            mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
            mVideoView.start();
            mStartTimeMillis = System.currentTimeMillis();
        } else {
            Log.d(TAG, "playPause: pause");
            if (mCurrentPlaybackState == PlaybackState.STATE_PAUSED)
                return;

            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
            // Stores the exact position before pausing so a later resume or reload can seek to it.
            setPosition(mVideoView.getCurrentPosition());
            mVideoView.pause();

        }
        updatePlaybackState();
    }

    public void fastForward() {
        // Skipping needs a known duration and a stream that is not the live feed (estadoUrlDvr 0).
        // From the main screen a single 10 s step is used instead of accumulating presses.
        if (mDuration != -1) {
            if (MainFragment.estadoUrlDvr != 0) {
                if (!pantallaPrincipal) {
                    contadorTotalFFRW++;
                    // Each press adds ten times the press count, so the jump grows quickly: after
                    // presses 1, 2 and 3 the total is 10, 30 and 60 seconds.
                    valorFFRWTotal = (contadorTotalFFRW * 10) + valorFFRWTotal;
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText("+ " + valorFFRWTotal + "seg");
                    Log.i("FAST FORWARD", "" + valorFFRWTotal);

                    numeroVecesFastFF++;
                    // Every press posts its own runnable. The first one to run after 5 s applies
                    // the whole total and resets it; later ones add only what was pressed since.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // Apply the accumulated jump once the key presses settle
                            setPosition(getCurrentPosition() + (valorFFRWTotal * 1000));
                            mVideoView.seekTo(mPosition);
                            valorFFRWTotal = 0;
                            contadorTotalFFRW = 0;
                            mTextView.setVisibility(View.INVISIBLE);

                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(runnable, 5000);


                } else {
                    if (!enDirecto) {
                        setPosition(getCurrentPosition() + 10000);
                        mVideoView.seekTo(mPosition);
                    }

                }

            }


        }
    }

    public void rewind() {
        if (MainFragment.estadoUrlDvr != 0) {
            if (!pantallaPrincipal) {
                contadorTotalFFRW++;
                valorFFRWTotal = contadorTotalFFRW * 10 + valorFFRWTotal;
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText("- " + valorFFRWTotal + "seg");
                Log.i("FAST FORWARD", "" + valorFFRWTotal);

                numeroVecesFastFF++;
                Runnable runnable = new Runnable() {
                    public void run() {
                        // Apply the accumulated jump once the key presses settle
                        setPosition(getCurrentPosition() - (valorFFRWTotal * 1000));
                        mVideoView.seekTo(mPosition);
                        valorFFRWTotal = 0;
                        contadorTotalFFRW = 0;
                        mTextView.setVisibility(View.INVISIBLE);

                    }
                };
                Handler h = new Handler();
                h.postDelayed(runnable, 5000);

                // Besides the delayed jump, every press also steps back 10 s at once.
                setPosition(getCurrentPosition() - 10000);
                mVideoView.seekTo(mPosition);
            } else {
                if (!enDirecto) {
                    setPosition(getCurrentPosition() - 10000);
                    mVideoView.seekTo(mPosition);
                }

            }
        }


    }

    public void repeat() {

        // Reloads the same URL from the start with the first-play flags set. onStop ends here, so
        // stopping restarts the item.
        tiempoTransicion = false;
        primeraVezPrev = true;
        repeat = true;
        setVideoPath(video_url_String);
        Log.i("info", (onairdate != null ? onairdate[numeroCapituloReproduccion] : null) + "");
        updateMetadata();

        // The state is left unchanged; if it was PLAYING, the prepare listener restarts the
        // reloaded path.
        playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
    }

    /**
     * Fills slots 0..5 with the year, 1-based month, day, hour, minute and second of the device
     * clock, without padding. The array must have at least six entries.
     */
    public static void definirFechaActual(String[] fechaActualValoresArray, Date date) {
        //TODO: Pasar fecha actual formato "YYYY-MM-DD HH:MM:SS"
        Date fechaActual = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fechaActual);
        fechaActualValoresArray[0] = String.valueOf(calendar.get(Calendar.YEAR));
        fechaActualValoresArray[1] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        fechaActualValoresArray[2] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        fechaActualValoresArray[3] = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        fechaActualValoresArray[4] = String.valueOf(calendar.get(Calendar.MINUTE));
        fechaActualValoresArray[5] = String.valueOf(calendar.get(Calendar.SECOND));


    }

    /**
     * Decides whether a DVR episode is over or still on air. If it is over, the movie gets the
     * recorded URL with start and end epoch seconds, and the mode flag becomes 1. If it is still
     * airing, it gets the live URL, a restart offset and the live flags. Needs broadcastDate and
     * video_url from the episode request, so it only runs after doInBackground has filled them.
     */
    public void calcularTiempoDVRTranscurrido(Integer duracionTotalCapitulo, Movie mMovie, Date fechaActual) {
        String[] fechaActualValoresArray = new String[6];
        //Separar variable "broadcastDate" que es String
        String broadcastDateArray[] = broadcastDate.split(" ");  //bD[0]='2017-5-4' bD[1]='22:25:30'
        String horaBroadcastArray[] = broadcastDateArray[1].split(":");  //hBD[0]=22, hBD[1]=25, hBD[2]=30
        String fechaBroadcastArray[] = broadcastDateArray[0].split("-");  //hBD[0]=2017, hBD[1]=5, hBD[2]=4
        // Seconds since midnight of the broadcast start: 22:25:30 gives 22*3600 + 25*60 + 30 =
        // 80730. Adding the duration in whole seconds gives the end. For example, 1800000 ms gives
        // 80730 + 1800 = 82530, which the lines below split into 22:55:30.
        Integer tiempoInicio = Integer.parseInt(horaBroadcastArray[0]) * 60 * 60 + Integer.parseInt(horaBroadcastArray[1]) * 60 + Integer.parseInt(horaBroadcastArray[2]);
        Integer tiempoFin = tiempoInicio + (duracionTotalCapitulo / 1000);
        String nuevoTiempoHour = String.valueOf(Math.round(tiempoFin / 3600));
        if (Integer.parseInt(nuevoTiempoHour) < 10) {
            nuevoTiempoHour = "0" + nuevoTiempoHour;
        }
        String nuevoTiempoMinutes = String.valueOf(Math.round((tiempoFin % 3600) / 60));
        if (Integer.parseInt(nuevoTiempoMinutes) < 10) {
            nuevoTiempoMinutes = "0" + nuevoTiempoMinutes;
        }
        String nuevoTiempoSeconds = String.valueOf(Math.round((tiempoFin % 3600) % 60));
        if (Integer.parseInt(nuevoTiempoSeconds) < 10) {
            nuevoTiempoSeconds = "0" + nuevoTiempoSeconds;
        }
        definirFechaActual(fechaActualValoresArray, fechaActual);
        for (int i = 0; i < 6; i++) {
            // Pads to two digits so the concatenated fields keep their place value: 2017, 5, 4
            // becomes "20170504".
            if (Integer.parseInt(fechaActualValoresArray[i]) < 10) {
                fechaActualValoresArray[i] = "0" + fechaActualValoresArray[i];
            }
        }
        for (int i = 1; i < 3; i++) {
            // Same padding for the broadcast month and day; the year is taken as already four
            // digits.
            if (fechaBroadcastArray[i].length() < 2) {
                fechaBroadcastArray[i] = "0" + fechaBroadcastArray[i];
            }
        }
        // Both sides are zero-padded digit strings turned into numbers, so yyyyMMdd and HHmmss
        // compare in time order. A broadcast on 2017-5-4 becomes 20170504, which sorts before
        // 20170505. This branch runs once the broadcast has fully ended: an earlier day, or the
        // same day with the end at or before now. In that case a fixed start/end window is
        // requested.
        if (Integer.parseInt(fechaBroadcastArray[0] + fechaBroadcastArray[1] + fechaBroadcastArray[2]) < Integer.parseInt(fechaActualValoresArray[0] + fechaActualValoresArray[1] + fechaActualValoresArray[2])
                || (Integer.parseInt(fechaBroadcastArray[0] + fechaBroadcastArray[1] + fechaBroadcastArray[2]) == Integer.parseInt(fechaActualValoresArray[0] + fechaActualValoresArray[1] + fechaActualValoresArray[2])
                && Integer.parseInt(nuevoTiempoHour + nuevoTiempoMinutes + nuevoTiempoSeconds) <= Integer.parseInt(fechaActualValoresArray[3] + fechaActualValoresArray[4] + fechaActualValoresArray[5]))) {
            dvr = false;
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("Europe/Madrid");
            calendar.setTimeZone(tz);
            // These Calendar fields are read in the Europe/Madrid zone, and MONTH is zero-based,
            // hence the minus one. Calendar is lenient by default, so an end hour of 24 or more
            // rolls into the next day.
            calendar.set(Integer.parseInt(fechaBroadcastArray[0]), Integer.parseInt(fechaBroadcastArray[1]) - 1, Integer.parseInt(fechaBroadcastArray[2]), Integer.parseInt(horaBroadcastArray[0]), Integer.parseInt(horaBroadcastArray[1]), Integer.parseInt(horaBroadcastArray[2]));
            Date startTime = calendar.getTime();
            String start = String.valueOf(startTime.getTime() / 1000);
            calendar.set(Integer.parseInt(fechaBroadcastArray[0]), Integer.parseInt(fechaBroadcastArray[1]) - 1, Integer.parseInt(fechaBroadcastArray[2]), Integer.parseInt(nuevoTiempoHour), Integer.parseInt(nuevoTiempoMinutes), Integer.parseInt(nuevoTiempoSeconds));
            Date endTime = calendar.getTime();
            String end = String.valueOf(endTime.getTime() / 1000);
            String urlTemp = video_url + "?start=" + start + "&end=" + end;
            mMovie.setVideoUrl(urlTemp);
            // A nonzero flag lets fastForward and rewind work on the recorded window.
            MainFragment.estadoUrlDvr = 1;
            enDirecto = false;

        } else {
            // Restart offset in seconds is the current time of day minus the broadcast start minus
            // 30. At 22:40:00 with a 22:25:30 start that is 81600 - 80730 - 30 = 840.
            mMovie.setTiempoRestartHLS(Integer.parseInt(fechaActualValoresArray[3]) * 3600 + Integer.parseInt(fechaActualValoresArray[4]) * 60 + Integer.parseInt(fechaActualValoresArray[5]) - tiempoInicio - 30);
            mMovie.setVideoUrl(video_url);
            MainFragment.estadoUrlDvr = 0;
            enDirecto = true;
            contador = 0;
            permisoNext = 0;
            currentTime = 0;
            primeraVezPrev = true;
        }
    }

    /**
     * Return targets are checked in order: main screen first, then details, then grid. The
     * fragment flags are checked before the stored back value.
     */
    public void accionBack() {
        if (MainFragment.sv1 || mSelectedSV.getPantallaBack().equals("1")) {
            Intent mainActivity = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(mainActivity);
            // The process is killed right after the start request, so nothing after this runs. All
            // static state here and in the fragments is dropped.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (VideoDetailsFragment.sv2 || VideoDetailsFragment.videoFragment || mSelectedSV.getPantallaBack().equals("2")) {
            mSelectedSV.setTitle(mSelectedSV.getNombrePrograma());

            Intent detailsIntent = new Intent(mActivity, DetailsActivity.class);
            detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsIntent.putExtra("Movie", PlaybackOverlayActivity.mSerieInfo);
            detailsIntent.putExtra("Marcadores", mMarcadores);
            mActivity.startActivity(detailsIntent);
        } else if (VerticalGridFragment.sv3 || VerticalGridFragment.verticalFragment || mSelectedSV.getPantallaBack().equals("3")) {
            Intent verticalIntent = new Intent(mActivity, VerticalGridActivity.class);
            verticalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            verticalIntent.putExtra("MovieLista", PlaybackOverlayActivity.mItemsMovie);
            verticalIntent.putExtra("MovieSerie", PlaybackOverlayActivity.mSerieInfo);
            verticalIntent.putExtra("Marcadores", mMarcadores);
            mActivity.startActivity(verticalIntent);
        }

    }

    private long getAvailableActions() {
        return PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_PLAY_PAUSE |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_REWIND |
                PlaybackState.ACTION_SKIP_TO_NEXT |
                PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                PlaybackState.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackState.ACTION_PLAY_FROM_SEARCH;
    }

    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {

            playPause(true);
        }


        @Override
        public void onPause() {

            playPause(false);
        }

        @Override
        public void onSkipToNext() {
            if (!parrilla) {

                Toast.makeText(mActivity, "Ha cabado el programa y se dirife a realizar skipToNext", Toast.LENGTH_LONG);
                if (!pantallaPrincipal) {

                    // Next moves to the lower index and previous to the higher one; at index 0
                    // there is no next episode.
                    if (numeroCapituloReproduccion > 0) {

                        // NEXT

                        PlaybackOverlayFragment.anadirTimeCode();
                        numeroCapituloReproduccion--;
                        pantallaBack = mSelectedSV.getPantallaBack();
                        mSelectedSV = mItemsMovie.get(numeroCapituloReproduccion);
                        // Keeps only the part before the first '-' and tags the jump, so "X" and
                        // "X-PV" both become "X-AV".
                        String source = mMarcadores.getSource();

                        if (source.indexOf("-") == -1) {
                            mMarcadores.setSource(source + "-AV");
                        } else {
                            String[] idSourcesArray = source.split("-");
                            mMarcadores.setSource(idSourcesArray[0] + "-AV");
                        }
                        // The request runs in the background, and its result starts a new playback
                        // or GuidedStep activity. The metadata and start below still use the item
                        // already loaded.
                        new AsyncTaskFunction().execute("", ""); // Lanza la funcion de obtencion de capitulos

                        updateMetadata();
                        // Indicates we are going to play
                        mCurrentPlaybackState = PlaybackState.STATE_PLAYING;

                        // start playback
                        mVideoView.start();
                        mStartTimeMillis = System.currentTimeMillis();
                        updatePlaybackState();
                    } else {
                        // No quedan mas capitulos: volvemos a la pantalla anterior
                        if (!parrilla){
                            accionBack();
                        }

                    }


                } else {
                    updateMetadata();
                }

            } else {

                if (!parrilla){
                    accionBack();
                }
            }

        }

        @Override
        public void onSkipToPrevious() {
            if (!parrilla) {

                if (!pantallaPrincipal) {

                    // The upper bound is the last list index.
                    if (numeroCapituloReproduccion < total - 1) {

                        //PREV


                        PlaybackOverlayFragment.anadirTimeCode();
                        numeroCapituloReproduccion++;
                        pantallaBack = mSelectedSV.getPantallaBack();
                        mSelectedSV = mItemsMovie.get(numeroCapituloReproduccion);
                        String source = mMarcadores.getSource();

                        if (source.indexOf("-") == -1) {
                            mMarcadores.setSource(source + "-PV");
                        } else {
                            String[] idSourcesArray = source.split("-");
                            mMarcadores.setSource(idSourcesArray[0] + "-PV");
                        }

                        new AsyncTaskFunction().execute("", ""); // Lanza la funcion de obtencion de capitulos

                        updateMetadata();

                        // start playback
                        playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
                    } else {
                        Toast.makeText(mActivity, "Ez dago bideo gehiagorik ", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();


                }

            } else {
                Toast.makeText(mActivity, "Ez dago bideo gehiagorik ", Toast.LENGTH_LONG).show();


            }

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

            // mediaId must be a decimal index into mItems. Anything else throws
            // NumberFormatException, and an out-of-range index throws before the null check.
            mCurrentItem = Integer.parseInt(mediaId);
            Movie item = mItems.get(mCurrentItem);
            if (item != null) {

                updateMetadata();

                playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
            }
        }

        @Override
        public void onSeekTo(long position) {
            // Goes through setPosition so requests past the end or before 0 are clamped.
            setPosition((int) position);
            mVideoView.seekTo(mPosition);
            updatePlaybackState();
        }


        @Override
        public void onFastForward() {
            // && binds tighter than ||. So this blocks on the live feed from the main screen, or
            // whenever the marker submode is "live" on any screen.
            if (pantallaPrincipal && MainFragment.estadoUrlDvr == 0 || mMarcadores.getSubmode().equals("live")) {
                Toast.makeText(mActivity, "Ezin da aurrera egin", Toast.LENGTH_LONG).show();
            } else {
                fastForward();
            }

        }


        @Override
        public void onRewind() {
            if (pantallaPrincipal && MainFragment.estadoUrlDvr == 0 || mMarcadores.getSubmode().equals("live")) {
                Toast.makeText(mActivity, "Ezin da atzera egin", Toast.LENGTH_LONG).show();
            } else {
                rewind();
            }
        }

        @Override
        public void onStop() {
            repeat();
        }
    }

    /**
     * Fetches stream data for the episode or the live channel, then starts the matching activity.
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
     */
    public class AsyncTaskFunction extends AsyncTask<String, String, String> {
        Boolean error = false;

        @Override
        protected void onPreExecute() {

            //Hacemos una llamada asincroma a la api y de alli recogemos las rutas HLS de los capitulos
            //Para de ese modo poder contruir el objeto para la reproduccion

            if (pantallaPrincipal) {
                ultimoOnairdate = onairdate[0];
            } else {

                // Captures the id on the UI thread before the background request. pantallaBack,
                // taken from the previous item, is copied onto the newly selected one so back
                // navigation keeps its target.
                Movie mObject = mItemsMovie.get(numeroCapituloReproduccion);
                id_capitulo = String.valueOf(mObject.getCapituloId());
                mSelectedSV.setPantallaBack(pantallaBack);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json, json_token;

            try {

                if (!pantallaPrincipal) {
                    json = JsonParser.readJsonFromUrl(url_capitulos + id_capitulo + "/");
                    JSONArray json_web = json.getJSONArray("web_media");

                    // Only the first web_media entry is used; an empty array throws JSONException
                    // and leads to the error screen.
                    JSONObject objUrl = json_web.getJSONObject(0);
                    mMarcadores.setAssetId(objUrl.getString("ASSET_ID"));
                    mMarcadores.setChapter(objUrl.getString("CHAPTER"));
                    mMarcadores.setGeo(objUrl.getString("ID_GEO_TYPE"));
                    mMarcadores.setLang(objUrl.getString("AUDIO_LANG_ID"));
                    mMarcadores.setProductCode(objUrl.getString("PRODUCT_CODE"));

                    // The title follows the IDIOMA field. A missing name becomes "...", which the
                    // constructor replaces with the programme title.
                    if (objUrl.getString("IDIOMA").equals("ES")) {
                        try {
                            tit = objUrl.getString("NAME_ES");
                        } catch (JSONException e) {
                            tit = "...";
                        }

                    } else {
                        try {
                            tit = objUrl.getString("NAME_EU");
                        } catch (JSONException e) {
                            tit = "...";
                        }

                    }

                    objUrl.getJSONArray("RENDITIONS");

                    if (objUrl.getString("ID") == "null") {
                        MainFragment.estadoUrlDvr = 1;
                        dvr = true;
                        broadcastDate = objUrl.getString("BROADCST_DATE");
                        video_url = objUrl.getString("STR_HLS_URL");
                        // STR_START and STR_END are in seconds, so a difference of 3600 becomes
                        // 3600000 ms.
                        leng = (objUrl.getInt("STR_END") - objUrl.getInt("STR_START")) * 1000;


                    } else {
                        dvr = false;
                        leng = objUrl.getInt("LENGTH");
                        video_url = objUrl.getString("HLS_SURL");
                        json_token = JsonParser.readJsonFromUrl(url_token);
                        token = json_token.getString("token");

                    }


                } else {
                    json = JsonParser.readJsonFromUrl(urlDirecto);

                    JSONObject streaming = json.getJSONObject("streaming");
                    JSONObject tv_channel = streaming.getJSONObject(MainFragment.cadenaVisualizada);

                    if (MainFragment.cadenaVisualizada == "ETB1") {//aqui puede ser el ETB1 o el ETB2
                        json_urlDirecto += "canal1_" + "ETB1" + "_last0.json";
                    } else {
                        json_urlDirecto += "canal2_" + "ETB2" + "_last0.json";
                    }

                    tv_channel.getString("hls_url");
                    //Vamos a la segunda llamada a la api


                    JSONObject json_direct = JsonParser.readJsonFromUrl(json_urlDirecto);


                    Integer cantidadCapis = json_direct.getInt("num");
                    JSONArray jsonArray2 = json_direct.getJSONArray("epg");

                    onairdate = new String[cantidadCapis];
                    HLS_array = new String[cantidadCapis];
                    languageArray = new String[cantidadCapis];
                    titleArray = new String[cantidadCapis];

                    // The "num" field drives the loop. If it exceeds the epg array length,
                    // getJSONObject throws and the error screen is shown.
                    for (int i = 0; i < cantidadCapis; i++) {

                        JSONObject objUrl2 = jsonArray2.getJSONObject(i);

                        onairdate[i] = objUrl2.getString("onairdate");
                        HLS_array[i] = objUrl2.getString("hls_url");
                        if (HLS_array[i] == null) {
                            HLS_array[i] = "";
                        }

                        languageArray[i] = objUrl2.getString("language");

                        if (languageArray[i] == null) {
                            languageArray[i] = "";
                        }
                        if ("spa".equals(languageArray[i])) {
                            titleArray[i] = objUrl2.getString("title_spa");
                        } else {
                            titleArray[i] = objUrl2.getString("title_baq");
                        }
                        if (titleArray[i] == null) {
                            titleArray[i] = "";
                        }
                    }
                }


            } catch (IOException ex) {
                error = true;
                ex.printStackTrace();
            } catch (JSONException ex) {
                error = true;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Without the episode's data the connection error screen is shown, which leads home.
            if (error) {
                Intent intent = new Intent(mActivity, ErrorActivity.class);
                intent.putExtra("destino", "main");
                intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                intent.putExtra("titulo", "BroadcasterAndroidTV");
                intent.putExtra("razonError", "error");
                mActivity.startActivity(intent);
                return;
            }

            if (pantallaPrincipal) {

                mensajeErrorDirecto_ES = MainFragment.mensajeErrorDirecto_ES;
                mensajeErrorDirecto_EU = MainFragment.mensajeErrorDirecto_EU;

                // Keeps only the time part, so "2017-05-04 22:25:30" becomes "22:25:30". Each
                // entry must contain a space.
                for (int k = 0; k < onairdate.length; k++) {
                    String arrTiempos[] = onairdate[k].split(" ");
                    onairdate[k] = arrTiempos[1];
                }

                Calendar fechaToUTC = Calendar.getInstance();

                fechaToUTC.set(Calendar.HOUR_OF_DAY, fechaToUTC.get(Calendar.HOUR_OF_DAY));
                // Calendar is lenient, so 10:00 minus one minute becomes 09:59 rather than
                // failing.
                fechaToUTC.set(Calendar.MINUTE, fechaToUTC.get(Calendar.MINUTE) - 1);
                Date date = fechaToUTC.getTime();

                fechaToUTC = Calendar.getInstance();


                String hora_final[] = ultimoOnairdate.split(":");

                fechaToUTC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora_final[0]));
                fechaToUTC.set(Calendar.MINUTE, Integer.parseInt(hora_final[1]));
                fechaToUTC.set(Calendar.SECOND, Integer.parseInt(hora_final[2]));

                // El final es un minuto antes de la hora actual
                endTime = (String.valueOf(date.getTime() / 1000));

                Log.i("INFO:", "" + (numeroCapituloReproduccion - contador));
                String hora[] = onairdate[numeroCapituloReproduccion - contador].split(":");


                // The start keeps today's date from the calendar and takes only the time of the
                // current item.
                fechaToUTC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora[0]));
                fechaToUTC.set(Calendar.MINUTE, Integer.parseInt(hora[1]));
                fechaToUTC.set(Calendar.SECOND, Integer.parseInt(hora[2]));

                date = fechaToUTC.getTime();
                startTime = (String.valueOf(date.getTime() / 1000));

                setVideoPath(video_url_String + "?start=" + startTime + "&end=" + endTime);
                Log.i("URL_XML", video_url_String + "?start=" + startTime + "&end=" + endTime);


                updateMetadata();
                playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);


            } else {


                mMarcadores.setIdWebMedia(Integer.valueOf(id_capitulo));
                mMarcadores.setFormat("hls");

                if (dvr == true) {
                    mMarcadores.setMode("dvr");
                    calcularTiempoDVRTranscurrido(mSelectedSV.getDuracionCapitulo(), mSelectedSV, null);
                } else {
                    mMarcadores.setMode("vod");
                    mMarcadores.setSubmode("0");
                    // -1 marks on-demand; fastForward and rewind treat any nonzero value as
                    // seekable.
                    MainFragment.estadoUrlDvr = -1;

                    // On-demand URLs carry the token as the hdnts query parameter.
                    videoURLPlay = video_url + "?hdnts=" + token;
                    mSelectedSV.setVideoUrl(videoURLPlay);
                }
                mSelectedSV.setCapituloId(Integer.parseInt(id_capitulo));
                mSelectedSV.setDuracionCapitulo(leng);

                // Keeps the text inside the first pair of parentheses: "Show (Chapter 3)" becomes
                // "Chapter 3".
                if (tit.contains(")") && tit.contains("(")){
                    String[] tituloCaps = tit.split("[(]");
                    tituloCaps = tituloCaps[1].split("[)]");
                    tit = tituloCaps[0];

                }
                mSelectedSV.setTitle(tit);
                mSelectedSV.setDvr(dvr);
                mSelectedSV.setCapituloName(tit);

                if (PlaybackOverlayFragment.comprobarSiElementoSV(Integer.parseInt(id_capitulo))) {

                // Setting the flag that matches the return screen makes the next constructor
                // resume from the stored time.
                switch (mSelectedSV.getPantallaBack()) {
                    case "1":
                      MainFragment.sv1 = true;
                        break;
                    case "2":
                      VideoDetailsFragment.sv2 = true;
                        break;
                    case "3":
                        VerticalGridFragment.sv3 = true;
                        break;
                }
                Intent guidedStepIntent = new Intent(mActivity, GuidedStepActivity.class);
                guidedStepIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                guidedStepIntent.putExtra("Movie", mSelectedSV);
                guidedStepIntent.putExtra("MovieLista", mItemsMovie);
                guidedStepIntent.putExtra("MovieSerie", mSerieInfo);
                guidedStepIntent.putExtra("Marcadores", mMarcadores);
                mActivity.startActivity(guidedStepIntent);

            } else {
                // Clearing all three flags makes the relaunched player start at 0.
                MainFragment.sv1 = false;
                VideoDetailsFragment.sv2 = false;
               VerticalGridFragment.sv3 = false;
                Intent playbackIntent = new Intent(mActivity, PlaybackOverlayActivity.class);
                playbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                playbackIntent.putExtra("Movie", mSelectedSV);

                playbackIntent.putExtra("MovieList", mItemsMovie);

                playbackIntent.putExtra("MovieSerie", mSerieInfo);
                playbackIntent.putExtra("Marcadores", mMarcadores);
                mActivity.startActivity(playbackIntent);
            }


            }
        }
    }
}
