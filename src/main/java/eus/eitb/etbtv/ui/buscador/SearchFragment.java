/*
 * Drives a leanback search screen whose results come from three sources run as a chain: a filter
 * over the local item list, a remote suggestion search and a remote archive search, each adding
 * one row to the shared rows adapter. Typed text is debounced through a Handler, and the
 * volverABuscar flag holds new queries back until the archive step of the running chain finishes.
 * A card click branches on its tag: a suggestion is resolved to video ids and opened in a grid or
 * sent to the geo screen, an archive result fetches its video data and a token and starts
 * playback, and any other item opens the details screen. The tasks share mutable fields
 * (mMarcadores, mMovieSerie, arrayResultadosSugerencia, cantidadTotal, stringTituloPantallaError),
 * so each one relies on the step before it having written them. Network or JSON failures end on
 * ErrorActivity with the connection message, except in the suggestion-row step, which only logs
 * them.
 */
package eus.eitb.etbtv.ui.buscador;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.util.Log;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.common.Utils;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.DetailsActivity;
import eus.eitb.etbtv.ui.ErrorActivity;
import eus.eitb.etbtv.ui.MainFragment;
import eus.eitb.etbtv.ui.PlaybackOverlayActivity;
import eus.eitb.etbtv.ui.VerticalGridActivity;
import eus.eitb.etbtv.ui.presenter.CardPresenter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SearchResultProvider, so the leanback framework reads rows from mRowsAdapter and
 * forwards the query text to onQueryTextChange and onQueryTextSubmit.
 */
