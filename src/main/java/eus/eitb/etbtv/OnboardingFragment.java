/*
 * Plays an onboarding sequence of two videos and then opens MainActivity, while a background task
 * preloads catalogue data from a REST service into public static arrays. onCreate starts the
 * PrecargarDatos task, builds the playback rows and starts a one-second timer on the main looper.
 * Each tick adds the period to currentTimeTotal and compares it with the current video's duration.
 * At the end of the intro the timer switches OnboardingActivity to the channel video and restarts
 * itself; at the end of the channel video it starts MainActivity. The playback controls delegate
 * to OnboardingActivity and then resync currentTimeTotal from its reported position, so the timer
 * counts from where playback really is.
 */
package eus.eitb.etbtv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.app.PlaybackOverlayFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.MainActivity;
import eus.eitb.etbtv.ui.presenter.CardPresenter;
import eus.eitb.etbtv.ui.presenter.DescriptionPresenter;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leanback playback overlay for the onboarding screen. Every control handler casts getActivity()
 * to OnboardingActivity, so it must be hosted by that activity.
 */
public class OnboardingFragment extends PlaybackOverlayFragment
{
    private static final String TAG = OnboardingFragment.class.getSimpleName();

    /**
     * Holds every row shown by the overlay; setUpRows creates it with a presenter selector and
     * hands it to setAdapter.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private PlaybackControlsRow mPlaybackControlsRow;
    /**
     * Read from the "Movie" intent extra in onCreate; it stays null when the extra is absent.
     */
    private Movie mSelectedMovie;
    /**
     * Compared in onCreate to choose between the intro and the channel video; it starts at 0.
     */
    Integer count = 0;

    /**
     * Scratch JSON holders that doInBackground reuses and overwrites stage after stage.
     */
    JSONArray json;
    JSONArray json2;
    JSONObject objetoCantidad;
    JSONObject objetoCantidad2;

    String url;
    /**
     * Prefix for relative image URLs, overwritten by every response that carries vod_url; its last
     * value is also the task's result.
     */
    public static String vodUrl;

    /**
     * Estimated playback position in the same units as the tick period and Utils.getDuration; the
     * timer advances it and the control handlers reset it from the activity's position.
     */
    int currentTimeTotal = 0;

    /**
     * Per-classification counts, filled in the second pass of doInBackground and used to size and
     * walk the flattened group arrays.
     */
    public static Integer[] arrayCantidades;
    /**
     * Flattened group arrays of length cantidadTotal, indexed by a running position across all
     * classifications.
     */
    public static Integer[] arrayIds;
    public static String[] arrayImagenes;
    public static String[] arrayNombres;
    public static String[] arrayDescripciones;
    /**
     * Classification codes, indexed like the ES and EU name arrays below and sized by
     * cantidadClasificacion.
     */
    public static String[] arrayClasificaciones;
    public static String[] arrayNombreClasificacionesES;
    public static String[] arrayNombreClasificacionesEU;
    public static String[] arrayIdioma;

    /**
     * Featured groups from the DESTACADOS_ANDROID_ES tag, all four arrays sized by
     * cantidadDestacadosES.
     */
    public static String[] imagenDestacadosES;
    public static String[] descripcionDestacadosES;
    public static String[] nombreDestacadosES;
    public static Integer[] arrayIdDestacadosES;
    public static Integer cantidadDestacadosES;

    /**
     * Featured groups from the DESTACADOS_ANDROID_EU tag, sized by cantidadDestacadosEU.
     */
    public static String[] imagenDestacadosEU;
    public static String[] descripcionDestacadosEU;
    public static String[] nombreDestacadosEU;
    public static Integer[] arrayIdDestacadosEU;
    public static Integer cantidadDestacadosEU;

    /**
     * Groups read from urlKutunak, sized by cantidadKutunak.
     */
    public static String[] imagenKutunak;
    public static String[] descripcionKutunak;
    public static String[] nombreKutunak;
    public static Integer[] arrayIdKutunak;
    public static Integer cantidadKutunak;

