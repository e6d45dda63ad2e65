/*
 * Shows one channel's programme grid for a day as Leanback rows and starts playback of a chosen
 * programme. onActivityCreated takes the Marcadores extra and the current Madrid time, and reads
 * the grid URL, channel and idJson from static fields. AdquirirInfoParrilla then downloads the
 * grid into parallel arrays indexed by entry position. Its onPostExecute finds the entry on air
 * when the grid is today's, and loadRows turns the arrays into cards whose id is that index. A
 * click sends a card through calcularDuracionContenido (DVR, possibly after fetching the next
 * day's grid) or AdquirirUrlVoD (VoD URL and token), and both end by opening
 * PlaybackOverlayActivity.
 */
package eus.eitb.etbtv.ui.parrilla;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.Log;
import android.widget.Toast;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.ErrorActivity;
import eus.eitb.etbtv.ui.MainFragment;
import eus.eitb.etbtv.ui.PlaybackOverlayActivity;
import eus.eitb.etbtv.ui.PlaybackOverlayFragment;
import eus.eitb.etbtv.ui.SpinnerFragment;
import eus.eitb.etbtv.ui.presenter.CardPresenterParrilla;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each click path writes shared fields (elementoClicked, movieItem, idGetVideo,
 * posicionElementoClicked) before it starts an AsyncTask that reads them in onPostExecute. A
 * second click before that task finishes therefore replaces what the task will use.
 */
public class MenuContenidoParrillaFragment extends BrowseFragment {
    private static final String TAG = MenuContenidoParrillaFragment.class.getSimpleName();

    private static final int GRID_ITEM_WIDTH = 300;
    private static final int GRID_ITEM_HEIGHT = 200;

    /**
     * Both lists are replaced with empty ones on every onActivityCreated; being static, the
     * replacement is what every reader of the class sees.
     */
    public static ArrayList<Movie> mItems;
    public static ArrayList<Movie> mItems2;

    /**
     * Built anew by each loadRows call and handed to setAdapter; it holds one ListRow per header.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * The card last clicked. calcularDuracionContenido and
     * AdquirirInfoDiaSiguienteParrilla.onPostExecute both read it and rewrite its duration and
     * video URL before sending it to the player.
     */
    Movie elementoClicked;
    /**
     * Card handed to the VoD path; AdquirirUrlVoD.onPostExecute sets its URL and duration, so it
     * must point at the clicked card before that task is started.
     */
    Movie movieItem = new Movie();
    /**
     * prioridadParrilla comes from the config's prioridad_parrilla key and is forced to "vod" for
     * channels 7 and 8. onairdate is the next day's start, read by
     * AdquirirInfoDiaSiguienteParrilla. token and hlsUrlVoD are written by the VoD tasks in the
     * background and read in their onPostExecute.
     */
    String prioridadParrilla, stringDirecto, mensajeSinPermiso, msgError, onairdate, token, hlsUrlVoD;
    /**
     * Both arrays are indexed by MainFragment.indicadorIdioma, so that index has to be 0, 1 or 2.
     */
    String[] mensajeError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "FALLO DE LA CONEXION A INTERNET", "THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    String[] stringBotonesPantalla = {"Irten", "Salir", "Exit"};
    /**
     * Video metadata requests are urlVideo followed by an id and a slash; the same base serves the
     * availability check for other channels and both VoD tasks.
     */
    String urlVideo="https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Video/MULTIWEBTV/";
    String url_token = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    /**
     * Base for the next-day file, which AdquirirInfoDiaSiguienteParrilla builds as url_parrilla +
     * "last" + (idJson - 1) + ".json".
     */
    String url_parrilla;
    Boolean enDirecto;
    /**
     * One spinner instance is shared: the grid and VoD tasks add it to main_browse_fragment in
     * onPreExecute and remove it in onPostExecute on both the error and the success path.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();
    /**
     * gmt is a number of hours added to HOUR_OF_DAY before start and end times become Unix
     * seconds. idGetVideo is the chapter id the VoD tasks request, and duracionCapituloVoD is the
     * LENGTH value they read.
     */
    Integer gmt, idGetVideo, duracionCapituloVoD;
    /**
     * canal steers most branches: 1 and 2 use DVR rules and skip the availability request, while 7
     * and 8 force VoD priority. idJson 0 marks the grid whose cards count as today's programmes,
     * and idJson also picks the next-day file and entry.
     */
    public static Integer canal, idJson;
    public static String nombreCanal;
    public static String urlEnteraParrilla;
    static String webDestination;
    /**
     * The arrays from here to idWebMediaArray are parallel: index i in each holds data of the
     * grid's entry i, and all are sized cantidadElementosParrilla.
     */
    Integer[] arrayIdTotal;
    Boolean[] arrayAllowedTotal;
    String[] arrayOnairdateTotal;
    String[] arrayHLSTotal;
    String[] arrayTitleTotal;
    Integer cantidadElementosParrilla;
    Integer[] delayHLS;
    String[] arrayImageTotal;
    String[] arrayNombreChapterTotal;
    Calendar calendarNow;
    /**
     * Same layout as the onairdate strings, which the code splits on a space, then on '-' into
     * year, month and day and on ':' into hour, minute and second.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Row r holds entries whose hour lies from horaRangos[r] up to horaRangos[r + 1]. So
     * horaRangos needs numeroRangos + 1 bounds, and rangoHorario needs one label per row.
     */
    String []rangoHorario = {"00:00 - 08:00", "08:00 - 16:00", "16:00 - 24:00"};
    Integer[] horaRangos = {0, 8, 16, 24};
    Integer numeroRangos = 3;
    /**
     * Date and time captured once in onActivityCreated and compared with entry start times; hora,
     * minutos and segundos are refreshed when a live card is clicked.
     */
    Integer dia, mes, año, hora, minutos, segundos;
    /**
     * Milliseconds since the live programme started, set when a live card is clicked; public
     * static so other classes can read it.
     */
    public static Integer tiempoTranscurrido = 0;
    /**
     * posicionEmisionDirecto is the index of the entry on air now, and is 0 when none is found or
     * the grid is not today's. posicionElementoClicked keeps the clicked index for the next-day
     * task.
     */
    Integer numeroElementosEnPantalla, posicionElementoClicked, posicionEmisionDirecto;