public class SearchFragment extends android.support.v17.leanback.app.SearchFragment
        implements android.support.v17.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Request code that ties the recognizer activity started in onCreate to the check in
     * onActivityResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    /**
     * Debounce window for typed text, and also the retry period while a search chain is still
     * running.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    /**
     * Holds one row per result source; it is cleared at the start of each loadRows and handed to
     * the framework by getResultsAdapter.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Query of the chain in progress, read by the suggestion and archive tasks; only mDelayedLoad
     * assigns it.
     */
    private String mQuery;
    /**
     * Latest text waiting for the debounce; it is overwritten on every change, so only the last
     * text gets searched.
     */
    private String mQueryPendiente;
    /**
     * Bound to the looper of the thread that constructs the fragment; mDelayedLoad is posted on
     * it.
     */
    private final Handler mHandler = new Handler();

    public static final String urlConfig = "http://media.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/";
    /**
     * Read from the activity's intent in onCreate, changed by the click listener and the player
     * task, and passed on in the intents to the playback, grid and details screens.
     */
    Marcadores mMarcadores;
    /**
     * Suggestion endpoint; the URL-encoded query is appended to it.
     */
    private final String urlIradokizuna = "https://search.example/bilatzailea/iradokizun/?q=";
    private final String urlForzada = "https://search.example/bilatzailea/bilatu/?env=";
    /**
     * Archive endpoint; AdquirirElementosDependeType appends env, type and the encoded query to
     * it.
     */
    private final String urlBusqueda = "https://search.example/bilatzailea/bilatu/?env=";
    /**
     * Per-video data endpoint; a video id is appended to it.
     */
    private final String urlVideo = "https://media.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    /**
     * Returns a JSON object whose token field is appended to the stream URL as hdnts.
     */
    private final String url_token = "https://media.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    /**
     * Last clicked card, set by the click listener before the player, suggestion and grid tasks
     * read it.
     */
    Movie mMovieSerie;
    ArrayList<Movie> mItems;
    /**
     * Rebuilt by AdquirirInformacionElementosDeSugerencia with one entry per suggested id, then
     * sent to the grid screen.
     */
    ArrayList<Movie> mItemsMovie;
    /**
     * Copied from MainFragment in onCreate and sent as the env parameter of the archive search.
     */
    public String env;
    /**
     * Video ids from the latest archive lookup: sugerida mode fills it with id_web_media values,
     * which AdquirirInformacionElementosDeSugerencia then reads in order.
     */
    public Integer[] arrayResultadosSugerencia;

    /**
     * Row headers indexed by indicadorIdioma; each array has two entries.
     */
    private final String[] literalBusquedaPrograma = {
            "Programen bilaketa", "Busqueda de programas"};
    private final String[] literarSugerenciasArchivo = {
            "Fitxategi iradokizuna", "Sugerencias de archivo"};
    private final String[] literalBusquedaArchivo = {
            "Fitxategi bilaketa", "Busqueda en archivo"};
    /**
     * Read once when the fragment is built, so the header language stays fixed for this instance,
     * while the error screens read MainFragment.indicadorIdioma at the moment they are shown.
     */
    Integer indicadorIdioma = MainFragment.indicadorIdioma;
    /**
     * Running count of results across the rows of one chain: the local filter sets it, then the
     * suggestion and archive steps add to it. A total of zero after all three steps gives the 'sin
     * resultado' header.
     */
    int cantidadTotal = 0;
    /**
     * True when no chain is running; loadRows clears it, and the archive step of the chain sets it
     * back.
     */
    Boolean volverABuscar = true;

    //Errores
    String token;
    /**
     * Texts for the error screen, indexed by MainFragment.indicadorIdioma, with three entries per
     * array.
     */
    String[] mensajeError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "FALLO DE LA CONEXION A INTERNET", "THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    String[] mensajeErrorContenido = {"EDUKI HAU EZ DAGO ESKURAGARRI", "ESTE CONTENIDO AUN NO ESTA DISPONIBLE", "THIS CONTENT IS NOT AVAILABLE YET"};
    String[] stringBotonesPantalla = {"Irten", "Salir", "Exit"};
    /**
     * Geo-screen texts that AdquirirElementosConfig fills from the config response.
     */
    String[] arrayMsgPantallaError;
    String[] arrayMsgBotonError;
    /**
     * Title of the geo screen, written just before AdquirirElementosConfig starts: either the
     * video title or the suggestion text.
     */
    String stringTituloPantallaError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setSearchResultProvider, so getResultsAdapter never hands out null.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        env = MainFragment.env;

        // Local list that loadRows filters; it starts empty here.
        mItems = new ArrayList<Movie>();

        // The launching intent is expected to carry a Marcadores extra, because the click listener
        // and the tasks dereference it.
        mMarcadores = (Marcadores) getActivity().getIntent().getSerializableExtra("Marcadores");

        setupEventListeners();
        setSearchResultProvider(this);

        // Without RECORD_AUDIO, voice input goes to the system recognizer activity, and its result
        // comes back through onActivityResult.
        if (!Utils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.v(TAG, "no permission RECORD_AUDIO");
            // SpeechRecognitionCallback is not required and if not provided recognition will be handled
            // using internal speech recognizer, in which case you must have RECORD_AUDIO permission
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    Log.v(TAG, "recognizeSpeech");
                    try {
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
    }

    /**
     * True once the current chain has added any row.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        // Only recognizer results are handled; setSearchQuery with submit set to true hands the
        // spoken text to the framework as a submitted query.
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK) {
            setSearchQuery(data, true);
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.d(TAG, "getResultsAdapter");

        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        // Each keystroke restarts the one-second wait. For example, typing 'ab' and then 'abc'
        // within a second searches only 'abc', because the second call removes the first pending
        // load.
        loadQueryWithDelay(newQuery, SEARCH_DELAY_MS);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        // Submitting skips the wait, but the load still goes through mDelayedLoad, so a running
        // chain still holds it back.
        loadQueryWithDelay(query, 0);
        return true;
    }

    private void loadQueryWithDelay(String query, long delay) {
        // Cancels any pending load first, so at most one mDelayedLoad is queued; an empty or 'nil'
        // query therefore only cancels the pending search.
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQueryPendiente = query;
            mHandler.postDelayed(mDelayedLoad, delay);
        }
    }

    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            // Copies the pending text only while the chain is idle, so mQuery never changes under
            // running tasks.
            if (volverABuscar) {
                mQuery = mQueryPendiente;
                loadRows();
            } else {
                // A search chain is still running on mQuery: the text waits until it ends.
                mHandler.postDelayed(this, SEARCH_DELAY_MS);
            }
        }
    };

    // Filters the local items first, then chains the remote suggestion and archive searches
    private void loadRows() {
        // Runs on the thread pool executor. Each later step starts from onPostExecute of the one
        // before, which keeps the rows in order: local, then suggestions, then archive.
        new AsyncTask<String, Void, Boolean>() {
            // Captured when the task is built, so later edits to mQuery don't change this filter.
            private final String query = mQuery;

            @Override
            protected void onPreExecute() {
                // Removes every row of the previous chain before a new row is added.
                mRowsAdapter.clear();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                List<Movie> items = new ArrayList<>();
                // Cleared here and set back to true only when the archive search adds its row, so
                // any delayed load that fires while a search chain is running waits for its end.
                volverABuscar = false;
                int encontrados = 0;
                for (Movie movie : mItems) {
                    // Case-insensitive substring match on the title or the description; for
                    // example, query 'Sea' matches the title 'The Seaside' once both are lowered.
                    // Locale.ENGLISH keeps the lowering independent of the device locale.
                    if (movie.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                            || movie.getDescription().toLowerCase(Locale.ENGLISH)
                            .contains(query.toLowerCase(Locale.ENGLISH))) {
                        items.add(movie);
                        encontrados++;
                    }
                }
                // Resets the running total to this chain's local matches, dropping the counts of
                // the previous chain.
                cantidadTotal = encontrados;

                // When nothing matches locally, no local row is added.
                if (encontrados > 0) {
                    HeaderItem header = new HeaderItem(
                            literalBusquedaPrograma[indicadorIdioma]);
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
                    listRowAdapter.addAll(0, items);
                    mRowsAdapter.add(new ListRow(header, listRowAdapter));
                }


                // The result isn't used; onPostExecute starts the next step whatever the value.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean found) {
                // Next step of the chain; it reads mQuery, which stays fixed while volverABuscar
                // is false.
                new AdquirirElementosBuscador().execute("", "");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

        private void setupEventListeners() {
            // Every card click is routed through ItemViewClickedListener.
            setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    // Loads the geo-restriction messages and shows the geo error screen
    public class AdquirirElementosConfig extends AsyncTask<String, String, Integer> {
        /**
         * Set when the config fetch or parse fails; onPostExecute then shows the connection error
         * screen instead of the geo screen.
         */
        Boolean error = false;

        protected void onPreExecute() {

        }

        protected Integer doInBackground(String... params) {
            try {
                // The config path is built from the Marcadores web destination, and the messages
                // sit under info_general.buscador.Android.
                String url2 = urlConfig + mMarcadores.getWebDestination() + "/";
                JSONObject json = JsonParser.readJsonFromUrl(url2);
                JSONObject info_general = json.getJSONObject("info_general");
                JSONObject info_buscador = info_general.getJSONObject("buscador");
                JSONObject json_info_android = info_buscador.getJSONObject("Android");
                JSONArray jsonArrayMsg = json_info_android.getJSONArray("msg_geo");
                // msg_geo and msg_boton_geo are copied into arrays that onPostExecute indexes with
                // MainFragment.indicadorIdioma.
                arrayMsgPantallaError = new String[jsonArrayMsg.length()];
                List<String> listdata = new ArrayList<String>();
                for (int i = 0; i < jsonArrayMsg.length(); i++) {
                    listdata.add(jsonArrayMsg.getString(i));
                    arrayMsgPantallaError[i] = listdata.get(i);
                }
                JSONArray jsonArrayBoton = json_info_android.getJSONArray("msg_boton_geo");
                arrayMsgBotonError = new String[jsonArrayBoton.length()];
                List<String> listdataBoton = new ArrayList<String>();
                for (int i = 0; i < jsonArrayBoton.length(); i++) {
                    listdataBoton.add(jsonArrayBoton.getString(i));
                    arrayMsgBotonError[i] = listdataBoton.get(i);
                }
            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
            // The return value isn't used; the outcome travels through error and the shared
            // arrays.
            return null;
        }

        protected void onPostExecute(Integer cantidad) {
            if (error) {
                Intent intent = new Intent(getActivity(), ErrorActivity.class);
                intent.putExtra("destino", "buscador");
                intent.putExtra("titulo", "Streambox");
                intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                intent.putExtra("mensaje2", "");
                intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                intent.putExtra("razonError", "error");
                startActivity(intent);
                return;
            }
            // The geo message is split at periods into two lines, and each line gets its period
            // back: 'A. B.' gives mensaje1 'A.' and mensaje2 ' B.'.
            String[] parts = arrayMsgPantallaError[MainFragment.indicadorIdioma].split("[.]");
            Intent intent = new Intent(getActivity(), ErrorActivity.class);
            intent.putExtra("destino", "buscador");
            // The title comes from stringTituloPantallaError, which the task that started this one
            // sets.
            intent.putExtra("titulo", stringTituloPantallaError);
            intent.putExtra("mensaje1", parts[0]+".");
            intent.putExtra("mensaje2", parts[1]+".");
            intent.putExtra("boton", arrayMsgBotonError[MainFragment.indicadorIdioma]);
            // Marked 'geo' here and 'error' on the failure path above.
            intent.putExtra("razonError", "geo");
            startActivity(intent);
        }
    }

    // Fetches the selected video's data and token, then opens the player
    public class AdquirirElementosParaPlayer extends AsyncTask<String, String, Integer> {
        /**
         * Single-element list sent as MovieList; it holds movieInfoVideo at index 0.
         */
        ArrayList<Movie> mMovieLista = new ArrayList<Movie>();
        Movie movieInfoVideo = new Movie();
        /**
         * Set when ID_GEO_TYPE is 2; together with MainFragment.permisoGeo, it sends the click to
         * the geo screen instead of playback.
         */
        Boolean isgeo = false;
        Boolean error = false;

        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
        }

        protected Integer doInBackground(String... params) {
            try {
                // Uses the capituloId of the clicked card, which for archive results is its
                // id_web_media.
                String url2 = urlVideo + mMovieSerie.getCapituloId();
                JSONObject json = JsonParser.readJsonFromUrl(url2);
                JSONArray jsonArray = json.getJSONArray("web_media");
                // Only the first entry of web_media is used.
                JSONObject json2 = jsonArray.getJSONObject(0);


                movieInfoVideo.setId(0);
                movieInfoVideo.setClasificacion(-4);
                movieInfoVideo.setSerieCardImageUrl(json2.getString("STILL_URL"));
                movieInfoVideo.setCardImageUrl(json2.getString("STILL_URL"));
                movieInfoVideo.setDuracionCapitulo(json2.getInt("LENGTH"));
                movieInfoVideo.setCapituloId(mMovieSerie.getCapituloId());

                String idioma = json2.getString("IDIOMA");
                // IDIOMA selects which NAME_ and CHAPTER_ fields fill the title, the program name
                // and the chapter, and the chapter is also stored in mMarcadores; any other value
                // falls back to the EU fields.
                switch (idioma) {
                    case "EU":
                        movieInfoVideo.setTitle(json2.getString("NAME_EU"));
                        movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EU"));
                        movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EU"));
                        mMarcadores.setChapter(json2.getString("CHAPTER_EU"));
                        break;
                    case "ES":
                        movieInfoVideo.setTitle(json2.getString("NAME_ES"));
                        movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_ES"));
                        movieInfoVideo.setCapituloName(json2.getString("CHAPTER_ES"));
                        mMarcadores.setChapter(json2.getString("CHAPTER_ES"));
                        break;
                    case "EN":
                        movieInfoVideo.setTitle(json2.getString("NAME_EN"));
                        movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EN"));
                        movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EN"));
                        mMarcadores.setChapter(json2.getString("CHAPTER_EN"));
                        break;
                    default:
                        movieInfoVideo.setTitle(json2.getString("NAME_EU"));
                        movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EU"));
                        movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EU"));
                        mMarcadores.setChapter(json2.getString("CHAPTER_EU"));
                }

                movieInfoVideo.setProgress(0);
                movieInfoVideo.setDescription("");
                movieInfoVideo.setSerieId(0);
                movieInfoVideo.setViewMode(0);
                movieInfoVideo.setPlaylistFav(false);
                movieInfoVideo.setFavorito(0);
                movieInfoVideo.setCaducidad(false);
                String hls=json2.getString("HLS_SURL");
                // Asset id, geo type, audio language and product code are stored in mMarcadores as
                // strings, together with fixed submode, format and mode values for this on-demand
                // stream.
                mMarcadores.setAssetId(String.valueOf(json2.getInt("ASSET_ID")));
                mMarcadores.setGeo(String.valueOf(json2.getInt("ID_GEO_TYPE")));
                if (json2.getInt("ID_GEO_TYPE") == 2) {
                    isgeo = true;
                }
                mMarcadores.setLang(String.valueOf(json2.getInt("AUDIO_LANG_ID")));
                mMarcadores.setProductCode(json2.getString("PRODUCT_CODE"));
                mMarcadores.setSubmode("nolive");
                mMarcadores.setFormat("hls");
                mMarcadores.setMode("vod");

                // Added before the token call, but if that call fails, error is set and the list
                // is never sent.
                mMovieLista.add(0, movieInfoVideo);
                // The token is fetched after the video data. The stream URL is HLS_SURL, then
                // '?hdnts=', then the token: H and T give H?hdnts=T.
                JSONObject json3 = JsonParser.readJsonFromUrl(url_token);
                token = json3.getString("token");
                String url_video = hls + "?hdnts=" + token;
                movieInfoVideo.setVideoUrl(url_video);

            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
            return 0;
        }

        protected void onPostExecute(Integer cantidad) {
            if (!error) {
                //Si geo es ID_GEO_TYPE=2 y hay que mirar indicador de geo, si no se salta directamente a metodo!
                if (isgeo && MainFragment.permisoGeo) {
                    // The geo screen is titled with the video title.
                    stringTituloPantallaError = movieInfoVideo.getTitle();
                    new AdquirirElementosConfig().execute("", "");
                } else {
                    // pantallaBack and vieneDeBusqueda record that playback started from the
                    // search screen.
                    movieInfoVideo.setPantallaBack("buscador");
                    movieInfoVideo.setDvr(false);
                    mMarcadores.setVieneDeBusqueda(true);
                    Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                    intent.putExtra("MovieList", mMovieLista);
                    intent.putExtra("Movie", movieInfoVideo);
                    intent.putExtra("MovieSerie", mMovieSerie);
                    intent.putExtra("Marcadores", mMarcadores);
                    intent.putExtra(getResources().getString(R.string.should_start), true);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), ErrorActivity.class);
                intent.putExtra("destino", "buscador");
                intent.putExtra("titulo", "Streambox");
                intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                intent.putExtra("mensaje2", "");
                intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                intent.putExtra("razonError", "error");
                startActivity(intent);
            }
        }
    }

    // Fetches the details of every suggested video and opens them in a grid
    public class AdquirirInformacionElementosDeSugerencia extends AsyncTask<String, String, Integer> {
        ArrayList<Movie> mMovie = new ArrayList<Movie>();
        Boolean error = false;

        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");

        }

        protected Integer doInBackground(String... params) {
            // A fresh list on each run, so the grid never shows the ids of an earlier suggestion.
            mItemsMovie = new ArrayList<Movie>();


            try {
                int i = 0;


                // One video request per id, in order, with card ids numbered from 1; three ids
                // give cards 1, 2 and 3.
                while (i < arrayResultadosSugerencia.length) {
                    String url2 = urlVideo + arrayResultadosSugerencia[i];
                    JSONObject json = JsonParser.readJsonFromUrl(url2);
                    JSONArray jsonArray = json.getJSONArray("web_media");
                    JSONObject json2 = jsonArray.getJSONObject(0);

                    Movie movieInfoVideo = new Movie();

                    movieInfoVideo.setId(i + 1);
                    movieInfoVideo.setClasificacion(-4);
                    movieInfoVideo.setSerieCardImageUrl(json2.getString("STILL_URL"));
                    movieInfoVideo.setCardImageUrl(json2.getString("STILL_URL"));
                    movieInfoVideo.setDuracionCapitulo(json2.getInt("LENGTH"));
                    movieInfoVideo.setCapituloId(arrayResultadosSugerencia[i]);

                    String idioma = json2.getString("IDIOMA");
                    switch (idioma) {
                        case "EU":
                            movieInfoVideo.setTitle(json2.getString("NAME_EU"));
                            movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EU"));
                            movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EU"));
                            break;
                        case "ES":
                            movieInfoVideo.setTitle(json2.getString("NAME_ES"));
                            movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_ES"));
                            movieInfoVideo.setCapituloName(json2.getString("CHAPTER_ES"));
                            break;
                        case "EN":
                            movieInfoVideo.setTitle(json2.getString("NAME_EN"));
                            movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EN"));
                            movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EN"));
                            break;
                        default:
                            movieInfoVideo.setTitle(json2.getString("NAME_EU"));
                            movieInfoVideo.setNombrePrograma(json2.getString("CHAPTER_EU"));
                            movieInfoVideo.setCapituloName(json2.getString("CHAPTER_EU"));
                    }

                    movieInfoVideo.setProgress(0);
                    movieInfoVideo.setDescription("");
                    movieInfoVideo.setSerieId(0);
                    movieInfoVideo.setViewMode(0);
                    movieInfoVideo.setPlaylistFav(false);
                    movieInfoVideo.setFavorito(0);
                    movieInfoVideo.setCaducidad(false);

                    // add(i, ...) appends, because i equals the list size at every step.
                    mItemsMovie.add(i, movieInfoVideo);

                    i++;
                }


            } catch (IOException e) {
                // A failure on any id stops the loop and drops the whole grid; onPostExecute shows
                // the connection error screen instead.
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
            return 0;
        }

        protected void onPostExecute(Integer cantidad) {
            if (!error) {
                // The grid gets the clicked suggestion card as MovieSerie and the resolved videos
                // as MovieLista.
                mMarcadores.setVieneDeBusqueda(true);
                Intent intent = new Intent(getActivity(), VerticalGridActivity.class);
                intent.putExtra("MovieSerie", mMovieSerie);
                intent.putExtra("Marcadores", mMarcadores);
                intent.putExtra("MovieLista", mItemsMovie);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ErrorActivity.class);
                intent.putExtra("destino", "buscador");
                intent.putExtra("titulo", "Streambox");
                intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                intent.putExtra("mensaje2", "");
                intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                intent.putExtra("razonError", "error");
                startActivity(intent);
            }
        }
    }

    // "forzada" adds an archive results row; "sugerida" resolves a clicked suggestion
    public class AdquirirElementosDependeType extends AsyncTask<String, String, Integer> {
        /**
         * Query sent to the archive: mQuery in forzada mode, the clicked suggestion text in
         * sugerida mode.
         */
        String nombreBusqueda;
        ArrayList<Movie> mMovie = new ArrayList<Movie>();
        /**
         * True on the forzada row path and false when resolving a clicked suggestion; it selects
         * the branch taken in onPostExecute.
         */
        Boolean enBusqueda = false;
        Boolean isgeo = false;
        Boolean error = false;

        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");

        }

        protected Integer doInBackground(String... params) {
            int cantidad = 0;
            nombreBusqueda = mQuery;
            enBusqueda=true;
            // params[0] is the type sent to the server and also picks the mode; params[1] carries
            // the suggestion title and is used only in sugerida mode.
            if (params[0] == "sugerida") {
                nombreBusqueda = params[1];
                enBusqueda=false;
            }

            try {
                // env and type are inserted as given; only the query is URL-encoded as UTF-8.
                String url = urlBusqueda + env + "&type=" + params[0] + "&q=" + URLEncoder.encode(String.valueOf(nombreBusqueda), "UTF-8");
                JSONObject json = JsonParser.readJsonFromUrl(url);

                JSONObject jsonTipoBusqueda = json.getJSONObject("datuak");
                // A count of zero skips the list entirely: no ids and no cards, and onPostExecute
                // takes its empty-result paths.
                cantidad = jsonTipoBusqueda.getInt("totalNumberOfElements");

                if (cantidad != 0) {
                    JSONArray jsonArray = jsonTipoBusqueda.getJSONArray("webMediaList");
                    // totalNumberOfElements can exceed the entries returned, so the array and the
                    // loop take at most the entries of webMediaList.
                    cantidad = Math.min(cantidad, jsonArray.length());
                    // Reallocated in both modes, but only sugerida mode fills it.
                    arrayResultadosSugerencia = new Integer[cantidad];
                    int i = 0;
                    while (i < cantidad) {
                        JSONObject json2 = jsonArray.getJSONObject(i);
                        if (params[0] == "sugerida") {
                            arrayResultadosSugerencia[i] = json2.getInt("id_web_media");
                            // Only the first result decides the geo restriction
                            if (i == 0) {
                                // Fetches the video data of the first id only, to read its
                                // ID_GEO_TYPE; the remaining ids are fetched later, if at all, by
                                // AdquirirInformacionElementosDeSugerencia.
                                String url2 = urlVideo + arrayResultadosSugerencia[i] + "/";
                                JSONObject json3 = JsonParser.readJsonFromUrl(url2);
                                JSONArray jsonArray2 = json3.getJSONArray("web_media");
                                JSONObject json4 = jsonArray2.getJSONObject(0);
                                if (json4.getInt("ID_GEO_TYPE") == 2) {
                                    isgeo = true;
                                }
                            }
                        } else {

                            // Forzada cards carry id_web_media as both serieId and capituloId and
                            // are tagged 'forzado', which the click listener sends to the player.
                            String title = json2.getString("name");
                            Movie movie = new Movie();
                            movie.setId(i + 1);
                            movie.setClasificacion(-4);
                            movie.setSerieCardImageUrl("aa");
                            movie.setCardImageUrl("aa");
                            movie.setTitle(title);
                            movie.setNombrePrograma(title);
                            movie.setProgress(0);
                            movie.setDescription("");
                            movie.setSerieId(json2.getInt("id_web_media"));
                            movie.setCapituloId(json2.getInt("id_web_media"));
                            movie.setViewMode(0);
                            movie.setPlaylistFav(false);
                            movie.setFavorito(0);
                            movie.setCaducidad(false);
                            movie.setIndicadorBuscador("forzado");

                            mMovie.add(i, movie);
                        }
                        i++;
                    }
                }

            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
            // Returns the clamped count; in forzada mode, onPostExecute adds it to cantidadTotal.
            // For example, 50 announced and 10 listed returns 10.
            return cantidad;
        }

        protected void onPostExecute(Integer cantidad) {
            if (!error) {
            if (enBusqueda) {
                // Picks the header: archive results get the archive header, and no archive results
                // get an empty header, which becomes 'sin resultado' when the whole chain found
                // nothing. With local 2, suggestions 0 and archive 0, the total is 2 and the
                // header is empty; with all three at zero it is 'sin resultado'. The row is added
                // even when it is empty.
                cantidadTotal = cantidadTotal + cantidad;
                HeaderItem headerforzada= new HeaderItem("");
                HeaderItem headerforzadaresultados;
            if (cantidad>0) { headerforzadaresultados= new HeaderItem(literalBusquedaArchivo[indicadorIdioma]); }
            else headerforzadaresultados=headerforzada;
            if (cantidadTotal == 0) {
                headerforzadaresultados = new HeaderItem("sin resultado");
            }
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
                listRowAdapter.addAll(0, mMovie);
                mRowsAdapter.add(new ListRow(headerforzadaresultados, listRowAdapter));
                // Ends the chain, so a waiting mDelayedLoad runs on its next retry.
                volverABuscar=true;
            } else {
                    //Si geo es ID_GEO_TYPE=2 y hay que mirar indicador de geo, si no se salta directamente a metodo!
                    if (isgeo && MainFragment.permisoGeo) {
                        // The geo screen is titled with the suggestion text.
                        stringTituloPantallaError = nombreBusqueda;
                        new AdquirirElementosConfig().execute("", "");
                    } else {
                        // With ids, their details are fetched for the grid; with none, the
                        // content-unavailable message is shown.
                        if (cantidad != 0) {
                            new AdquirirInformacionElementosDeSugerencia().execute("", "");
                        } else {
                            Intent intent = new Intent(getActivity(), ErrorActivity.class);
                            intent.putExtra("destino", "buscador");
                            intent.putExtra("titulo", "Streambox");
                            intent.putExtra("mensaje1", mensajeErrorContenido[MainFragment.indicadorIdioma]);
                            intent.putExtra("mensaje2", "");
                            intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                            intent.putExtra("razonError", "error");
                            startActivity(intent);
                        }
                    }
                    }
                } else {
                    // When the archive search or a suggestion lookup fails, the connection error
                    // screen is shown.
                    Intent intent = new Intent(getActivity(), ErrorActivity.class);
                    intent.putExtra("destino", "buscador");
                    intent.putExtra("titulo", "Streambox");
                    intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
                    intent.putExtra("mensaje2", "");
                    intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
                    intent.putExtra("razonError", "error");
                    startActivity(intent);
                    // Held-back queries are released even after a failed lookup, so typing can
                    // start a new chain.
                    volverABuscar=true;
                }
        }
    }

    // Loads the suggestion row, then starts the archive search
    public class AdquirirElementosBuscador extends AsyncTask<String, String, Integer> {
        /**
         * Suggestion cards, tagged 'sugerencia' so that a click resolves them through
         * AdquirirElementosDependeType.
         */
        ArrayList<Movie> mMovie = new ArrayList<Movie>();

        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");

        }

        protected Integer doInBackground(String... params) {
            int cantidad = 0;
            try {
                // Uses mQuery, which can't change until the archive step resets volverABuscar.
                String url = urlIradokizuna + URLEncoder.encode(String.valueOf(mQuery), "UTF-8");
                JSONObject json = JsonParser.readJsonFromUrl(url);

                JSONArray jsonArray = json.getJSONArray("datuak");

                // Each entry of datuak becomes one card, titled with its suggest text.
                cantidad = jsonArray.length();
                int i = 0;
                while (i < cantidad) {
                    JSONObject json2 = jsonArray.getJSONObject(i);

                    String title = json2.getString("suggest");
                    Movie movie = new Movie();
                    movie.setId(i + 1);
                    movie.setClasificacion(-4);
                    movie.setSerieCardImageUrl("aa");
                    movie.setCardImageUrl("aa");
                    movie.setTitle(title);
                    movie.setNombrePrograma(title);
                    movie.setProgress(0);
                    movie.setDescription("");
                    // serieId is 0, so clicking a suggestion sets the Marcadores web group to 0.
                    movie.setSerieId(0);
                    movie.setViewMode(0);
                    movie.setPlaylistFav(false);
                    movie.setFavorito(0);
                    movie.setCaducidad(false);
                    movie.setIndicadorBuscador("sugerencia");

                    mMovie.add(i, movie);

                    i++;
                }

            } catch (IOException e) {
                // Failures are only logged: cantidad keeps the last value it was given, and the
                // chain still moves on to the archive search.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cantidad;
        }

        protected void onPostExecute(Integer cantidad) {

            // Adds the suggestion count, so the archive step's header choice sees the total of all
            // rows so far.
            cantidadTotal = cantidadTotal + cantidad;
            if (cantidad > 0) {
                HeaderItem header = new HeaderItem(
                        literarSugerenciasArchivo[indicadorIdioma]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
                listRowAdapter.addAll(0, mMovie);
                mRowsAdapter.add(new ListRow(header, listRowAdapter));
            }
            // Always started, so the archive step restores volverABuscar even when no suggestion
            // arrived.
            new AdquirirElementosDependeType().execute("forzada", "");
        }
    }

    /**
     * Routes a clicked card by its indicadorBuscador tag.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Movie) {
                Movie movie = (Movie) item;

                // The web group and mMovieSerie are set before any branch, so the tasks started
                // below read this card.
                mMarcadores.setIdWebGroup(movie.getSerieId());
                mMovieSerie = movie;
                // 'sugerencia' cards resolve their title to videos, and 'forzado' cards go
                // straight to the player task.
                if (movie.getIndicadorBuscador()=="sugerencia") {
                    new AdquirirElementosDependeType().execute("sugerida", mMovieSerie.getTitle());
                } else if (movie.getIndicadorBuscador() =="forzado") {
                    new AdquirirElementosParaPlayer().execute("", "");
                } else {
                    Log.d(TAG, "Item: " + item.toString());

                    // Any other Movie, such as a local match, opens the details screen with the
                    // current Marcadores.
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("Movie", movie);
                    intent.putExtra("Marcadores", mMarcadores);
                    getActivity().startActivity(intent);
                }
            }
        }
    }
}
