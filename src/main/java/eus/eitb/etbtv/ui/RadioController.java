/*
 * Plays a live or catch-up stream in a VideoView and publishes its state through a MediaSession,
 * so media buttons and transport controls reach the play, pause, seek and skip handlers. The
 * constructor reads the selected Movie from the activity intent and creates the session.
 * setVideoView must be called before any playback method, since they all use mVideoView. Skipping
 * episodes or loading the live schedule runs AsyncTaskFunction, which fetches JSON off the UI
 * thread and then either reloads this player with a start/end window URL or launches
 * RadioOverlayActivity with an updated Movie. Much of the flow reads and writes static fields of
 * MainFragment, such as estadoUrlDvr and the on-air date array.
 */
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
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.data.MovieProvider;
import eus.eitb.etbtv.model.Movie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one MediaSession per instance, and relies on several static fields that all instances
 * share.
 */
public class RadioController {
    private static final String TAG = "RadioController";
    private static final String MEDIA_SESSION_TAG = "Hiru3";


    String  broadcastDate;		//fecha y hora de emisión del DVR
    String ultimoOnairdate;
    static boolean estadoVideoFragment;
    String pantallaBack="";
    Movie mSerieInfo;
    Integer currentTime;
    String[] HLS_array;
    String[] languageArray;
    String[] titleArray;
    String[] onairdate;
    Integer contador;

    String mensajeErrorDirecto_ES;
    String mensajeErrorDirecto_EU;
    /**
     * Indexed by MainFragment.indicadorIdioma, so that index must be 0, 1 or 2, matching the three
     * entries.
     */
    String[] mensajeError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "FALLO DE LA CONEXION A INTERNET", "THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    /**
     * Button labels in the same language order as mensajeError, picked with the same index.
     */
    String[] stringBotonesPantalla = {"Irten", "Salir", "Exit"};

    /**
     * When true, the skip commands only show a message, and the metadata subtitle comes from the
     * track title instead of the studio.
     */
    Boolean parrilla;


    String token;
    Integer leng;
    Integer [] duracionArray;
    Integer duracionTotalToPlay;
    String tit;
    Integer permisoFF;
    Integer permisoNext;
    Integer numeroCapitulo;
    String id_capitulo;
    static Boolean tiempoTransicion;
    Integer diasTranscurridos;
    static String[] arrayTituloToPlay;
    static String arrayURLtoPlay;
    Movie mSelectedSV;
    ArrayList<Movie> mItemsMovie;
    /**
     * The episode JSON is fetched from this base plus the episode id and a trailing slash.
     */
    String url_capitulos="https://mam.tvservice.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    String url_token="https://mam.tvservice.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    String urlDirecto = "https://mam.tvservice.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/8/";
    /**
     * doInBackground appends a per-channel schedule file name to this value before reading it.
     */
    String json_urlDirecto = "https://hodeia.tvservice.example/datuak/json/parrilla/last7days/";
    String video_url_String;
    String video_url;
    String videoURLPlay;
    /**
     * Set in doInBackground from the episode JSON; it chooses between the DVR-window path and the
     * token path in onPostExecute.
     */
    boolean dvr=false;
    static Integer cont;
    /**
     * Loaded once when the class is initialised; updateMetadata() indexes it with mCurrentItem.
     */
    private static final ArrayList<Movie> mItems = MovieProvider.getMovieItems();
    /**
     * Index into mItemsMovie. Skip-next decrements it and skip-previous increments it, with 0 and
     * total - 1 as the bounds.
     */
    static int numeroCapituloReproduccion=0;

    static int numeroCapiToTotalTime=0;
    static int total;
    String tituloToPlay;
    static Boolean enDirecto;

    private static RadioOverlayActivity activity;
    static Boolean pantallaPrincipal;
    static Boolean primeraVezPrev;

    private MediaSessionCallback mMediaSessionCallback;

    /**
     * Drives three things: whether onPrepared starts playback, the early returns in playPause, and
     * the state reported by updatePlaybackState.
     */
    private int mCurrentPlaybackState = PlaybackState.STATE_NONE;

    private MediaSession mSession;

    /**
     * Kept within 0..mDuration by setPosition, and used as the seek target by the seek handlers.
     */
    private int mPosition = 0;

    /**
     * -1 means no duration yet; fastForward does nothing while it stays -1.
     */
    private long mDuration = -1;