    /**
     * Per-entry identifiers kept as text; only the live entry's values are copied into
     * mMarcadores.
     */
    String[] assetIdArray;
    String[] productCodeArray;
    String[] chapterArray;
    String[] langArray;
    String[] geoArray;
    Integer[] idWebMediaArray;

    /**
     * Playback settings received through the intent. The click paths set format, mode and submode
     * on it and pass it to the player together with the card.
     */
    private Marcadores mMarcadores;

    /**
     * Captures the clock, picks the grid source and starts AdquirirInfoParrilla; rows appear only
     * once that task finishes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The calling activity has to supply a Marcadores extra: a missing one gives null, and
        // getGmt on the next line then throws NullPointerException.
        mMarcadores = (Marcadores) getActivity().getIntent().getSerializableExtra("Marcadores");
        gmt = mMarcadores.getGmt();
        url_parrilla = mMarcadores.getUrlParrilla();
        // The current time in Europe/Madrid is read once here; onPostExecute compares each entry's
        // date and start time against these fields to decide what is live.
        calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
        dia = calendarNow.get(Calendar.DAY_OF_MONTH);
        mes = calendarNow.get(Calendar.MONTH) + 1; //Enero = 0
        año = calendarNow.get(Calendar.YEAR);
        hora = calendarNow.get(Calendar.HOUR_OF_DAY);
        minutos = calendarNow.get(Calendar.MINUTE);
        segundos = calendarNow.get(Calendar.SECOND);

        Log.i("HOLA", año + "/" + mes + "/" + dia + "  " + hora + ":" + minutos + ":" + segundos);

        getActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.fondoPantallaPrincipal));

        // The flag is cleared after use, so a later onActivityCreated takes the grid URL, channel
        // and idJson from PlaybackOverlayFragment unless ParrillaActivity sets the flag again.
        if (ParrillaActivity.parrilla) {
            urlEnteraParrilla = ParrillaActivity.urlParrilla;
            canal = ParrillaActivity.canal;
            idJson = ParrillaActivity.idJson;
            nombreCanal = ParrillaActivity.nombreCanal;
            ParrillaActivity.parrilla = false;
        } else {
            urlEnteraParrilla = PlaybackOverlayFragment.urlParrilla;
            canal = PlaybackOverlayFragment.canal;
            idJson = PlaybackOverlayFragment.idJson;
            nombreCanal = PlaybackOverlayFragment.nombreCanal;
        }

        // This counter is incremented in loadRows for every card placed.
        numeroElementosEnPantalla = 0;

        // Only the exact value "Euskara" selects the Basque texts, and any other value gets the
        // Spanish ones. The error screen texts are chosen by MainFragment.indicadorIdioma instead.
        if (MainFragment.idioma.equals("Euskara")) {
            stringDirecto = "Zuzenean";
            mensajeSinPermiso = "Ez dago bahimenik eduki hay ikusteko";
        } else {
            stringDirecto = "En directo";
            mensajeSinPermiso = "No hay permisos para ver este contenido";
        }

        mItems = new ArrayList<Movie>();
        mItems2 = new ArrayList<Movie>();

        // The two string arguments are not read by the task.
        new AdquirirInfoParrilla().execute("", "");
    }

    /**
     * Runs in three steps: onPreExecute shows the spinner, doInBackground downloads config and
     * grid and fills the arrays, and onPostExecute opens either the error screen or the rows. The
     * error flag is the only link from a background failure to the UI thread.
     */
    public class AdquirirInfoParrilla extends AsyncTask<String, String, String> {
        Boolean error = false;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
            getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commit();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                JSONObject jsonParrilla;
                // Only prioridad_parrilla is taken from the config response; a missing
                // info_general or key ends in the error screen.
                JSONObject json = JsonParser.readJsonFromUrl("http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/" + mMarcadores.getWebDestination() + "/");
                JSONObject infoGeneral = json.getJSONObject("info_general");
                prioridadParrilla = infoGeneral.getString("prioridad_parrilla");

                JSONObject json2 = JsonParser.readJsonFromUrl(urlEnteraParrilla);
                // Every array is sized by "num", or by the length of "epg" when it has fewer
                // entries.
                JSONArray array2 = json2.getJSONArray("epg");
                cantidadElementosParrilla = Math.min(json2.getInt("num"), array2.length());

                // For example, num 40 with 35 epg entries makes 35 slots, and num 20 with 35
                // entries leaves the last 15 unread.
                arrayIdTotal = new Integer[cantidadElementosParrilla];
                arrayAllowedTotal = new Boolean[cantidadElementosParrilla];
                arrayOnairdateTotal = new String[cantidadElementosParrilla];
                arrayHLSTotal = new String[cantidadElementosParrilla];
                arrayTitleTotal = new String[cantidadElementosParrilla];
                arrayImageTotal = new String[cantidadElementosParrilla];
                delayHLS = new Integer[cantidadElementosParrilla];
                arrayNombreChapterTotal = new String[cantidadElementosParrilla];
                assetIdArray = new String[cantidadElementosParrilla];
                productCodeArray = new String[cantidadElementosParrilla];
                chapterArray = new String[cantidadElementosParrilla];
                langArray = new String[cantidadElementosParrilla];
                geoArray = new String[cantidadElementosParrilla];
                idWebMediaArray = new Integer[cantidadElementosParrilla];