    public static Integer cantidadClasificacion;
    /**
     * Sum of arrayCantidades; doInBackground resets it to 0 before adding the counts up.
     */
    public static Integer cantidadTotal=0;

    /**
     * Set to true on every onCreate.
     */
    public static boolean acceso;
    static boolean estadoVideoFragment;

    /**
     * Read directly by doInBackground to get the classification list and its count.
     */
    String urlTipoClasif = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/WebClasif/MULTIWEBTV/8/1/0";
    String urlKutunak = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/MULTIWEBTV/10/";
    /**
     * Passed to the task as url[0]; each classification code is appended to it.
     */
    String urlClasificacion = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/Clasification/MULTIWEBTV/8/";
    String urlTag = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/ByTag/MULTIWEBTV/8/";
    String urlInformacion = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Playlist/MULTIWEBTV/";

    /**
     * Control-row actions whose ids the click listener compares against.
     */
    private ArrayObjectAdapter mPrimaryActionsAdapter;
    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PicassoPlaybackControlsRowTarget mPlaybackControlsRowTarget;

    /**
     * Duration of the video currently playing; the timer computes its own totalTime on each tick.
     */
    int duracionVideo = 0;
    private static final boolean SHOW_IMAGE = true;
    private static final int CARD_WIDTH = 200;
    private static final int CARD_HEIGHT = 240;
    /**
     * Tick period in milliseconds for postDelayed, returned by getUpdatePeriod.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    private static final int UPDATE_PERIOD = 16;
    private static final int SIMULATED_BUFFERED_TIME = 10000;

    /**
     * A PlaybackState constant. It starts at 0, which is not STATE_PLAYING, so the first
     * playbackStateChanged switches to playing.
     */
    private int mCurrentPlaybackState;
    private int mCurrentItem;

    /**
     * The channel video, played second; url is set to it once the intro ends.
     */
    private String urlEITB = "http://images.broadcaster.example/multimedia/androidtv/CHANNEL.mp4";
    /**
     * The intro video, played first; the url field holds whichever of the two is current.
     */
    private String urlCube = "http://images.broadcaster.example/multimedia/androidtv/CUBE.mp4";

    private Handler mHandler;
    /**
     * Non-null exactly while a tick is scheduled; startProgressAutomation and
     * stopProgressAutomation keep this rule.
     */
    private Runnable mRunnable;

    /**
     * Cards for the "Other Movies" row built by addOtherRows.
     */
    private ArrayList<Movie> mItems = new ArrayList<Movie>();

    /**
     * Static so the static PicassoPlaybackControlsRowTarget can reach resources; onCreate sets it
     * to the application context.
     */
    private static Context sContext;


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // count is 0 here, so the first branch takes the intro duration and sets url, which the
        // timer uses to tell the two videos apart.
        acceso = true;
        if(count==0) {
            duracionVideo = (int) eus.eitb.etbtv.common.Utils.getDuration(urlCube);
            url=urlCube;
        }else {
            duracionVideo = (int) eus.eitb.etbtv.common.Utils.getDuration(urlEITB);
        }

        //Llama a acyncTask para conectar de forma concurrente
        new PrecargarDatos().execute(urlClasificacion, urlInformacion);

        Intent intent = getActivity().getIntent();
        // The cast requires the extra to be a Movie; getSerializableExtra yields null when the key
        // is missing.
        mSelectedMovie = (Movie) intent.getSerializableExtra("Movie");

        // The application context outlives this fragment, so the image loader and the target can
        // use it after the activity is gone.
        sContext = getActivity().getApplicationContext();

        // The main looper runs the timer on the UI thread, where starting an activity and calling
        // the activity's player is allowed.
        mHandler = new Handler(Looper.getMainLooper());
        setBackgroundType(PlaybackOverlayFragment.BG_LIGHT);

        setFadingEnabled(true);

        mCurrentItem = 1;
        Log.d(TAG, "mSelectedMovie.getId()-1 is....--> " + mCurrentItem);