    /**
     * Wall-clock time of the last position change or play start.
     */
    private long mStartTimeMillis;

    public int getCurrentPlaybackState() {
        return mCurrentPlaybackState;
    }

    public void setCurrentPlaybackState(int mCurrentPlaybackState) {
        this.mCurrentPlaybackState = mCurrentPlaybackState;
    }

    private Activity mActivity;

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int mCurrentItem;
    String startTime="";
    String endTime="";
    Boolean repeat;

    configuracion conf=MainActivity.conf;


    /**
     * The intent must carry a Movie under "Movie". Without it, mSelectedSV is null and getVideoUrl
     * throws.
     */
    public RadioController(Activity activity) {
        mActivity = activity;
        // The session is created first, so its controller is attached to the activity before any
        // playback call.
        createMediaSession(mActivity);
        permisoFF= 0;
        permisoNext=0;
        cont = 0;
        tiempoTransicion=true;
        repeat= false;
        // Copies the Boolean reference, so later reassignments of MainFragment.PantallaPrincipal
        // are not seen here.
        pantallaPrincipal = MainFragment.PantallaPrincipal;
        diasTranscurridos = 0;
        mSelectedSV = (Movie) mActivity.getIntent().getSerializableExtra("Movie");
        parrilla = false;
        enDirecto = true;
        video_url_String=mSelectedSV.getVideoUrl();
        onairdate=MainFragment.onairDate;
        primeraVezPrev=true;
        contador = 0;
        permisoNext=0;
        currentTime = 0;
    }

    /**
     * The null check creates at most one session per controller. The flags route media buttons and
     * transport controls to MediaSessionCallback. The activity's MediaController is bound to this
     * session's token, so key events the activity dispatches reach the callback.
     */
    private void createMediaSession(Activity activity) {
        if (mSession == null) {
            mSession = new MediaSession(activity, MEDIA_SESSION_TAG);
            mMediaSessionCallback = new MediaSessionCallback();
            mSession.setCallback(mMediaSessionCallback);
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mSession.setActive(true);
            activity.setMediaController(new MediaController(activity, mSession.getSessionToken()));
        }
    }

    public MediaSessionCallback getMediaSessionCallback(){
        return mMediaSessionCallback;
    }

    private VideoView mVideoView;