                // Entry i of epg fills index i of every array.
                for (int i = 0; i < cantidadElementosParrilla; i++) {
                    jsonParrilla = array2.getJSONObject(i);

                    try {
                        // A missing id becomes -1. That value later withholds permission on
                        // channels other than 1 and 2, and on channels 1 and 2 it skips the VoD
                        // branch for past programmes.
                        arrayIdTotal[i] = jsonParrilla.getInt("id");
                    } catch (JSONException e) {
                        arrayIdTotal[i] = -1;
                    }

                    arrayHLSTotal[i] = jsonParrilla.getString("hls_url");
                    // MainFragment.bandwDirecto is appended to every stream URL, so the live and
                    // DVR URLs built later start from this combined string.
                    arrayHLSTotal[i] = arrayHLSTotal[i] + MainFragment.bandwDirecto;
                    arrayOnairdateTotal[i] = jsonParrilla.getString("onairdate");
                    // "hls_url", "onairdate", "IsAllowed", "asset_id", "product_code", "chapter",
                    // "geo_type" and "language" are required. If any is missing, the outer catch
                    // stops parsing at that entry and the connection error screen is shown.
                    arrayAllowedTotal[i] = jsonParrilla.getBoolean("IsAllowed");

                    try {
                        // A missing id_web_media is kept as null. The value is copied into
                        // mMarcadores for the live entry and, on channels other than 1 and 2, put
                        // into the availability request path.
                        idWebMediaArray[i] = jsonParrilla.getInt("id_web_media");
                    } catch (JSONException e) {
                        idWebMediaArray[i] = null;
                    }

                    assetIdArray[i] = String.valueOf(jsonParrilla.getInt("asset_id"));
                    productCodeArray[i] = String.valueOf(jsonParrilla.getInt("product_code"));
                    chapterArray[i] = String.valueOf(jsonParrilla.getInt("chapter"));

                    try {
                        // When audio_lang_id is missing, the text "null" is stored rather than a
                        // null reference, so Marcadores receives a string here.
                        langArray[i] = String.valueOf(jsonParrilla.getInt("audio_lang_id"));
                    } catch (JSONException e) {
                        langArray[i] = "null";
                    }

                    geoArray[i] = String.valueOf(jsonParrilla.getInt("geo_type"));

                    try {
                        // A missing hls_delay defaults to 0.
                        delayHLS[i] = jsonParrilla.getInt("hls_delay");
                    } catch (JSONException ex) {
                        delayHLS[i] = 0;
                    }

                    // For "baq" the title order is title_baq, then title_spa, then "..."; for any
                    // other language it is title_spa, then title_baq, then "...". A "baq" entry
                    // with only title_spa therefore still gets a title.
                    if (jsonParrilla.getString("language").equals("baq")) {
                        try {
                            arrayTitleTotal[i] = jsonParrilla.getString("title_baq");
                        } catch (JSONException ex) {
                            try {
                                arrayTitleTotal[i] = jsonParrilla.getString("title_spa");
                            } catch (JSONException ez) {
                                arrayTitleTotal[i] = "...";
                            }
                        }
                    } else {
                        try {
                            arrayTitleTotal[i] = jsonParrilla.getString("title_spa");
                        } catch (JSONException ex) {
                            try {
                                arrayTitleTotal[i] = jsonParrilla.getString("title_baq");
                            } catch (JSONException ely) {
                                arrayTitleTotal[i] = "...";
                            }
                        }
                    }

                    // Picks the widest image when there are several, and index 0 otherwise; for
                    // widths 320, 640 and 480 the loop ends with posicion 1. A missing or empty
                    // images array, or a missing WIDTH or URL, leaves ".." as the image.
                    try {
                        JSONArray arrayImages = jsonParrilla.getJSONArray("images");
                        int mayor = 0;
                        int posicion = 0;
                        JSONObject jsonImagenes;
                        if (arrayImages.length() > 1) {
                            for (int n = 0; n < arrayImages.length(); n++) {
                                jsonImagenes = arrayImages.getJSONObject(n);
                                jsonImagenes.getInt("WIDTH");
                                if (jsonImagenes.getInt("WIDTH") > mayor) {
                                    mayor = jsonImagenes.getInt("WIDTH");
                                    posicion = n;
                                }
                            }
                        }

                        JSONObject jsonImagen = arrayImages.getJSONObject(posicion);
                        arrayImageTotal[i] = jsonImagen.getString("URL");
                    } catch (JSONException ex) {
                        arrayImageTotal[i] = "..";
                    }

                    try {
                        // Unlike the title, only "spa" picks the Spanish chapter name and every
                        // other language gets the Basque one; a missing key gives "...".
                        // Parentheses are trimmed later in onPostExecute.
                        if (jsonParrilla.getString("language").equals("spa")) {
                            arrayNombreChapterTotal[i] = jsonParrilla.getString("title_chapter_spa");
                        } else {
                            arrayNombreChapterTotal[i] = jsonParrilla.getString("title_chapter_baq");
                        }
                    } catch (JSONException ex) {
                        arrayNombreChapterTotal[i] = "...";
                    }

                    // Channels 1 and 2 skip the availability check
                    if (canal == 2) {

                    } else if (canal == 1) {

                    } else {
                        // A successful request leaves IsAllowed as parsed, and any failure
                        // fetching or parsing the video metadata marks the entry not allowed. One
                        // request is made per entry, one after another, inside the background
                        // task.
                        try {
                            JsonParser.readJsonFromUrl(urlVideo + idWebMediaArray[i] + "/");
                        } catch (IOException | JSONException e) {
                            arrayAllowedTotal[i] = false;
                        }
                    }
                }
            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String string) {
            // The spinner is removed before the error activity starts, and neither rows nor the
            // click listener are set up in this case.
            if (error) {
                getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                mostrarErrorConexion();
                return;
            }
            // Channels 7 and 8 use VoD priority whatever the config says.
            if (canal == 7 || canal == 8) {
                prioridadParrilla = "vod";
            }

            // Whether the grid is today's is decided from entry 2's date alone, so the grid needs
            // at least three entries; with fewer, this line throws ArrayIndexOutOfBoundsException.
            String fechaString = arrayOnairdateTotal[2];
            String[] fechaHoraString = fechaString.split(" ");
            String[] fechaString2 = fechaHoraString[0].split("-");

            if (Integer.parseInt(fechaString2[0]) == año && Integer.parseInt(fechaString2[1]) == mes && Integer.parseInt(fechaString2[2]) == dia) {
                enDirecto = true;
            } else {
                enDirecto = false;
            }

            // Where a chapter name has both brackets, only the text between the first "(" and the
            // next ")" is kept, so "Episode (12)" becomes "12".
            for (int i = 0; i < cantidadElementosParrilla; i++) {
                if (arrayNombreChapterTotal[i].contains(")") && arrayNombreChapterTotal[i].contains("(")) {
                    String[] nombre = arrayNombreChapterTotal[i].split("[(]");
                    String[] nombre2 = nombre[1].split("[)]");
                    arrayNombreChapterTotal[i] = nombre2[0];
                }
            }

            posicionEmisionDirecto = 0;
            if (enDirecto) {
                // Every entry dated today whose start is not after the captured time overwrites
                // the index, so the last such index wins. At 10:15:30, with starts 09:00:00,
                // 10:15:00 and 10:20:00, the result is 1, because 10:20:00 has not started yet.
                for (int i = 0; i < cantidadElementosParrilla; i++) {
                    fechaString = arrayOnairdateTotal[i];
                    fechaHoraString = fechaString.split(" ");
                    String[] horaLista = fechaHoraString[1].split(":");
                    String[] fecha = fechaHoraString[0].split("-");
                    if (Integer.parseInt(fecha[0]) == año && Integer.parseInt(fecha[1]) == mes && Integer.parseInt(fecha[2]) == dia) {
                        if (Integer.parseInt(horaLista[0]) == hora) {
                            if (Integer.parseInt(horaLista[1]) == minutos) {
                                if (Integer.parseInt(horaLista[2]) <= segundos) {
                                    posicionEmisionDirecto = i;
                                }
                            } else if (Integer.parseInt(horaLista[1]) < minutos) {
                                posicionEmisionDirecto = i;
                            }
                        } else if (Integer.parseInt(horaLista[0]) < hora) {
                            posicionEmisionDirecto = i;
                        }
                    }
                }

                // The live entry's identifiers go into mMarcadores with idWebGroup set to 0; when
                // the grid is not today's, these fields keep the values that came with the intent.
                mMarcadores.setAssetId(assetIdArray[posicionEmisionDirecto]);
                mMarcadores.setProductCode(productCodeArray[posicionEmisionDirecto]);
                mMarcadores.setChapter(chapterArray[posicionEmisionDirecto]);
                mMarcadores.setLang(langArray[posicionEmisionDirecto]);
                mMarcadores.setGeo(geoArray[posicionEmisionDirecto]);
                mMarcadores.setIdWebGroup(0);
                mMarcadores.setIdWebMedia(idWebMediaArray[posicionEmisionDirecto]);

            }

            // Order matters: rows are built from the arrays filled above, the spinner is removed
            // afterwards, and the click listener is set last, so no click reaches the arrays
            // before they are ready.
            setupUIElements();
            loadRows();

            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();

            setupEventListeners();

        }
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    /**
     * Shows the connection error screen, whose button returns to the main screen.
     */
    private void mostrarErrorConexion() {
        Intent intent = new Intent(getActivity(), ErrorActivity.class);
        intent.putExtra("destino", "main");
        intent.putExtra("titulo", "BroadcasterAndroidTV");
        // Message and button text are chosen by MainFragment.indicadorIdioma, and the second
        // message is empty.
        intent.putExtra("mensaje1", mensajeError[MainFragment.indicadorIdioma]);
        intent.putExtra("mensaje2", "");
        intent.putExtra("boton", stringBotonesPantalla[MainFragment.indicadorIdioma]);
        intent.putExtra("razonError", "error");
        startActivity(intent);
    }