        // The rows are built before the timer starts; the first tick fires one period later with
        // currentTimeTotal at 0.
        setUpRows();
        startProgressAutomation();
    }

    @Override
    public void onDestroy()
    {
        // The screen is gone: its videos no longer play, so the timer must not open MainActivity.
        stopProgressAutomation();
        super.onDestroy();
    }
    /**
     * Maps PlaybackControlsRow to a presenter with a DescriptionPresenter and ListRow to a
     * ListRowPresenter, so a single adapter can hold both kinds of row.
     */
    private void setUpRows()
    {

        ClassPresenterSelector ps = new ClassPresenterSelector();
        PlaybackControlsRowPresenter playbackControlsRowPresenter;

        playbackControlsRowPresenter = new PlaybackControlsRowPresenter(new DescriptionPresenter());

        ps.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(ps);

        addPlaybackControlsRow();

        playbackControlsRowPresenter.setOnActionClickedListener(new OnActionClickedListener()
        {
            @Override
            public void onActionClicked(Action action)
            {
                if (action.getId() == mPlayPauseAction.getId())
                {
                    // A PLAY index means the button currently offers play, so true asks the
                    // activity to start playback.
                    togglePlayback(mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY);
                }
                else if (action.getId() == mFastForwardAction.getId())
                {
                    fastForward();
                }
                else if (action.getId() == mRewindAction.getId())
                {
                    rewind();
                }


                // Multi-state actions are redrawn, and the toggle-like kinds then step to their
                // next state.
                if (action instanceof PlaybackControlsRow.MultiAction)
                {
                    notifyChanged(action);

                    if (action instanceof PlaybackControlsRow.ThumbsUpAction ||
                            action instanceof PlaybackControlsRow.ThumbsDownAction ||
                            action instanceof PlaybackControlsRow.RepeatAction ||
                            action instanceof PlaybackControlsRow.ShuffleAction  ||
                            action instanceof PlaybackControlsRow.HighQualityAction ||
                            action instanceof PlaybackControlsRow.ClosedCaptioningAction)
                    {
                        ((PlaybackControlsRow.MultiAction) action).nextIndex();
                    }
                }
            }
        });

        setAdapter(mRowsAdapter);
    }

    /**
     * The activity seeks first, and the position read afterwards makes the timer's end check count
     * from the new spot.
     */
    private void fastForward()
    {
        ((OnboardingActivity) getActivity()).fastForward();
        currentTimeTotal = ((OnboardingActivity) getActivity()).getPosition();
    }

    private void rewind()
    {
        ((OnboardingActivity) getActivity()).rewind();
        currentTimeTotal = ((OnboardingActivity) getActivity()).getPosition();
    }

    /**
     * A click forces PAUSED, so the following playbackStateChanged always switches to playing;
     * without a click it toggles from the current state.
     */
    private void next(boolean click)
    {
        if (click)
        {
            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
        }
        playbackStateChanged();
        updatePlaybackRow(mCurrentItem);
    }

    private void prev(boolean click)
    {
        if (click)
        {
            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
        }
        playbackStateChanged();
        updatePlaybackRow(mCurrentItem);
    }


    /**
     * Rebinds only the one changed item, and only when the action belongs to the primary actions
     * adapter; otherwise it does nothing.
     */
    private void notifyChanged(Action action)
    {
        ArrayObjectAdapter adapter = mPrimaryActionsAdapter;
        if (adapter.indexOf(action) >= 0)
        {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
            return;
        }
    }


    /**
     * Toggles between states. Any state other than PLAYING becomes PLAYING: the timer starts and
     * the button shows pause. PLAYING becomes PAUSED: the timer stops and the button shows play.
     */
    public void playbackStateChanged()
    {
        if (mCurrentPlaybackState != PlaybackState.STATE_PLAYING)
        {
            mCurrentPlaybackState = PlaybackState.STATE_PLAYING;
            startProgressAutomation();
            setFadingEnabled(true);
            mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PAUSE));
            notifyChanged(mPlayPauseAction);
        }
        else if (mCurrentPlaybackState != PlaybackState.STATE_PAUSED)
        {
            mCurrentPlaybackState = PlaybackState.STATE_PAUSED;
            stopProgressAutomation();
            mPlayPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PLAY);
            mPlayPauseAction.setIcon(mPlayPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY));
            notifyChanged(mPlayPauseAction);
        }

        // Resyncs the estimate with the real player position after each toggle.
        currentTimeTotal = ((OnboardingActivity) getActivity()).getPosition();
    }

    /**
     * Tells the activity first, so the position read by playbackStateChanged reflects the new
     * state.
     */
    private void togglePlayback(boolean playPause)
    {
        ((OnboardingActivity) getActivity()).playPause(playPause);
        playbackStateChanged();
    }



    // Plays the intro video, then the channel video, then opens the main screen
    private void startProgressAutomation()
    {
        // Prevents a second runnable from being scheduled while one is pending;
        // stopProgressAutomation clears it so a later start can build a new one.
        if (mRunnable == null)
        {
            mRunnable = new Runnable() {
                @Override
                public void run() {

                    int updatePeriod = getUpdatePeriod();

                    // Example: with the 1000 ms period, a video of duration 5000 is reached on the
                    // fifth tick, when currentTimeTotal hits 5000.
                    currentTimeTotal = currentTimeTotal + updatePeriod;
                    int totalTime;

                    // url is only ever assigned from urlCube or urlEITB, so this reference test
                    // tells which video is current.
                    if(url==urlCube){
                        totalTime = (int)eus.eitb.etbtv.common.Utils.getDuration(urlCube);
                    } else {
                        totalTime = (int)eus.eitb.etbtv.common.Utils.getDuration(urlEITB);
                    }


                    // A duration of 0 or less never ends the video; the tick just keeps reposting
                    // itself.
                    if (totalTime > 0 && totalTime <= (currentTimeTotal))  {

                        if(url==urlCube) {

                            // Stopping clears mRunnable, so the startProgressAutomation call below
                            // builds a fresh runnable. Without the stop, the guard would skip the
                            // restart, and this run, which does not repost, would end the timer.
                            url = urlEITB;
                            currentTimeTotal = 0;
                            stopProgressAutomation();
                            ((OnboardingActivity) getActivity()).setVideoPath(urlEITB);
                            ((OnboardingActivity) getActivity()).setPlaybackState(OnboardingActivity.LeanbackPlaybackState.PAUSED);
                            ((OnboardingActivity) getActivity()).playPause(true);

                            duracionVideo = (int)eus.eitb.etbtv.common.Utils.getDuration(urlEITB);

                            startProgressAutomation();

                        } else {

                            // The channel video is over: the timer stops and MainActivity opens;
                            // this activity is not finished here.
                            stopProgressAutomation();
                            Log.d(TAG,"despues de stopPRogresAutomation viene el next");
                            Intent intent = new Intent(getActivity(),MainActivity.class);
                            startActivity(intent);
                        }

                    } else {

                        // The runnable reposts itself only while the video has not ended.
                        mHandler.postDelayed(this, updatePeriod);
                    }
                }
            };
            mHandler.postDelayed(mRunnable, getUpdatePeriod());

        }
    }

    /**
     * Does nothing when no tick is scheduled, so it can be called repeatedly, as by onDestroy
     * after a pause.
     */
    private void stopProgressAutomation()
    {
        if (mHandler != null && mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Calls updatePlaybackRow with mCurrentItem.
     */
    private void addPlaybackControlsRow()
    {
        updatePlaybackRow(mCurrentItem);

    }


    /**
     * Appends one "Other Movies" row holding a card for each item in mItems, after the rows
     * already added.
     */
    private void addOtherRows()
    {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());

        for (Movie movie : mItems)
        {
            listRowAdapter.add(movie);
        }

        HeaderItem header = new HeaderItem(0, "Other Movies");
        mRowsAdapter.add(new ListRow(header, listRowAdapter));
    }

    /**
     * Reads the duration of a fixed media file and logs it; the row itself is left unchanged.
     */
    private void updatePlaybackRow(int index)
    {
        Log.d(TAG,"updatePlaybackRow");
        int totalTime = (int) eus.eitb.etbtv.common.Utils.getDuration("http://vod.broadcaster.example/vod/geozone0/2018/01/08/0010901059/0010901059_768x432_1228800.mp4");

        Log.i(TAG, "duration = " + totalTime);
    }

    /**
     * Loads the image and resizes it to the card size, converted from dp to pixels, before handing
     * it to the row target.
     */
    protected void updateVideoImage(URI uri)
    {
        Picasso.with(sContext)
                .load(uri.toString())
                .resize(eus.eitb.etbtv.common.Utils.convertDpToPixel(sContext, CARD_WIDTH),
                        eus.eitb.etbtv.common.Utils.convertDpToPixel(sContext, CARD_HEIGHT))
                .into(mPlaybackControlsRowTarget);
    }

    /**
     * Writes the loaded bitmap, or the placeholder when loading fails, into the controls row as
     * its image.
     */
    public static class PicassoPlaybackControlsRowTarget implements Target
    {
        PlaybackControlsRow mPlaybackControlsRow;

        public PicassoPlaybackControlsRowTarget(PlaybackControlsRow playbackControlsRow)
        {
            mPlaybackControlsRow = playbackControlsRow;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // Uses the static application context because this nested class has no reference to
            // the fragment.
            Drawable bitmapDrawable = new BitmapDrawable(sContext.getResources(), bitmap);
            mPlaybackControlsRow.setImageDrawable(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Drawable placeHolderDrawable)
        {
            mPlaybackControlsRow.setImageDrawable(placeHolderDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }
    }

    /**
     * Every tick uses this period both for the postDelayed delay and for advancing
     * currentTimeTotal, so the two stay in step.
     */
    private int getUpdatePeriod()
    {
        return DEFAULT_UPDATE_PERIOD;
    }


    //Definicion inicial del asynctask para recoger información sobre clasificaciones, en JSON y procesamos sus datos
    public class PrecargarDatos extends AsyncTask<String, String, String> {


        /**
         * Runs on a worker thread and fills the static arrays in stages: classifications, their
         * counts, the flattened groups, featured ES, featured EU, then the urlKutunak groups. Only
         * url[0] is read.
         */
        @Override
        protected String doInBackground(String... url) {

            try {

                objetoCantidad = JsonParser.readJsonFromUrl(urlTipoClasif);
                // num sizes the four classification arrays; if it exceeds the web_clasif length,
                // getJSONObject throws and the remaining stages are skipped.
                cantidadClasificacion = objetoCantidad.getInt("num");

                json = objetoCantidad.getJSONArray("web_clasif");
                arrayClasificaciones = new String[cantidadClasificacion];
                arrayNombreClasificacionesES = new String[cantidadClasificacion];
                arrayNombreClasificacionesEU = new String[cantidadClasificacion];
                arrayIdioma = new String[cantidadClasificacion];

                for (int i=0;i< cantidadClasificacion;i++) {

                    JSONObject itemArray = json.getJSONObject(i);
                    arrayClasificaciones[i] = itemArray.getString("CLASIFICACION");
                    arrayNombreClasificacionesEU[i] = itemArray.getString("CLASIFICACION_EU");
                    arrayNombreClasificacionesES[i] = itemArray.getString("CLASIFICACION_ES");

                }

                // A first pass fetches each classification only to add up the counts, so the
                // flattened arrays can be sized before they are filled.
                arrayCantidades = new Integer[cantidadClasificacion];
                cantidadTotal = 0;
                for (int i=0;i< cantidadClasificacion;i++) {
                    objetoCantidad = JsonParser.readJsonFromUrl(url[0] + arrayClasificaciones[i]);
                    arrayCantidades[i] = objetoCantidad.getInt("num");
                    // Only the last classification's vod_url survives the loop. Each group image
                    // below takes its own classification's vod_url, read again there.
                    vodUrl = objetoCantidad.getString("vod_url") ;
                    cantidadTotal = cantidadTotal + arrayCantidades[i];
                }

                arrayImagenes = new String[cantidadTotal];
                arrayNombres = new String[cantidadTotal];
                arrayDescripciones = new String[cantidadTotal];
                arrayIds = new Integer[cantidadTotal];
                // posicion is a running index across all classifications. For example, counts of 3
                // and 2 fill positions 0 to 2 and then 3 to 4, so the arrays need exactly
                // cantidadTotal slots.
                int posicion = 0;

                for (int i=0;i< cantidadClasificacion;i++) {

                    // Each classification is fetched again to read its web_group list and its own
                    // vod_url for the image prefix.
                    objetoCantidad = JsonParser.readJsonFromUrl(url[0] + arrayClasificaciones[i]);
                    vodUrl = objetoCantidad.getString("vod_url") ;
                    json = objetoCantidad.getJSONArray("web_group");

                    // The loop walks the count from the first pass, so web_group must hold at
                    // least that many entries.
                    for (int j = 0; j< arrayCantidades[i];j++) {

                        JSONObject itemArray = json.getJSONObject(j);
                        arrayIds[posicion] = itemArray.getInt("ID_WEB_GROUP");
                        arrayNombres[posicion] = itemArray.getString("NOMBRE_GROUP");
                        arrayDescripciones[posicion] = itemArray.getString("SHORT_DESC");

                        json2 = itemArray.getJSONArray("images");

                        // A group with no images falls back to the still of its first media item,
                        // which needs at least one web_media entry. Otherwise the second image
                        // (index 1) is used, or the only one when there is just one.
                        if (json2.length() == 0) {
                            // The fallback request appends the group id to the group service path
                            // and takes STILL_URL from the first web_media entry.
                            objetoCantidad2 = JsonParser.readJsonFromUrl(
                                    "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group/MULTIWEBTV/8/" + arrayIds[posicion]);
                            JSONArray json3 = objetoCantidad2.getJSONArray("web_media");
                            JSONObject itemArray2  = json3.getJSONObject(0);
                            arrayImagenes[posicion] = itemArray2.getString("STILL_URL");
                        } else {
                            // Example: three images give index 1, and one image gives index 0. The
                            // relative URL is then prefixed with this classification's vod_url.
                            String imagenUrl = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                            arrayImagenes[posicion] = vodUrl + imagenUrl;
                        }
                        // Advances the running index shared by all classifications.
                        posicion = posicion+1;
                    }
                }

                //DESTACADOS

                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + "DESTACADOS_ANDROID_ES");
                // The featured count sizes its arrays, and this response's vod_url prefixes their
                // images.
                cantidadDestacadosES = objetoCantidad.getInt("num");
                vodUrl = objetoCantidad.getString("vod_url") ;
                json = objetoCantidad.getJSONArray("web_group");

                imagenDestacadosES = new String[cantidadDestacadosES];
                nombreDestacadosES = new String[cantidadDestacadosES];
                descripcionDestacadosES = new String[cantidadDestacadosES];
                arrayIdDestacadosES = new Integer[cantidadDestacadosES];

                for (int i=0;i< cantidadDestacadosES;i++) {

                    JSONObject itemArray = json.getJSONObject(i);

                    arrayIdDestacadosES[i] = itemArray.getInt("ID_WEB_GROUP");
                    nombreDestacadosES[i] = itemArray.getString("NOMBRE_GROUP");
                    descripcionDestacadosES[i] = itemArray.getString("SHORT_DESC");

                    json2 = itemArray.getJSONArray("images");

                    // Same image rule as for the classification groups: no images means the first
                    // media still, otherwise the second (or only) image with the vod_url prefix.
                    if (json2.length() == 0) {

                        objetoCantidad2 = JsonParser.readJsonFromUrl(
                                "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group/MULTIWEBTV/8/" + arrayIdDestacadosES[i]);
                        JSONArray json3 = objetoCantidad2.getJSONArray("web_media");
                        JSONObject itemArray2  = json3.getJSONObject(0);

                        imagenDestacadosES[i] = itemArray2.getString("STILL_URL");

                    } else {

                        String imagenUrl = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                        imagenDestacadosES[i] = vodUrl + imagenUrl;
                    }
                }

                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + "DESTACADOS_ANDROID_EU");
                // Same layout as the ES block, using the EU tag, its own count and its own
                // vod_url.
                cantidadDestacadosEU = objetoCantidad.getInt("num");
                vodUrl = objetoCantidad.getString("vod_url") ;
                json = objetoCantidad.getJSONArray("web_group");

                imagenDestacadosEU = new String[cantidadDestacadosEU];
                nombreDestacadosEU = new String[cantidadDestacadosEU];
                descripcionDestacadosEU = new String[cantidadDestacadosEU];
                arrayIdDestacadosEU = new Integer[cantidadDestacadosEU];

                for (int i=0;i< cantidadDestacadosEU;i++) {

                    JSONObject itemArray = json.getJSONObject(i);

                    arrayIdDestacadosEU[i] = itemArray.getInt("ID_WEB_GROUP");
                    nombreDestacadosEU[i] = itemArray.getString("NOMBRE_GROUP");
                    descripcionDestacadosEU[i] = itemArray.getString("SHORT_DESC");

                    json2 = itemArray.getJSONArray("images");

                    // Same image rule as above: the first media still when there are no images,
                    // otherwise the second (or only) image with the vod_url prefix.
                    if (json2.length() == 0) {

                        objetoCantidad2 = JsonParser.readJsonFromUrl(
                                "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group/MULTIWEBTV/8/" + arrayIdDestacadosEU[i]);
                        JSONArray json3 = objetoCantidad2.getJSONArray("web_media");
                        JSONObject itemArray2  = json3.getJSONObject(0);

                        imagenDestacadosEU[i] = itemArray2.getString("STILL_URL");

                    } else {

                        String imagenUrl = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                        imagenDestacadosEU[i] = vodUrl + imagenUrl;
                    }

                }

                objetoCantidad = JsonParser.readJsonFromUrl(urlKutunak);
                // Same layout again, from urlKutunak, with its own count and prefix.
                cantidadKutunak = objetoCantidad.getInt("num");
                vodUrl = objetoCantidad.getString("vod_url") ;
                json = objetoCantidad.getJSONArray("web_group");

                imagenKutunak = new String[cantidadKutunak];
                nombreKutunak = new String[cantidadKutunak];
                descripcionKutunak = new String[cantidadKutunak];
                arrayIdKutunak = new Integer[cantidadKutunak];

                for (int i=0;i< cantidadKutunak;i++) {

                    JSONObject itemArray = json.getJSONObject(i);

                    arrayIdKutunak[i] = itemArray.getInt("ID_WEB_GROUP");
                    nombreKutunak[i] = itemArray.getString("NOMBRE_GROUP");
                    descripcionKutunak[i] = itemArray.getString("SHORT_DESC");

                    json2 = itemArray.getJSONArray("images");

                    // Same image rule, using arrayIdKutunak for the fallback group request.
                    if (json2.length() == 0) {

                        objetoCantidad2 = JsonParser.readJsonFromUrl(
                                "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group/MULTIWEBTV/8/" + arrayIdKutunak[i]);
                        JSONArray json3 = objetoCantidad2.getJSONArray("web_media");
                        JSONObject itemArray2  = json3.getJSONObject(0);

                        imagenKutunak[i] = itemArray2.getString("STILL_URL");

                    } else {

                        String imagenUrl = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                        imagenKutunak[i] = vodUrl + imagenUrl;
                    }
                }

            } catch (IOException | JSONException e){
                // Any network or parse error ends the loading at that point; arrays from earlier
                // stages keep their new values, and later ones keep whatever they held before.
                e.printStackTrace();
            }
            // Returns the last vod_url read, from urlKutunak when every stage succeeds.
            return vodUrl;
        }
        /**
         * Left empty: nothing on the UI thread reacts when loading finishes.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }

}