    /**
     * Installs the error, prepared and completion listeners on the new view. Call it before
     * setMovie, setVideoPath or playPause.
     */
    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
        setupCallbacks();
    }

    public void setMovie(Movie movie){
        mVideoView.setVideoPath(movie.getVideoUrl());
    }
    /**
     * Resets the stored position, loads the path, then fixes mDuration at 172800000 ms. That value
     * becomes the upper clamp for later setPosition calls.
     */
    public void setVideoPath(String path) {
        setPosition(0);
        mVideoView.setVideoPath(path);
        mStartTimeMillis = 0;
        mDuration=172800000;
    }

    /**
     * Clamps into 0..mDuration. With mDuration 172800000, a request of 172805000 stores 172800000
     * and a request of -3000 stores 0. Every branch restamps mStartTimeMillis.
     */
    public void setPosition(int position) {

        if (position > mDuration) {
            Log.d(TAG,"position: " + position + ", mDuration: " + mDuration);
            mPosition = (int) mDuration;
        } else if (position < 0) {
            mPosition = 0;
            mStartTimeMillis = System.currentTimeMillis();
        } else {
            mPosition = position;
        }
        mStartTimeMillis = System.currentTimeMillis();

        Log.d(TAG,"position set to " + mPosition);
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Reads the live position from the VideoView, whereas getPosition returns the last value
     * stored by setPosition.
     */
    public int getCurrentPosition() {
        return  mVideoView.getCurrentPosition();
    }

    private long getAvailableActions() {
        // Acciones soportadas por la sesión (sin STOP ni SEEK_TO)
        return PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_REWIND
                | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackState.ACTION_PLAY_FROM_SEARCH;

    }

    /**
     * Only PAUSED or NONE are reported as PAUSED; any other state is reported as PLAYING. The
     * position comes from the VideoView at speed 1.0.
     */
    private void updatePlaybackState() {
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                .setActions(getAvailableActions());


        // setState tiene que ser STATE_PLAYING or STATE_PAUSED dependiendo de lo que se esta reproduciendo
        int state = PlaybackState.STATE_PLAYING;

        if (mCurrentPlaybackState == PlaybackState.STATE_PAUSED
                || mCurrentPlaybackState == PlaybackState.STATE_NONE) {
            state = PlaybackState.STATE_PAUSED;

        }

        stateBuilder.setState(state, getCurrentPosition(), 1.0f);
        mSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Stops and clears the view, then releases the session. mSession still holds the released
     * session, so createMediaSession's null check would not build a new one on this instance.
     */
    public void finishPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView.setVideoURI(null);
        }
        releaseMediaSession();
    }
    public int getBufferPercentage (){
        return mVideoView.getBufferPercentage();
    }

    /**
     * Adds the buffered share of the remaining time. With mDuration 100000, tiempo 20000 and 50%
     * buffered: 20000 + 80000*50/100 = 60000. The product is computed as a long because mDuration
     * is a long. At 172800000 and 100% it would exceed the int range.
     */
    public int calcBufferedTime (int tiempo){
        return tiempo+(int)((mDuration-tiempo)*getBufferPercentage()/100);
    }


    /**
     * Runs again from playPause whenever the state is NONE, that is, after an error or a
     * completion.
     */
    private void setupCallbacks() {

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops playback and marks the state NONE. Returning false reports the error as
                // unhandled, so VideoView goes on to its own error handling.
                mVideoView.stopPlayback();
                mCurrentPlaybackState = PlaybackState.STATE_NONE;
                return false;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A newly loaded path starts by itself only if the requested state is PLAYING;
                // otherwise it stays paused until playPause(true).
                if (mCurrentPlaybackState == PlaybackState.STATE_PLAYING) {
                    mVideoView.start();
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting NONE makes the next playPause reinstall the callbacks and lets
                // updatePlaybackState report PAUSED.
                mCurrentPlaybackState = PlaybackState.STATE_NONE;
            }
        });
    }

    public void setCurrentItem(int item) {
        Log.v(TAG, "setCurrentItem: " + item);

        mCurrentItem = item;
    }

    /**
     * Takes the track from mItems at mCurrentItem, so an out-of-range index throws. All three
     * branches set the same 172800000 ms duration before publishing.
     */
    public void updateMetadata() {
        Log.i(TAG, "updateMetadata: getCurrentItem"+getCurrentItem());
        final Movie track = mItems.get(getCurrentItem());
        if(pantallaPrincipal && !primeraVezPrev){
            setDuration(172800000);
        }
        else if(parrilla){
            setDuration(172800000);
        }
        else{
            setDuration(172800000);
        }
        updateMetadata(track);
    }

    /**
     * The title is always tituloToPlay. The subtitle is the studio, except when parrilla is set:
     * then it is the track title, or empty if that title matches tituloToPlay.
     */
    public void updateMetadata(Movie track) {

        MediaMetadata.Builder metaData = new MediaMetadata.Builder();
        String titulo ="";
        String nombreCadena ="";

        if(pantallaPrincipal && !primeraVezPrev) {
            titulo = tituloToPlay;
            nombreCadena = track.getStudio();
        }
        else {
            titulo = tituloToPlay;
            nombreCadena = track.getStudio();
            if(parrilla){
                if(tituloToPlay.equals(track.getTitle()))
                    nombreCadena = "";
                else
                    nombreCadena = track.getTitle();
            }
        }

        // Puts the same title and subtitle under both the display keys and the title/artist keys,
        // with mDuration as the duration.
        metaData.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, Long.toString(track.getId()))
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, titulo).
                            putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, nombreCadena)
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, track.getDescription())
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, track.getCardImageUrl())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, mDuration)
                    .putString(MediaMetadata.METADATA_KEY_TITLE, titulo)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, nombreCadena);


            mSession.setMetadata(metaData.build());

        // The session is made inactive right after the metadata is published.
        mSession.setActive(false);
    }

    public void releaseMediaSession() {
        if (mSession != null) {
            mSession.release();
        }
    }

    /**
     * Idempotent for each direction. In repeat(), for example, a playing session calls
     * playPause(true), which returns at once because the state is already PLAYING. The new path
     * then starts through onPrepared, and updatePlaybackState is not called.
     */
    public void playPause(boolean play) {
        if (mCurrentPlaybackState == PlaybackState.STATE_NONE) {
            setupCallbacks();
        }
        if (play) {
            Log.d(TAG,"playPause: play");
            if (mCurrentPlaybackState == PlaybackState.STATE_PLAYING) {
                return;
            }
            mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
            mVideoView.start();
            mStartTimeMillis = System.currentTimeMillis();
        } else {
            Log.d(TAG,"playPause: pause");
            if (mCurrentPlaybackState == PlaybackState.STATE_PAUSED) {
                return;
            }
            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
            // The position is saved before pausing, so getPosition reflects where playback
            // stopped.
            setPosition(mVideoView.getCurrentPosition());
            mVideoView.pause();
        }
        updatePlaybackState();
    }

    /**
     * Jumps 10 s ahead, only when a duration is set and estadoUrlDvr is non-zero. On the main
     * screen it also requires that playback is not live. From 50000 ms it seeks to 60000, clamped
     * to mDuration.
     */
    public void fastForward() {
        if (mDuration != -1){
            if (MainFragment.estadoUrlDvr!=0) {
                if(!pantallaPrincipal){

                    setPosition(getCurrentPosition() + 10*1000);
                    mVideoView.seekTo(mPosition);

                }
                else{
                    if(!enDirecto){
                        setPosition(getCurrentPosition() + 10*1000);
                        mVideoView.seekTo(mPosition);
                    }
                }
            }
        }
    }

    /**
     * Jumps 10 s back under the same DVR and live conditions as fastForward, but without the
     * duration check. From 4000 ms the clamp gives 0.
     */
    public void rewind() {
        if (MainFragment.estadoUrlDvr!=0){
            if (!pantallaPrincipal) {
                setPosition(getCurrentPosition() - 10 * 1000);
                mVideoView.seekTo(mPosition);
            }
            else {
                if(!enDirecto){
                    setPosition(getCurrentPosition() - 10 * 1000);
                    mVideoView.seekTo(mPosition);
                }
            }
        }
    }

    /**
     * Reloads the Movie URL read in the constructor from the start, refreshes the metadata and
     * keeps the current play or pause state.
     */
    public void repeat(){
        tiempoTransicion = false;
        primeraVezPrev = true;
        repeat= true;

        setVideoPath(video_url_String);
        // Logs the on-air entry for the current index, or null when no schedule is loaded.
        Log.i("info",""+(onairdate != null ? onairdate[numeroCapituloReproduccion] : null));
        updateMetadata();
        playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
    }


    /**
     * Maps MediaSession transport commands onto this controller's playback methods.
     */
    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            playPause(true);
        }

        @Override
        public void onPause() {
            playPause(false);
        }

        /**
         * "Next" moves toward index 0 of mItemsMovie. On the main screen it only refreshes the
         * metadata.
         */
        @Override
        public void onSkipToNext() {
            if(!parrilla) {
                Toast.makeText(mActivity, "Ha cabado el programa y se dirife a realizar skipToNext", Toast.LENGTH_LONG);
                if (!pantallaPrincipal) {
                    if (numeroCapituloReproduccion > 0) {

                        // The decrement comes before onPreExecute reads mItemsMovie at this index.
                        --numeroCapituloReproduccion;
                        pantallaBack = mSelectedSV.getPantallaBack();
                        mSelectedSV = mItemsMovie.get(numeroCapituloReproduccion);
                        // The task runs asynchronously, so the metadata update and restart below
                        // act on the current view before the new episode has loaded.
                        new AsyncTaskFunction().execute("", "");
                        updateMetadata();
                        mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
                        mVideoView.start();
                        mStartTimeMillis = System.currentTimeMillis();
                        updatePlaybackState();
                    } else {
                        Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();
                    }
                } else {
                    updateMetadata();

                }
            }
            else{
                Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();
            }
        }


        /**
         * "Previous" moves toward higher indexes and is bounded by total - 1. It keeps the current
         * play or pause state.
         */
        @Override
        public void onSkipToPrevious() {
            if(!parrilla) {
                if (!pantallaPrincipal) {
                    if (numeroCapituloReproduccion < total - 1) {

                        ++numeroCapituloReproduccion;
                        pantallaBack = mSelectedSV.getPantallaBack();
                        mSelectedSV = mItemsMovie.get(numeroCapituloReproduccion);
                        new AsyncTaskFunction().execute("", "");
                        updateMetadata();
                        playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);

                    } else {
                        Toast.makeText(mActivity, "Ez dago bideo gehiagorik ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(mActivity, "Ez dago bideo gehiagorik ", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * mediaId must parse as an int, or a NumberFormatException is thrown. mItems.get throws on
         * an out-of-range index, so the null check only catches null entries.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            mCurrentItem = Integer.parseInt(mediaId);
            Movie track = mItems.get(mCurrentItem);

            if (track != null) {
                updateMetadata();
                playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);
            }
        }



        /**
         * Handled when a controller sends it, even though SEEK_TO is not among the advertised
         * actions. The position is clamped before seeking.
         */
        @Override
        public void onSeekTo(long position) {
            setPosition((int) position);
            mVideoView.seekTo(mPosition);
            updatePlaybackState();
        }

        /**
         * Passes through off the main screen or when DVR is available. fastForward then checks
         * estadoUrlDvr again.
         */
        @Override
        public void onFastForward() {
            if(!pantallaPrincipal || MainFragment.estadoUrlDvr!=0){
                fastForward();
            }
            else{
                Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onRewind() {
            if(!pantallaPrincipal || MainFragment.estadoUrlDvr!=0){
                rewind();
            }
            else{
                Toast.makeText(mActivity, "Ez dago bideo gehiagorik", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * A stop command restarts the current stream instead of stopping it.
         */
        @Override
        public void onStop() {
            repeat();

        }

    }




    /**
     * Runs in three steps. onPreExecute picks the input on the UI thread, doInBackground does the
     * network reads, and onPostExecute either shows the error screen or starts playback. error
     * carries failure from the background step to the UI step.
     */
    public class AsyncTaskFunction extends AsyncTask<String/*params*/,String/*progress*/,String/*result*/> {
        Boolean error = false;

        @Override
        protected void onPreExecute() {


            // The first on-air entry is saved here because doInBackground replaces onairdate with
            // a new array.
            if (pantallaPrincipal) {
                ultimoOnairdate = onairdate[0];
            } else {
                // Needs mItemsMovie to be set and numeroCapituloReproduccion to be in range.
                Movie playMovie = mItemsMovie.get(numeroCapituloReproduccion);

                id_capitulo = String.valueOf(playMovie.getCapituloId());
                // Carries the previous movie's back-screen value over to the newly selected one.
                mSelectedSV.setPantallaBack(pantallaBack);


            }
        }
        @Override
        protected String/*result*/ doInBackground(String/*params*/ ... params) {




            try {
                int i =0;
                if(!pantallaPrincipal){
                JSONObject jsonObject;
                jsonObject = JsonParser.readJsonFromUrl(url_capitulos + id_capitulo + "/");

                JSONArray jsonTags = jsonObject.getJSONArray("web_media");

                // Only the first web_media element is used.
                jsonObject = jsonTags.getJSONObject(0);

                // The language field chooses the name field; a missing name falls back to "...".
                if (jsonObject.getString("IDIOMA").equals("ES")) {
                    try {
                        tit = jsonObject.getString("NAME_ES");
                    } catch (JSONException ej) {
                        tit = "...";
                    }
                } else {
                    try {
                        tit = jsonObject.getString("NAME_EU");
                    } catch (JSONException ej) {
                        tit = "...";
                    }

                }
                // The result is discarded, but a missing RENDITIONS array throws and sets error.
                jsonObject.getJSONArray("RENDITIONS");

                if (jsonObject.getString("ID") == "null") {
                    MainFragment.estadoUrlDvr=1;
                    dvr = true;
                    broadcastDate = jsonObject.getString("BROADCST_DATE");
                    video_url = jsonObject.getString("STR_HLS_URL");
                    // STR_START and STR_END are multiplied by 1000. For example, 1000 and 4600
                    // give (4600 - 1000) * 1000 = 3600000.
                    leng = (jsonObject.getInt("STR_END") - jsonObject.getInt("STR_START")) * 1000;
                } else {
                    dvr = false;
                    leng = jsonObject.getInt("LENGTH");
                    video_url = jsonObject.getString("HLS_SURL");

                    // Fetched only on this path; onPostExecute appends it to the URL as the hdnts
                    // query value.
                    JSONObject JOToken = JsonParser.readJsonFromUrl(url_token);
                    token = JOToken.getString("token");
                }
                }
                else{

                    // Reads the live configuration for the channel named in
                    // MainFragment.cadenaVisualizada.
                    JSONObject jsonObject = JsonParser.readJsonFromUrl(urlDirecto).getJSONObject("streaming").getJSONObject(MainFragment.cadenaVisualizada);

                    if(MainFragment.cadenaVisualizada == "ETB1") {
                        json_urlDirecto = json_urlDirecto + "canal1_ETB1_last0.json";
                    }
                    else {
                        json_urlDirecto = json_urlDirecto + "canal2_ETB2_last0.json";
                    }
                    // The value is discarded, but a missing hls_url throws and sets error.
                    jsonObject.getString("hls_url");

                    jsonObject = JsonParser.readJsonFromUrl(json_urlDirecto);
                    // num sizes four parallel arrays. If num exceeds the epg length, getJSONObject
                    // throws and sets error.
                    Integer numero = jsonObject.getInt("num");
                    JSONArray onairDateJsonArray = jsonObject.getJSONArray("epg");
                    onairdate = new String[numero];
                    HLS_array = new String[numero];
                    languageArray = new String[numero];
                    titleArray = new String[numero];
                    for (i = 0; i < numero; i++) {
                        JSONObject programaDirecto = onairDateJsonArray.getJSONObject(i);
                        onairdate[i] = programaDirecto.getString("onairdate");
                        HLS_array[i] = programaDirecto.getString("hls_url");
                        if(HLS_array[i]==null) HLS_array[i] = "";

                        languageArray[i] = programaDirecto.getString("language");
                        if(languageArray[i]==null) languageArray[i] = "";

                        // The "spa" language picks title_spa; every other value picks title_baq.
                        if (languageArray[i].equals("spa"))
                            titleArray[i] = programaDirecto.getString("title_spa");
                        else
                            titleArray[i] = programaDirecto.getString("title_baq");
                        if(titleArray[i]==null) titleArray[i] = "";
                    }

                }
            } catch (IOException|JSONException e) {
                // Only IOException and JSONException are caught; other runtime exceptions are not.
                error = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (String result){
            // Without the data the connection error screen is shown, which leads home.
            if (error) {
                // The error screen's texts are picked by the current language index and its
                // destination is set to "main".
                Intent intent = new Intent(mActivity, ErrorActivity.class);
                intent.putExtra("destino", "main");
                intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                intent.putExtra("titulo", "BroadcasterAndroidTV");
                intent.putExtra("razonError", "error");
                mActivity.startActivity(intent);
                return;
            }

            String tituloAMostrar = "";
            if (pantallaPrincipal== true){
                mensajeErrorDirecto_ES = MainFragment.mensajeErrorDirecto_ES;
                mensajeErrorDirecto_EU = MainFragment.mensajeErrorDirecto_EU;

            int i=0;
            // Keeps only the part after the first space. An entry like "<date> 20:30:00" becomes
            // "20:30:00". An entry without a space throws here.
            for(i=0; i<onairdate.length; i++){
               String[] separar = onairdate[i].split(" ");
                onairdate[i] = separar[1];
            }
            // The end time is one minute before now, as epoch seconds. At 21:15:40 it is 21:14:40,
            // and the lenient Calendar carries a minute of -1 back into the previous hour.
            Calendar auxCalendarMalagaNow = Calendar.getInstance();
            auxCalendarMalagaNow.set(Calendar.HOUR_OF_DAY, auxCalendarMalagaNow.get(Calendar.HOUR_OF_DAY));
            auxCalendarMalagaNow.set(Calendar.MINUTE, auxCalendarMalagaNow.get(Calendar.MINUTE) - 1);
            Date horaAntMalaga = auxCalendarMalagaNow.getTime();
            Calendar otra = Calendar.getInstance();
            // ultimoOnairdate must be H:M:S, or parseInt throws outside any catch.
            String [] separar = ultimoOnairdate.split(":");
            otra.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separar[0]));
            otra.set(Calendar.MINUTE, Integer.parseInt(separar[1]));
            otra.set(Calendar.SECOND, Integer.parseInt(separar[2]));
            endTime = String.valueOf( horaAntMalaga.getTime()/1000L);
            Log.i("INFO:",(numeroCapituloReproduccion-contador)+"");
            // The start time is today at the schedule time held at index
            // numeroCapituloReproduccion - contador. For "20:30:00" it is today's 20:30:00 as
            // epoch seconds.
            separar = onairdate[numeroCapituloReproduccion-contador].split(":");
            otra.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separar[0]));
            otra.set(Calendar.MINUTE, Integer.parseInt(separar[1]));
            otra.set(Calendar.SECOND, Integer.parseInt(separar[2]));
            Date horaOA = otra.getTime();
            startTime = String.valueOf( horaOA.getTime()/1000L);


                // Plays the base URL limited to the window from startTime to endTime, keeping the
                // current play state.
                setVideoPath(video_url_String+"?start="+startTime+"&end="+endTime);
            Log.i("URL_XML",video_url_String+"?start="+startTime+"&end="+endTime);
            updateMetadata();
                playPause(mCurrentPlaybackState == PlaybackState.STATE_PLAYING);

            }else {

                // For DVR episodes, calcularTiempoDVRTranscurrido decides between a live restart
                // and a closed window. Otherwise the stream URL gets the token and estadoUrlDvr
                // becomes -1.
                if (dvr) {
                    calcularTiempoDVRTranscurrido(mSelectedSV.getDuracionCapitulo(), mSelectedSV, null);

                } else {
                    MainFragment.estadoUrlDvr = -1;
                    videoURLPlay = video_url + "?hdnts=" + token;
                    mSelectedSV.setVideoUrl(videoURLPlay);
                }

                // id_capitulo comes from onPreExecute; a non-numeric value throws.
                mSelectedSV.setCapituloId(Integer.parseInt(id_capitulo));
                mSelectedSV.setDuracionCapitulo(leng);

                // Keeps only the text inside the first parentheses, so "Show (Episode 3)" becomes
                // "Episode 3".
                if (tit.contains(")") && tit.contains("(")) {
                    String[] splitPrimera = tit.split("[(]");
                    String[] splitSegunda = splitPrimera[1].split("[)]");
                    tituloAMostrar = splitSegunda[0];

                    tit = tituloAMostrar;
                }
                mSelectedSV.setTitle(tit);
                mSelectedSV.setCapituloName(tit);

                // Clears the three fragment flags before the player activity is relaunched.
                MainFragment.sv1 = false;
                VideoDetailsFragment.sv2 = false;
                VerticalGridFragment.sv3 = false;
                    Intent newActivity = new Intent(mActivity, RadioOverlayActivity.class);
                // With CLEAR_TOP, a RadioOverlayActivity already in the task receives the intent,
                // and the activities above it are closed.
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newActivity.putExtra("Movie", mSelectedSV);
                newActivity.putExtra("MovieList",mItemsMovie );
                newActivity.putExtra("MovieSerie", mSerieInfo);
                mActivity.startActivity(newActivity);


            }
        }
    }

    /**
     * Fills slots 0–5 with the current local year, 1-based month, day, hour, minute and second as
     * unpadded strings. The array needs at least six slots.
     */
    public  static void definirFechaActual(String[] fechaActual, Date d){
        Date g = Calendar.getInstance().getTime();
        Calendar gc = Calendar.getInstance();
        gc.setTime(g);
        String year = String.valueOf(gc.get(Calendar.YEAR));
        String month = String.valueOf(gc.get(Calendar.MONTH)+1);
        String day = String.valueOf(gc.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(gc.get(Calendar.HOUR_OF_DAY));
        String minutes = String.valueOf(gc.get(Calendar.MINUTE));
        String seconds = String.valueOf(gc.get(Calendar.SECOND));

        fechaActual[0] = year;
        fechaActual[1] = month;
        fechaActual[2] = day;
        fechaActual[3] = hour;
        fechaActual[4] = minutes;
        fechaActual[5] = seconds;
    }


    /**
     * broadcastDate must read "Y-M-D H:M:S". The end of the broadcast is its start plus
     * tiempoSumar ms. For example, a start of 20:30:00 is 73800 s, and 3600000 ms added gives
     * 77400 s, which is 21:30:00.
     */
    public void calcularTiempoDVRTranscurrido(Integer tiempoSumar,  Movie playMovie, Date fecha){
        String[] separar = broadcastDate.split(" ");
        String[] horaInicial = separar[1].split(":");
        String[] fechaDVR =separar[0].split("-");
        String[] fecha_Actual=new String[6];
        definirFechaActual(fecha_Actual, fecha);
        Integer segundos_Inicial = Integer.parseInt(horaInicial[0])*60*60+Integer.parseInt(horaInicial[1])*60+Integer.parseInt(horaInicial[2]);

        Integer segundos_Final = segundos_Inicial + tiempoSumar/1000;
        String hora_DVR = String.valueOf(Math.round(segundos_Final/3600));
        String minutos_DVR = String.valueOf(Math.round((segundos_Final%3600)/60));
        String segundos_DVR = String.valueOf(Math.round((segundos_Final%3600)%60));
        // Pads each part to two digits, so dates compare as yyyyMMdd and times as HHmmss integers.
        if(Integer.parseInt(hora_DVR)<10)  hora_DVR = "0"+hora_DVR;
        if(Integer.parseInt(minutos_DVR)<10) minutos_DVR = "0"+minutos_DVR;
        if(Integer.parseInt(segundos_DVR)<10) segundos_DVR = "0"+segundos_DVR;
        for(int i=0; i<6;i++){
            if(Integer.parseInt(fecha_Actual[i])<10)
                fecha_Actual[i] = "0"+fecha_Actual[i];
        }
        for(int i=1; i<3;i++){
            if(fechaDVR[i].length()<2)
                fechaDVR[i] = "0"+fechaDVR[i];
        }

        String fecha_DVRbyInt = "";
        String fecha_ActualbyInt = "";
        String hora_DVRbyInt = "";
        String hora_ActualbyInt = "";

        fecha_DVRbyInt = fechaDVR[0]+fechaDVR[1]+fechaDVR[2];
        fecha_ActualbyInt = fecha_Actual[0]+fecha_Actual[1]+fecha_Actual[2];
        hora_DVRbyInt = hora_DVR+minutos_DVR+segundos_DVR;
        hora_ActualbyInt = fecha_Actual[3]+fecha_Actual[4]+fecha_Actual[5];


        // Counts as still airing when the broadcast date is after today, or when it is today and
        // its end time is after now.
        if((Integer.parseInt(fecha_DVRbyInt)>=Integer.parseInt(fecha_ActualbyInt))&&((Integer.parseInt(fecha_DVRbyInt)!=Integer.parseInt(fecha_ActualbyInt))||((Integer.parseInt(hora_DVRbyInt))>Integer.parseInt(hora_ActualbyInt)))){
            Integer segundos_Actual = Integer.parseInt(fecha_Actual[3]) * 60 * 60 + Integer.parseInt(fecha_Actual[4]) * 60 + Integer.parseInt(fecha_Actual[5]);
            // Offset in seconds from the broadcast start to 30 s before now. At 21:00:00 (75600)
            // with a start of 73800, the offset is 75600 - 73800 - 30 = 1770.
            Integer tiempoASumarARestart = segundos_Actual-segundos_Inicial-30;
            playMovie.setTiempoRestartHLS(tiempoASumarARestart);
            playMovie.setVideoUrl(video_url);
            MainFragment.estadoUrlDvr=0;
            enDirecto=true;
            contador = 0;
            permisoNext= 0;
            currentTime = 0;
            primeraVezPrev = true;
        }

        else{
            // For a finished broadcast, builds a start/end window in the Europe/Madrid time zone.
            // An end hour of 24 or more rolls into the next day, because Calendar is lenient.
            dvr=false;
            Calendar c = Calendar.getInstance();
            TimeZone t = TimeZone.getTimeZone("Europe/Madrid");
            c.setTimeZone(t);
            c.set(Integer.parseInt(fechaDVR[0]),Integer.parseInt(fechaDVR[1])-1,Integer.parseInt(fechaDVR[2]),Integer.parseInt(horaInicial[0]),Integer.parseInt(horaInicial[1]),Integer.parseInt(horaInicial[2]));
            long seconds = c.getTime().getTime()/1000;
            String start = String.valueOf(seconds);
            c.set(Integer.parseInt(fechaDVR[0]),Integer.parseInt(fechaDVR[1])-1,Integer.parseInt(fechaDVR[2]),Integer.parseInt(hora_DVR),Integer.parseInt(minutos_DVR),Integer.parseInt(segundos_DVR));
            seconds = c.getTime().getTime()/1000;
            String end = String.valueOf(seconds);
            playMovie.setVideoUrl(video_url+"?start="+start+"&end="+end);
            // Marks DVR as available and playback as not live, which enables seeking on the main
            // screen.
            MainFragment.estadoUrlDvr=1;
            enDirecto = false;

        }
    }
}