    private void setupUIElements() {
        // Headers are shown, and Back from the rows returns to the header list.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_background));

    }

    /**
     * Header ids come from the counter i. The live row, when present, takes 0 and shifts the three
     * time rows to 1..3; otherwise those rows take 0..2.
     */
    private void loadRows() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenterParrilla cardPresenter;
        ArrayObjectAdapter listRowAdapter;
        HeaderItem header;

        Movie movie;
        int i, j;
        String hora;
        String minutos;

        i = 0;
        if (enDirecto) {
            // The live card shows the entry's start as "HH:MM", taken from the time part of its
            // onairdate.
            hora = arrayOnairdateTotal[posicionEmisionDirecto].split(" ")[1].split(":")[0];
            minutos = arrayOnairdateTotal[posicionEmisionDirecto].split(" ")[1].split(":")[1];

            header = new HeaderItem(i, stringDirecto);
            cardPresenter = new CardPresenterParrilla();
            listRowAdapter = new ArrayObjectAdapter(cardPresenter);

            movie = new Movie();
            // The card id is the array index, which calcularDuracionContenido later uses as
            // posicion to find this entry and the next one.
            movie.setId(posicionEmisionDirecto);
            movie.setTitle(arrayTitleTotal[posicionEmisionDirecto]);
            movie.setCapituloName(arrayNombreChapterTotal[posicionEmisionDirecto]);
            movie.setCurrentTime(0);
            movie.setCapituloId(arrayIdTotal[posicionEmisionDirecto]);
            movie.setCardImageUrl(arrayImageTotal[posicionEmisionDirecto]);
            movie.setStudio(hora + ":" + minutos);
            movie.setVideoUrl(arrayHLSTotal[posicionEmisionDirecto]);

            // On channels 1 and 2 the live card needs IsAllowed and a stream URL that is not a
            // single space. On other channels it needs IsAllowed and an id other than -1.
            if (canal == 2 || canal == 1) {
                if ((arrayAllowedTotal[posicionEmisionDirecto] == true && !arrayHLSTotal[posicionEmisionDirecto].equals(" "))) {
                    movie.setPermisosParrilla(true);
                } else {
                    movie.setPermisosParrilla(false);
                }
            } else {
                if (arrayAllowedTotal[posicionEmisionDirecto] == true && arrayIdTotal[posicionEmisionDirecto] != -1) {
                    movie.setPermisosParrilla(true);
                } else {
                    movie.setPermisosParrilla(false);
                }
            }

            // directoParrilla marks the live card, which channels 1 and 2 play in DVR live mode
            // when it is clicked.
            movie.setProgramasFuturos(false);
            movie.setDirectoParrilla(true);
            movie.setProgramaHoy(true);
            movie.setCanal(canal);

            listRowAdapter.add(movie);
            mRowsAdapter.add(new ListRow(header, listRowAdapter));
            i++;
        }


        for (int rango = 0; rango < numeroRangos; rango++) {
            header = new HeaderItem(i, rangoHorario[rango]);
            cardPresenter = new CardPresenterParrilla();
            listRowAdapter = new ArrayObjectAdapter(cardPresenter);

            // Cards are kept only when their date matches entry 1's date, and this reference date
            // is the same for every row.
            String fechaString2 = arrayOnairdateTotal[1];
            String[] fechaHoraString2 = fechaString2.split(" ");
            String[] fechaString3 = fechaHoraString2[0].split("-");

            for (j = 0; j < cantidadElementosParrilla; j++) {
                String fechaString = arrayOnairdateTotal[j];
                String[] fechaHoraString = fechaString.split(" ");
                String[] horaLista = fechaHoraString[1].split(":");
                String[] fecha = fechaHoraString[0].split("-");

                if (Integer.parseInt(fecha[0]) == Integer.parseInt(fechaString3[0]) && Integer.parseInt(fecha[1]) == Integer.parseInt(fechaString3[1]) && Integer.parseInt(fecha[2]) == Integer.parseInt(fechaString3[2])) {
                    // An hour inside [start, end) matches, and so does a start exactly at the
                    // row's end hour with minute 00. A 16:00 entry therefore appears in both the
                    // 08:00 - 16:00 and 16:00 - 24:00 rows, while 00:00 appears only in the first
                    // row.
                    if (((Integer.parseInt(horaLista[0]) >= horaRangos[rango]) && (Integer.parseInt(horaLista[0]) < horaRangos[rango + 1])) || (Integer.parseInt(horaLista[0]) == horaRangos[rango + 1] && (Integer.parseInt(horaLista[1]) <= 0))) {
                        numeroElementosEnPantalla++;
                        movie = new Movie();
                        movie.setId(j);
                        movie.setCapituloId(arrayIdTotal[j]);
                        movie.setTitle(arrayTitleTotal[j]);
                        movie.setCapituloName(arrayNombreChapterTotal[j]);
                        movie.setCardImageUrl(arrayImageTotal[j]);
                        movie.setStudio(horaLista[0] + ":" + horaLista[1]);
                        movie.setVideoUrl(arrayHLSTotal[j]);

                        if (canal == 2 || canal == 1) {
                            if ((arrayAllowedTotal[j] == true && arrayIdTotal[j] != -1) || (arrayAllowedTotal[j] == true && !arrayHLSTotal.equals(""))) {
                                movie.setPermisosParrilla(true);
                            } else {
                                movie.setPermisosParrilla(false);
                            }
                        } else {
                            if (arrayAllowedTotal[j] == true && arrayIdTotal[j] != -1) {
                                movie.setPermisosParrilla(true);
                            } else {
                                movie.setPermisosParrilla(false);
                            }
                        }
                        movie.setDirectoParrilla(false);
                        movie.setProgramasFuturos(false);

                        // Only today's grid (idJson 0) sets these flags. With the live entry at
                        // index 5, cards 6 onward are future and card 5 is also marked live; on
                        // other days every card stays a past programme.
                        if (idJson == 0) {
                            if ((enDirecto == true) && posicionEmisionDirecto < j) {
                                movie.setProgramasFuturos(true);
                            } else {
                                movie.setProgramasFuturos(false);
                                if (posicionEmisionDirecto == j) {
                                    movie.setDirectoParrilla(true);
                                }
                            }
                        }

                        // programaHoy is true exactly when idJson is 0.
                        if (idJson != 0) {
                            movie.setProgramaHoy(false);
                        } else {
                            movie.setProgramaHoy(true);
                        }

                        movie.setCanal(canal);
                        movie.setPantallaBack("parrilla");
                        listRowAdapter.add(movie);
                    }
                }
            }
            // A row is added even when no entry falls in its range, so there are always three time
            // rows.
            mRowsAdapter.add(new ListRow(header, listRowAdapter));
            i++;
        }

        setAdapter(mRowsAdapter);
    }

    /**
     * Cards without permission only show a toast. Future and live cards go to DVR live on channels
     * 1 and 2 (future ones there only get a toast) and to VoD elsewhere. Past cards on channels 1
     * and 2 use DVR when prioridadParrilla is "dvr", else VoD when the chapter id is known, else
     * DVR when there is a stream URL. Other channels always use VoD.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Movie) {
                elementoClicked = (Movie) item;

                if (elementoClicked.getPermisosParrilla() == true) {
                    // Every permitted click sets the format to hls before the mode is chosen.
                    mMarcadores.setFormat("hls");
                    if (elementoClicked.getProgramasFuturos() == true || elementoClicked.getDirectoParrilla() == true) {
                        if (canal == 2 || canal == 1) {
                            if (elementoClicked.getDirectoParrilla() == true) {
                                mMarcadores.setMode("dvr");
                                mMarcadores.setSubmode("live");
                                elementoClicked.setPantallaBack("parrilla");
                                // The card's id is its array index, which
                                // calcularDuracionContenido uses to find this entry and the one
                                // after it.
                                calcularDuracionContenido(elementoClicked.getId(), elementoClicked);
                            } else {
                                Toast.makeText(getActivity(), "" + mensajeSinPermiso, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mMarcadores.setMode("vod");
                            mMarcadores.setSubmode("0");
                            elementoClicked.setPantallaBack("parrilla");
                            // movieItem and idGetVideo have to be set before the task starts,
                            // because its background and post steps read them.
                            movieItem = elementoClicked;
                            idGetVideo = elementoClicked.getCapituloId();
                            new AdquirirUrlVoD().execute("", "");
                        }
                    } else if (elementoClicked.getPermisosParrilla()) {
                        if (canal == 2 || canal == 1) {
                            // prioridadParrilla is only set by the grid task, which has finished
                            // by now because the listener is registered in that task's
                            // onPostExecute.
                            if (prioridadParrilla.equals("dvr")) {
                                mMarcadores.setMode("dvr");
                                mMarcadores.setSubmode("nolive");
                                calcularDuracionContenido(elementoClicked.getId(), elementoClicked);
                            } else if (elementoClicked.getCapituloId() != -1) {
                                mMarcadores.setMode("vod");
                                mMarcadores.setSubmode("0");
                                movieItem = elementoClicked;
                                idGetVideo = elementoClicked.getCapituloId();
                                new AdquirirUrlVoD().execute("", "");
                            } else if (!elementoClicked.getVideoUrl().equals("")) {
                                mMarcadores.setMode("dvr");
                                mMarcadores.setSubmode("nolive");
                                calcularDuracionContenido(elementoClicked.getId(), elementoClicked);
                            } else {
                                Toast.makeText(getActivity(), "" + mensajeSinPermiso, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mMarcadores.setMode("vod");
                            mMarcadores.setSubmode("0");
                            movieItem = elementoClicked;
                            elementoClicked.setPantallaBack("parrilla");
                            idGetVideo = elementoClicked.getCapituloId();
                            new AdquirirUrlVoD().execute("", "");
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + mensajeSinPermiso, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "" + mensajeSinPermiso, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * posicion is the card's array index. The programme's duration is taken as the gap until the
     * next entry's start. For the last entry, the next start is fetched from the following day's
     * grid instead.
     */
    public void calcularDuracionContenido(int posicion, Movie movie) {
        Integer diferenciaHora, diferenciaMinutos, diferenciaSegundos;
        Integer duracionHoraStart, duracionMinutoStart, duracionSegundoStart;
        Integer elementoPasado, elementoSiguiente;
        String[] listaHorasStart;
        String[] fechaDiaHoraStart;
        String[] listaHorasFinal;
        String[] fechaDiaHoraFinal;
        String[] listaFechaStart;

        // Every index but the last has a following entry in these arrays. The last one takes the
        // next-day path.
        if (posicion < cantidadElementosParrilla - 1) {
            // The start is entry posicion and the end is entry posicion + 1, both taken from the
            // time part of onairdate.
            elementoPasado = posicion;
            elementoSiguiente = posicion + 1;

            String fechaStringStart = arrayOnairdateTotal[elementoPasado];
            String fechaStringFinal = arrayOnairdateTotal[elementoSiguiente];
            fechaDiaHoraStart = fechaStringStart.split(" ");
            fechaDiaHoraFinal = fechaStringFinal.split(" ");
            listaHorasStart = fechaDiaHoraStart[1].split(":");
            listaHorasFinal = fechaDiaHoraFinal[1].split(":");

            // Each unit is subtracted on its own and then corrected for borrows. Start 10:50:40
            // and next 11:10:20 give raw differences 1, -40 and -20. Seconds become 40, and
            // minutes 20, then 19 after the seconds borrow. Hours drop to 0 after the minutes
            // borrow, so the duration is 19:40, or 1180 seconds.
            diferenciaHora = Integer.parseInt(listaHorasFinal[0]) - Integer.parseInt(listaHorasStart[0]);
            diferenciaMinutos = Integer.parseInt(listaHorasFinal[1]) - Integer.parseInt(listaHorasStart[1]);
            diferenciaSegundos = Integer.parseInt(listaHorasFinal[2]) - Integer.parseInt(listaHorasStart[2]);

            // A next entry after midnight has a lower hour, so a day is added.
            if (diferenciaHora < 0) {
                diferenciaHora += 24;
            }

            if (diferenciaMinutos < 0) {
                diferenciaMinutos = 60 - Integer.parseInt(listaHorasStart[1]) + Integer.parseInt(listaHorasFinal[1]);
            }

            if (diferenciaSegundos < 0) {
                diferenciaSegundos = 60 - Integer.parseInt(listaHorasStart[2]) + Integer.parseInt(listaHorasFinal[2]);
            }

            if (Integer.parseInt(listaHorasFinal[2]) < Integer.parseInt(listaHorasStart[2])) {
                if (diferenciaMinutos != 0) {
                    diferenciaMinutos -= 1;
                }
            }

            if (Integer.parseInt(listaHorasFinal[1]) < Integer.parseInt(listaHorasStart[1])) {
                if (diferenciaHora != 0) {
                    diferenciaHora -= 1;
                }
            }

            duracionSegundoStart = diferenciaSegundos;
            duracionMinutoStart = diferenciaMinutos;

            // Hours and minutes are turned into seconds before the sum, and the result is stored
            // in milliseconds.
            duracionHoraStart = diferenciaHora * 3600;
            duracionMinutoStart *= 60;

            int videoDuration = duracionHoraStart + duracionMinutoStart + duracionSegundoStart;
            // Every call in this class passes elementoClicked as movie, so these two lines write
            // to the same card.
            movie.setDuracionCapitulo(videoDuration * 1000);
            elementoClicked.setDuracionCapitulo(videoDuration * 1000);

            // Past programmes get a start and end window in the stream URL; the live card instead
            // gets tiempoTranscurrido, the time already aired.
            if (movie.getDirectoParrilla() == false) {
                fechaStringStart = arrayOnairdateTotal[elementoPasado];
                fechaDiaHoraStart = fechaStringStart.split(" ");
                listaHorasStart = fechaDiaHoraStart[1].split(":");
                listaFechaStart = fechaDiaHoraStart[0].split("-");
                // Fields are set from the entry's date and time, with gmt hours added; Calendar is
                // lenient by default, so an hour past 23 rolls into the next day. MILLISECOND
                // keeps the creation instant's value, and the division by 1000 drops it.
                calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europa/Madrid"));
                calendarNow.set(Calendar.DATE, Integer.parseInt(listaFechaStart[2]));
                calendarNow.set(Calendar.MONTH, (Integer.parseInt(listaFechaStart[1]) - 1));
                calendarNow.set(Calendar.YEAR, Integer.parseInt(listaFechaStart[0]));
                calendarNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listaHorasStart[0]) + gmt);
                calendarNow.set(Calendar.MINUTE, Integer.parseInt(listaHorasStart[1]));
                calendarNow.set(Calendar.SECOND, Integer.parseInt(listaHorasStart[2]));
                long unixTime = calendarNow.getTime().getTime() / 1000;

                // End time of the next programme, on its own date
                String[] listaFechaFinal = fechaDiaHoraFinal[0].split("-");
                calendarNow.set(Calendar.DATE, Integer.parseInt(listaFechaFinal[2]));
                calendarNow.set(Calendar.MONTH, (Integer.parseInt(listaFechaFinal[1]) - 1));
                calendarNow.set(Calendar.YEAR, Integer.parseInt(listaFechaFinal[0]));
                calendarNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listaHorasFinal[0]) + gmt);
                calendarNow.set(Calendar.MINUTE, Integer.parseInt(listaHorasFinal[1]));
                calendarNow.set(Calendar.SECOND, Integer.parseInt(listaHorasFinal[2]));
                long nextUnixTime = calendarNow.getTime().getTime() / 1000;

                String vUrl = "";
                // The window is added with '&' when the URL already contains '?', and with '?'
                // otherwise.
                if (elementoClicked.getVideoUrl().contains("?")) {
                    vUrl = elementoClicked.getVideoUrl() + "&start=" + unixTime + "&end=" + nextUnixTime;
                } else {
                    vUrl = elementoClicked.getVideoUrl() + "?start=" + unixTime + "&end=" + nextUnixTime;
                }

                elementoClicked.setVideoUrl(vUrl);

            } else {
                // The elapsed time is measured from the click.
                calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
                hora = calendarNow.get(Calendar.HOUR_OF_DAY);
                minutos = calendarNow.get(Calendar.MINUTE);
                segundos = calendarNow.get(Calendar.SECOND);
                fechaStringStart = arrayOnairdateTotal[posicionEmisionDirecto];
                fechaDiaHoraStart = fechaStringStart.split(" ");
                listaHorasStart = fechaDiaHoraStart[1].split(":");

                // Both times are seconds since midnight. At 10:15:30, for a programme that began
                // at 10:00:00, hoy is 36930, programa is 36000 and tiempoTranscurrido is 930000
                // ms.
                Integer hoy = ((hora * 60) * 60) + (minutos * 60) + (segundos);
                Integer programa = ((Integer.parseInt(listaHorasStart[0]) * 60) * 60) + (Integer.parseInt(listaHorasStart[1]) * 60) + (Integer.parseInt(listaHorasStart[2]));
                tiempoTranscurrido = (hoy - programa) * 1000;
            }

            // CLEAR_TOP is set on the player intent, and the updated card and mMarcadores travel
            // as extras.
            Intent playerIntent = new Intent(getActivity(), PlaybackOverlayActivity.class);
            playerIntent.putExtra("Movie", elementoClicked);
            playerIntent.putExtra("Marcadores", mMarcadores);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playerIntent);
        } else if (posicion == cantidadElementosParrilla - 1) {
            posicionElementoClicked = posicion;
            new AdquirirInfoDiaSiguienteParrilla().execute("", "");
        }
    }

    /**
     * Requests the video metadata for idGetVideo and then a token, both in the background.
     * onPostExecute then either shows the error screen or fills movieItem and starts the player.
     */
    public class AdquirirUrlVoD extends AsyncTask<String, String, String> {
        Boolean error = false;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
            getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commit();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json = JsonParser.readJsonFromUrl(urlVideo + idGetVideo + "/");

                JSONArray arrayWebMedia = json.getJSONArray("web_media");
                // Only the first web_media entry is read; an empty array throws JSONException and
                // ends in the error screen.
                JSONObject jsonparrilla = arrayWebMedia.getJSONObject(0);
                hlsUrlVoD = jsonparrilla.getString("HLS_SURL");
                duracionCapituloVoD = jsonparrilla.getInt("LENGTH");

                // The token request runs only after the metadata has been read, and a failure in
                // either request sets error.
                JSONObject json2 = JsonParser.readJsonFromUrl(url_token);
                token = json2.getString("token");

            } catch (IOException | JSONException e) {
                error = true;
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String string) {

            // Unlike the grid task, the spinner is removed before the error check, so both
            // outcomes clear it in one place.
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            if (error) {
                mostrarErrorConexion();
                return;
            }

            // The token is added as the hdnts query parameter.
            String videoUrl = hlsUrlVoD + "?hdnts=" + token;
            movieItem.setVideoUrl(videoUrl);
            movieItem.setDuracionCapitulo(duracionCapituloVoD);


            Intent playerIntent = new Intent(getActivity(), PlaybackOverlayActivity.class);
            playerIntent.putExtra("Movie", movieItem);
            playerIntent.putExtra("Marcadores", mMarcadores);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playerIntent);
        }
    }

    /**
     * Used for the last entry of a day's grid. It reads the start of the next day's first programme
     * so the last programme's end can be computed.
     */
    public class AdquirirInfoDiaSiguienteParrilla extends AsyncTask<String, String, String> {
        Boolean error = false;

        /**
         * No spinner is shown for this task, and the next-day request uses url_parrilla rather
         * than urlEnteraParrilla.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonpDiaSiguiente;
                // For idJson 3, the file is url_parrilla + "last2.json".
                JSONObject jsonDiaSiguiente = JsonParser.readJsonFromUrl(url_parrilla + "last" + (idJson - 1) + ".json");
                JSONArray arrayDiaSiguiente = jsonDiaSiguiente.getJSONArray("epg");
                // The entry read is index 0 when idJson is 1 and index 1 otherwise; for idJson 3,
                // the second epg entry of last2.json gives the end time.
                if ((idJson - 1) == 0) {
                    jsonpDiaSiguiente = arrayDiaSiguiente.getJSONObject(0);
                } else {
                    jsonpDiaSiguiente = arrayDiaSiguiente.getJSONObject(1);
                }
                onairdate = jsonpDiaSiguiente.getString("onairdate");

            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            if (error) {
                mostrarErrorConexion();
                return;
            }

            // The clicked entry gives the start time and the next day's entry gives the end time.
            String fechaString = arrayOnairdateTotal[posicionElementoClicked];
            String[] fechaHoraString = fechaString.split(" ");

            String fechaString2 = onairdate;
            String[] fechaHoraString2 = fechaString2.split(" ");

            String[] horaLista = fechaHoraString[1].split(":");
            String[] horaLista2 = fechaHoraString2[1].split(":");

            Integer diferenciaHora = 0;
            Integer diferenciaMinutos = 0;
            Integer diferenciaSegundos = 0;

            // restar carries the borrow into the next larger unit
            int restar = 0;
            // Units are subtracted from seconds upward, with a one-unit borrow. Start 23:40:50 and
            // end 06:00:10 give 20 seconds with a borrow and 19 minutes with a borrow. Hours come
            // to 6 + 24 - 24 = 6, so the result is 6:19:20, or 22760 seconds.
            if (Integer.parseInt(horaLista2[2]) < Integer.parseInt(horaLista[2])) {
                diferenciaSegundos = Integer.parseInt(horaLista2[2]) - Integer.parseInt(horaLista[2]);
                restar = 1;
                diferenciaSegundos += 60;
            } else {
                diferenciaSegundos = Integer.parseInt(horaLista2[2]) - Integer.parseInt(horaLista[2]);
            }

            if (Integer.parseInt(horaLista2[1]) < (Integer.parseInt(horaLista[1]) + restar)) {
                diferenciaMinutos = Integer.parseInt(horaLista2[1]) - (Integer.parseInt(horaLista[1]) + restar);
                restar = 1;
                diferenciaMinutos += 60;
            } else {
                diferenciaMinutos = Integer.parseInt(horaLista2[1]) - (Integer.parseInt(horaLista[1]) + restar);
                restar = 0;
            }

            // When the end hour is below the start hour plus the borrow, the end is across midnight
            // and a day is added.
            if (Integer.parseInt(horaLista2[0]) < (Integer.parseInt(horaLista[0]) + restar)) {
                diferenciaHora = (Integer.parseInt(horaLista2[0])) + 24 - (Integer.parseInt(horaLista[0]) + restar);
            } else {
                diferenciaHora = Integer.parseInt(horaLista2[0]) - (Integer.parseInt(horaLista[0]) + restar);
            }

            // The sum is in seconds and is stored on the card in milliseconds.
            int duracion = (diferenciaHora * 3600) + (diferenciaMinutos * 60) + (diferenciaSegundos);
            elementoClicked.setDuracionCapitulo(duracion * 1000);

            fechaString = arrayOnairdateTotal[posicionElementoClicked];
            fechaHoraString = fechaString.split(" ");

            horaLista = fechaHoraString[1].split(":");
            String[] fecha = fechaHoraString[0].split("-");

            // As on the same-day path, gmt is added to the hour. The second timestamp takes its
            // date from the next day's entry.
            calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europa/Madrid"));
            calendarNow.set(Calendar.DATE, Integer.parseInt(fecha[2]));
            calendarNow.set(Calendar.MONTH, (Integer.parseInt(fecha[1]) - 1));
            calendarNow.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
            calendarNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaLista[0]) + gmt);
            calendarNow.set(Calendar.MINUTE, Integer.parseInt(horaLista[1]));
            calendarNow.set(Calendar.SECOND, Integer.parseInt(horaLista[2]));
            // Unix seconds of the clicked entry's start; MILLISECOND is not set, and the division
            // by 1000 drops it.
            long unixTime = calendarNow.getTime().getTime() / 1000;


            fechaString = onairdate;
            fechaHoraString = fechaString.split(" ");
            horaLista = fechaHoraString[1].split(":");
            fecha = fechaHoraString[0].split("-");

            // The same calendar is reused with all six date and time fields set again, so nothing
            // carries over from the start value.
            calendarNow.set(Calendar.DATE, Integer.parseInt(fecha[2]));
            calendarNow.set(Calendar.MONTH, (Integer.parseInt(fecha[1]) - 1));
            calendarNow.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
            calendarNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaLista[0]) + gmt);
            calendarNow.set(Calendar.MINUTE, Integer.parseInt(horaLista[1]));
            calendarNow.set(Calendar.SECOND, Integer.parseInt(horaLista[2]));
            long nextUnixTime = calendarNow.getTime().getTime() / 1000;

            String vUrl = "";
            // As on the same-day path, '&' or '?' is chosen by whether the URL already holds a
            // '?'.
            if (elementoClicked.getVideoUrl().contains("?")) {
                vUrl = elementoClicked.getVideoUrl() + "&start=" + unixTime + "&end=" + nextUnixTime;
            } else {
                vUrl = elementoClicked.getVideoUrl() + "?start=" + unixTime + "&end=" + nextUnixTime;
            }

            elementoClicked.setVideoUrl(vUrl);

            // The player starts here rather than in calcularDuracionContenido, which returns right
            // after starting this task.
            Intent playerIntent = new Intent(getActivity(), PlaybackOverlayActivity.class);
            playerIntent.putExtra("Movie", elementoClicked);
            playerIntent.putExtra("Marcadores", mMarcadores);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playerIntent);

        }
    }

    /**
     * Makes the same two requests as AdquirirUrlVoD and launches the player the same way, but has
     * no onPreExecute step.
     */
    public class comprobarIdContenido extends AsyncTask<String, String, String> {
        Boolean error = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json = JsonParser.readJsonFromUrl(urlVideo + idGetVideo + "/");

                JSONArray arrayWebMedia = json.getJSONArray("web_media");
                JSONObject jsonparrilla = arrayWebMedia.getJSONObject(0);
                hlsUrlVoD = jsonparrilla.getString("HLS_SURL");
                duracionCapituloVoD = jsonparrilla.getInt("LENGTH");

                JSONObject json2 = JsonParser.readJsonFromUrl(url_token);
                token = json2.getString("token");

            } catch (IOException | JSONException e) {
                error = true;
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String string) {

            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            if (error) {
                mostrarErrorConexion();
                return;
            }

            String videoUrl = hlsUrlVoD + "?hdnts=" + token;
            movieItem.setVideoUrl(videoUrl);
            movieItem.setDuracionCapitulo(duracionCapituloVoD);


            Intent playerIntent = new Intent(getActivity(), PlaybackOverlayActivity.class);
            playerIntent.putExtra("Movie", movieItem);
            playerIntent.putExtra("Marcadores", mMarcadores);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(playerIntent);
        }
    }
}
