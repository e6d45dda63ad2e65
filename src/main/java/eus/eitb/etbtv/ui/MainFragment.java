/*
 * Builds the main browse screen of a TV app. A chain of background tasks downloads the
 * configuration and the catalogue, then loadRows turns the collected arrays into leanback rows,
 * and a click on a card opens playback, details, a playlist, the program guide or a radio.
 * onActivityCreated reads the language, the favourites and the continue-watching records from the
 * shared configuracion object, drops expired records and starts AdquirirWebDest. From there each
 * loading task's onPostExecute starts the next one, until getClasif calls comprobarFavoritos,
 * which draws the rows itself or through AdquirirInfoFavPlaylist. The tasks hand their results on
 * mostly through the fragment's many instance and static fields, so each step relies on arrays and
 * counts written by the steps before it. Most loading failures go through
 * abrirPantallaErrorConexion, whose flag makes the later onPostExecute steps return without
 * starting anything.
 */
package eus.eitb.etbtv.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.OnboardingFragment;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.model.Playlist;
import eus.eitb.etbtv.ui.background.PicassoBackgroundManager;
import eus.eitb.etbtv.ui.background.SimpleBackgroundManager;
import eus.eitb.etbtv.ui.parrilla.ParrillaActivity;
import eus.eitb.etbtv.ui.playList.PlayListActivity;
import eus.eitb.etbtv.ui.presenter.CardPresenterSV;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leanback browse fragment whose content exists only after the download chain completes; until
 * then mRowsAdapter is unset and the spinner fragment covers the screen. Static fields keep their
 * values across instances of this fragment and can be read by other classes in the package, while
 * instance fields start fresh with each instance.
 */
public class MainFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";

    /**
     * Pixel size given to each text card in the language row. ViewGroup.LayoutParams takes raw
     * pixels, so the card does not scale with screen density.
     */
    private static final int GRID_ITEM_WIDTH = 300;
    private static final int GRID_ITEM_HEIGHT = 200;
    private ArrayObjectAdapter mRowsAdapter;
    private static SimpleBackgroundManager simpleBackgroundManager;
    private static PicassoBackgroundManager picassoBackgroundManager;
    private static int recommendationCounter;
    String token;
    /** STRINGS **/
    // Mensaje de error.
    String mensajeError[] = {
            //EUSKARA
            "ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN",
            //CASTELLANO
            "FALLO DE LA CONEXION A INTERNET",
            //INGLES
            "THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    /**
     * Error-screen message and button texts read from the androidtv.pantallaError block of the
     * configuration. They are indexed by indicadorIdioma only on the error path of
     * comprobarIdsGeoClasif, so they must be loaded before that task runs.
     */
    String[] arrayMsgPantallaError, arrayMsgBotonError;
    /**
     * Button labels in the same order as mensajeError: index 0 Euskara, 1 Castellano, 2 English.
     * abrirPantallaErrorConexion indexes both arrays with indicadorIdioma, which onActivityCreated
     * sets only to 0 or 1, so the English entries are not picked here.
     */
    String stringBotonesPantalla[] = {"Irten", "Salir", "Exit"};
    String stringResultadoBusqueda;
    /**
     * Live-stream error texts in Castellano and Euskara, copied from the streaming_last block of
     * the configuration and kept static so they outlive this instance.
     */
    static String mensajeErrorDirecto_ES, mensajeErrorDirecto_EU;
    // Colores texto y fondo cabecera, colores fondo cuerpo, colores fondo cada elemento.
    String colorCabecera = "rgb(0,116,232)";
    String focusCabecera = "rgb(73, 160, 255)";
    String colorCuerpo = "#000000";
    String blueO = "#000000";
    String blueC = "#2d2f2f";
    // Titulo elementos header
    String elementosHeader[], elementosFooter[];
    /**
     * This exact String object is added to the language row and compared by identity in
     * ItemViewClickedListener. The click test therefore depends on the adapter holding this field,
     * not an equal copy.
     */
    String EUSKARA = "Euskara";
    String idiomaCastellano;
    /**
     * UI language as the literal "Euskara" or "Castellano", and its index, 0 or 1. The index picks
     * the matching entry in every per-language JSON array read by AdquirirElementosTarjetas, so it
     * must be set before that task runs.
     */
    public static String idioma;
    public static Integer indicadorIdioma;
    /**
     * Row titles, one per classification. The array is allocated in AdquirirElementosTarjetas and
     * replaced in loadRows by the Euskara or Castellano name array.
     */
    static String[] arrayIdioma;
    String stringCaducidad7dias, stringCaducidadHoy;
    String[] imagenesIdioma;
    /**
     * Two-entry label pair picked by language in loadRows: index 0 for Euskara, 1 otherwise.
     */
    String[] cadenaKutunak = {"Saio kutunak","Memorables"};
    String nombreCadenaKutunak;
    String variable;
    /** CARRUSEL **/
    String urlCarruselRadio;
    /** ARRAYS AUXILIAR **/
    String[] arrayNameMarcador;
    String[] arrayNombreRadio;
    String[] arrayIconoRadio;
    String[] arrayImagenesUrlRadio;
    Integer[] arrayIdDestinoRadio;
    String[] arrayLogoRadio;
    String[] arrayUrlStreamingRadio;
    Integer[] arrayAudioLangRadio;
    String[] urlParrilla;
    /** Program Guide **/
    String[] nombreCanalesParrilla, imagenesParrilla;
    Integer numeroCanalesParrilla;
    /**
     * Loading overlay. AdquirirWebDest and AdquirirInfoDirecto add it before their work; it is
     * removed once the rows are drawn, once the live stream is ready, or when an error screen
     * opens.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();
    /** GMT **/
    Integer gmt;
    /** VERSION PLAYLIST **/
    Integer ordenContentPlaylist;
    Integer ordenPlaylist;
    /** BUSCADOR **/
    public static String env = "";
    /**VERSION DVR**/
    Boolean permisoDvr;
    /**VERSION NEW PLAYBACK**/
    Boolean playListMode = false;
    /**VERSION FASTFORWARD**/
    Boolean permisoFF;
    /**VERSION REDUNDANCIA**/
    String redundancia = "off";

    /**VERSION GEO**/
    static Integer [] idsGeo;
    /**
     * Compared with versiones_geo_bloqueadas.Android from the configuration. Only an exact string
     * match turns permisoGeo on and loads idsGeo.
     */
    String versionAppAndroid = "4.9.0";
    public static Boolean permisoGeo;


    /**
     * Target length of the arrays built by getDestacadosEU, getDestacadosES and getClasif. The
     * task before each of them sets it to the full item count, with every flag true; the geo-check
     * tasks instead add one for each item they keep.
     */
    Integer numeroNOGeo;
    Integer[] programasEuskara, programasCastellano;

    /** VERSION MARCADORES **/
    String permisoMarcadores;
    /** MENU **/
    static Boolean PantallaPrincipal = false;
    static Boolean Parrilla;
    /** MOVIE Y PLAYLIST PARA PONER EN LA CABECERA DEL DETALLES **/
    Movie elementoClicked = new Movie();
    Movie movieDirecto;
    Movie mPlayList = new Movie();
    /** SEGUIR VIENDO **/
    Boolean seguirViendo = false;
    /**
     * Name of the first live channel, stored when a channel's schedule is loaded.
     */
    static String cadenaVisualizada;
    static String[] cadenaGuidedStep;
    /**
     * Continue-watching data, one slot per record of cadenaSV. A record is an "@@"-separated
     * string. The fields used here are: 0 chapter id, 1 playback position in milliseconds, 2
     * chapter number or position, 3 expiry date-time or "null", 5 total chapters, 6 series id.
     * Records are joined with "///" when saved.
     */
    String[] cadenaSV, namePlayListSV, nameProgramaSV, broadcastDateSV, imagenSV, nombreCompletoSV, descripcionSV, nameSerieSV;
    Integer[] progressSV, duracionSV, totalCapitulosSV, numeroCapituloSV, idSerieSV, arrayDiferencia;
    int[] posicionElementoSV, currentTimeSV;
    Boolean[] dvrSV;
    /**
     * Today's date and time, taken from calendarNow in onActivityCreated, with the month 1-based.
     * identificadorDirecto is the index of the clicked live channel.
     */
    Integer dia, mes, año, hora, minutos, segundos, cantidadSV, identificadorDirecto;
    /**
     * Epoch seconds for the moment of onActivityCreated (endTime) and for one hour earlier
     * (startTime).
     */
    String endTime, startTime, fechaHoy;
    String[] end_date_SV;
    static String[] identificadorCapitulo;
    static Integer estadoUrlDvr = -1;
    /** SEGUIR VIENDO 1 **/
    static Integer tiempoTranscurridoVideo, numeroCapi, numeroCapituloReproduccion;
    static boolean sv1; // Indicador a true cuando se accede al detalles desde el seguir viendo
    /** CATEGORIAS PRINCIPALES **/
    // Array de elementos top.
    String[] arrayElementosTop, arrayNombreElementosTop, arrayNombreElementosTopES, arrayNombreElementosTopEU;
    Integer cantidadElementosTop;
    // Array de cantidades de legado.
    Integer[] arrayCantidades;
    // Array de Direccion WebMedia
    Integer[] arrayIds;
    // Array de nombres web legado.
    String[] arrayNombres, arrayClasificaciones, arrayNombreClasificacionesES, arrayNombreClasificacionesEU;
    // Array Programas No Geo
    Integer[] arrayProgramasNO;
    // Array para comprobar restringidos
    String[] arrayIdRestringidos;
    // Array de descripción cortas legado.
    String[] arrayDescripciones;
    String[] descripcion;
    // Array de rutas de imagenes.
    String[] arrayImagenes;
    // MARCADORES
    Marcadores mMarcadores = new Marcadores();
    Integer cantidadClasificacion;
    /**
     * Sum of arrayCantidades. adquirirNumeroTotalClasif resets it to 0 before summing again.
     */
    Integer cantidadTotal = 0;
    /**
     * Image URL prefix, rewritten by many steps: classification vod_url, live image folder, guide
     * folder and tag vod_url. Each reader gets whatever the last writer stored, so reordering the
     * tasks changes which prefix later image URLs receive.
     */
    String vodUrl;
    /** TOKEN **/
    String url_token = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    /** DESTACADOS **/
    Integer cantidadDestacadosES, cantidadDestacadosEU;
    String[] imagenDestacadosES, nombreDestacadosES, descripcionDestacadosES, imagenDestacadosEU, nombreDestacadosEU, descripcionDestacadosEU;
    Integer[] arrayIdDestacadosES, arrayIdDestacadosEU, arrayViewModeES, arrayViewModeEU, arrayViewModeClasif;
    /** FAVORITOS **/
    static Integer maximoFavoritos = 8;
    static Integer [] arrayIdFavoritos = new Integer[maximoFavoritos];
    static String [] nombreFavoritos = new String[maximoFavoritos];
    static String [] descripcionFavoritos = new String[maximoFavoritos];
    static String [] imagenFavoritos = new String[maximoFavoritos];
    static Integer [] viewModeFavoritos = new Integer[maximoFavoritos];
    /**
     * favorito is 1 when the favourites row should be drawn and 0 otherwise. posicionVideo is the
     * index of the programme on air, or -1 while none has been found.
     */
    static Integer favorito = 0, posicionVideo = -1;
    static Integer cantidadCadenaFav = 0;
    /**
     * Recreated in onActivityCreated. loadRows appends classification cards to mItems, and top,
     * live, radio and guide cards to mItems2.
     */
    public static ArrayList<Movie> mItems = null;
    public static ArrayList<Movie> mItems2 = null;
    /**
     * Stored favourite ids as strings, taken from the ":"-separated configuration value.
     */
    String[] cadenaFav;
    static String nombre, nombreFavorito;
    /** FAVORITOS PLAYLIST **/
    Integer [] arrayIdsPlaylistFav;
    /**
     * True for slots filled by AdquirirInfoFavPlaylist, false for series favourites.
     */
    Boolean[] isPlaylistFav = new Boolean[maximoFavoritos];

    /** FICHERO DE CONFIGURACION **/
    static configuracion conf;
    /** DIRECTOS JSON **/
    String url_webDestination = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Config/ByCode/MULTIWEBTV/ANDROIDTV/";
    JSONArray json, json2;
    JSONObject objetoCantidad, objetoCantidad2;
    String webDestination;
    String urlTop, urlTipoClasif, urlTag, urlConfig, urlClasificacion, urlGroup, urlMarcadores;
    Integer cantidadRadios = 0;
    String[] HLS_url;
    Integer cantidadNumeroDirecto;
    Integer[] arrayIdDirecto;
    String[] imagenDirecto, arrayNombreDirecto, descripcionDirecto, HlsURLDirecto, urlProgramacion;
    /**
     * Cleared by abrirPantallaErrorConexion. The onPostExecute steps of the loading chain return
     * early when it is false, so no further task starts after the error screen opens.
     */
    Boolean continuarFlujoSinErrores = true;
    public static String bandwDirecto = "";
    /** PROGRAMACION DEL DIRECTO **/
    Integer cantidadDirecto;
    /**
     * Static copies of the clicked channel's schedule (count, start times, titles, durations) and
     * its stream URL, filled by AdquirirInfoDirecto.
     */
    static Integer cantidadCapisDirecto;
    static String[] onairDate, arrayTitulo;
    static Integer[] arrayDuracion;
    static String video_url_string;
    String[] language, title;
    Integer[] duration, idWebMediaArray;
    /** COMPROBAR IDS VIDEOS **/
    String [] xml_urlDirecto;
    String nombreDirecto, elementosEliminar;
    String [] assetIdArray, productCodeArray, chapterArray, langArray, geoArray;
    /**
     * contElementosEliminar counts the continue-watching records queued for removal. contadorIds
     * is the running index into arrayEstado used by the geo checks.
     */
    Integer contElementosEliminar = 0, contadorIds = 0;
    /** Playback y URLDirecto **/
    String urlVideo = "https://mam.broadcaster.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    /**
     * One flag per item from the geo checks; true keeps the item in the rows.
     */
    Boolean[] arrayEstado;
    /** HORA INICIAL Y HORA FINAL**/
    Calendar calendarNow;
    String[] horaPrograma, horaPrimera, horaSiguiente, horaSegunda;
    /** HORA ACTUAL **/
    String urlInformacion = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Playlist/MULTIWEBTV/";
    Date mCalendar;
    String horaHoy;
    /**ASYNCTASK**/
    public class AdquirirWebDest extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
            // The spinner is added here, before the work starts. It stays until the rows are drawn
            // or an error screen opens.
            getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commit();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String doc="";
                URL url = new URL(url_webDestination);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String inputLine;
                // Lines are joined without separators, which is enough because only the
                // quote-delimited token is used.
                while (((inputLine = in.readLine()) != null)) {
                    doc = doc + inputLine;
                }
                in.close();
                String[] parts = doc.split(String.valueOf('"'));
                webDestination = parts [1];
                Log.i("OLAAA", "doc:" + webDestination);
            } catch (IOException e) {
                // A read failure clears continuarFlujoSinErrores, so onPostExecute below does
                // nothing.
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (continuarFlujoSinErrores) {
                mMarcadores.setWebDestination(webDestination);
                // Each URL ends with webDestination and a slash; callers append a tag, a
                // classification or a group id.
                urlTop = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/WebTag/MULTIWEBTV/" + webDestination + "/";
                urlTipoClasif = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/WebClasif/MULTIWEBTV/" + webDestination + "/1" + "/0";
                urlClasificacion = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/Clasification/MULTIWEBTV/" + webDestination + "/";
                urlTag = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/ByTag/MULTIWEBTV/" + webDestination + "/";
                urlConfig = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/" + webDestination + "/";
                urlGroup = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group2/MULTIWEBTV/" + webDestination + "/";
                //Si existen elementos en el seguir viendo
                if(seguirViendo) {
                    new ComprobarIdsElementosSV().execute("", "");
                } else {
                    //Pedir al servidor datos de los videos
                    new AdquirirElementosTarjetas().execute(urlClasificacion, urlInformacion);
                }
            }
        }
    }
    // Abre la pantalla de error de conexión y detiene la cadena de tareas
    private void abrirPantallaErrorConexion() {
        continuarFlujoSinErrores = false;
        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
        Intent mainIntent = new Intent(getActivity(), ErrorActivity.class);
        mainIntent.putExtra("destino", "main");
        mainIntent.putExtra("mensaje1", mensajeError[indicadorIdioma]);
        mainIntent.putExtra("boton", stringBotonesPantalla[indicadorIdioma]);
        mainIntent.putExtra("titulo", "BroadcasterAndroidTV");
        mainIntent.putExtra("razonError", "error");
        startActivity(mainIntent);
    }
    /**ASYNCTASK**/
    public class AdquirirElementosTarjetas extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // Peticion cantidad total de elementos top.
                objetoCantidad = JsonParser.readJsonFromUrl(urlTop);
                // Elementos Top. NºElementos.
                cantidadElementosTop = objetoCantidad.getInt("num");
                // Json Array que contiene los web_tags.
                json = objetoCantidad.getJSONArray("web_tags");
                // Creamos arrays de elementos top necesarios para los mensajes.
                arrayElementosTop = new String[cantidadElementosTop];
                arrayNombreElementosTopEU = new String[cantidadElementosTop];
                arrayNombreElementosTopES = new String[cantidadElementosTop];
                // Recorremos el JSONArray que contiene los web_tags.
                for (int i = 0; i < cantidadElementosTop; i++) {
                    // Vamos accediendo a la información de cada web_tag mediante el JSONArray.
                    JSONObject actorObject = json.getJSONObject(i);
                    arrayElementosTop[i] = actorObject.getString("TAG");
                    arrayNombreElementosTopEU[i] = actorObject.getString("TAG_EU");
                    arrayNombreElementosTopES[i] = actorObject.getString("TAG_ES");
                }
                // Petición Cantidad total legado.
                objetoCantidad = JsonParser.readJsonFromUrl(urlTipoClasif);
                // Numero total de cantidades legado.
                cantidadClasificacion = objetoCantidad.getInt("num");
                // Json Array que contiene los web_clasif.
                json = objetoCantidad.getJSONArray("web_clasif");
                // Creamos primer array de clasiicacion.
                arrayClasificaciones = new String[cantidadClasificacion];
                // Creamos los arrays con los diferentes idiomas.
                arrayNombreClasificacionesES = new String[cantidadClasificacion];
                arrayNombreClasificacionesEU = new String[cantidadClasificacion];
                // Sized to the classification count so loadRows can swap it for a name array of
                // the same size.
                arrayIdioma = new String[cantidadClasificacion];
                // Recorremos el JSONArray que contiene los web_clasif.
                for (int i = 0; i < cantidadClasificacion; i++) {
                    // Vamos accediendo a la información de cada web_clasif mediante el JSONArray.
                    JSONObject actorObject = json.getJSONObject(i);
                    arrayClasificaciones[i] = actorObject.getString("CLASIFICACION");
                    arrayNombreClasificacionesEU[i] = actorObject.getString("CLASIFICACION_EU");
                    arrayNombreClasificacionesES[i] = actorObject.getString("CLASIFICACION_ES");
                }
                // Rellenamos array con los totales de legado.
                arrayCantidades = new Integer[cantidadClasificacion];
                // Recorremos arrayList
                for (int i = 0; i < cantidadClasificacion; i++){
                    // Peticion para cada elemento legado.
                    objetoCantidad = JsonParser.readJsonFromUrl(params[0] + arrayClasificaciones[i]);
                    // Adquirimos las cantidades por legado.
                    arrayCantidades [i] = objetoCantidad.getInt("num");
                    // Overwritten on every iteration, so the second pass below prefixes images
                    // with the vod_url of the last classification read.
                    vodUrl = objetoCantidad.getString("vod_url");
                    // Sumamos el total de cantidades.
                    cantidadTotal = cantidadTotal + arrayCantidades[i];
                }
                // Creamos array de rutas de imagenes.
                arrayImagenes = new String[cantidadTotal];
                arrayNombres = new String[cantidadTotal];
                arrayDescripciones = new String[cantidadTotal];
                arrayIds = new Integer[cantidadTotal];
                // Running index into the flat arrays across all classifications.
                int contadorSerie = 0;
                // Recorremos arrayList
                for (int i = 0; i < cantidadClasificacion; i++) {
                    // Peticion para cada elemento legado.
                    objetoCantidad = JsonParser.readJsonFromUrl(params[0] + arrayClasificaciones[i]);
                    // Adquirimos los elementos por legado.
                    json = objetoCantidad.getJSONArray("web_group");
                    for(int j = 0; j < arrayCantidades[i]; j++) {
                        JSONObject actorObject = json.getJSONObject(j);
                        arrayIds [contadorSerie] = actorObject.getInt("ID_WEB_GROUP");
                        arrayNombres[contadorSerie] = actorObject.getString("NOMBRE_GROUP");
                        arrayDescripciones[contadorSerie] = actorObject.getString("SHORT_DESC");
                        json2 = actorObject.getJSONArray("images");
                        // A group without images falls back to the still image of the first media
                        // in its group listing.
                        if (json2.length() == 0) {
                            objetoCantidad2 = JsonParser.readJsonFromUrl("http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group/MULTIWEBTV/8/" + arrayIds[contadorSerie]);
                            JSONArray actorArray2 = objetoCantidad2.getJSONArray("web_media");
                            JSONObject actorObject2 = actorArray2.getJSONObject(0);
                            arrayImagenes[contadorSerie] = actorObject2.getString("STILL_URL");
                        } else {
                            // With two or more images the second one is used, otherwise the only
                            // one: three images give index 1, one image gives index 0.
                            String url = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                            arrayImagenes[contadorSerie] = vodUrl + url;
                        }
                        contadorSerie++;
                    }
                }
                // Peticion de la configuracion.
                objetoCantidad = JsonParser.readJsonFromUrl(urlConfig);
                // The configuration response stays in objetoCantidad until the continue-watching
                // loop at the end of this method, since all the blocks below read from it.
                JSONObject streaming = objetoCantidad.getJSONObject("streaming_last");
                String protokoloa = streaming.getString("protokoloa");
                String domeinua = streaming.getString("irudi_domeinua");
                String karpetaStreaming = streaming.getString("irudi_karpeta");
                mensajeErrorDirecto_ES = streaming.getString("msg_error_es");
                mensajeErrorDirecto_EU = streaming.getString("msg_error_eu");
                /** INFORMACIÓN DIRECTOS **/
                cantidadNumeroDirecto = streaming.getInt("num");
                bandwDirecto = streaming.getString("bandwidth_androidtv");
                // Prefix for live channel images, built from protocol, "://", domain and folder.
                // No separator is inserted between domain and folder.
                vodUrl = protokoloa + "://" + domeinua + karpetaStreaming;
                imagenDirecto = new String [cantidadNumeroDirecto];
                descripcionDirecto = new String [cantidadNumeroDirecto];
                arrayNombreDirecto = new String [cantidadNumeroDirecto];
                HlsURLDirecto = new String [cantidadNumeroDirecto];
                urlProgramacion = new String [cantidadNumeroDirecto];
                JSONArray actorArray = streaming.getJSONArray("canales");
                // One entry per live channel, in server order. The list index later becomes the
                // card id and identificadorDirecto.
                for (int j = 0; j < cantidadNumeroDirecto; j++){
                    JSONObject actorObject = actorArray.getJSONObject(j);
                    json2 = actorObject.getJSONArray("images");
                    String path = json2.getJSONObject(0).getString("URL");
                    imagenDirecto[j] = vodUrl + path;
                    HlsURLDirecto[j] = actorObject.getString("hls_url_androidtv");
                    urlProgramacion[j] = actorObject.getString("url_programacion");
                    arrayNombreDirecto[j] = actorObject.getString("name");
                    // The channel name doubles as its description.
                    descripcionDirecto[j] = arrayNombreDirecto[j];
                }

                // Separate token request; its value is kept in token.
                JSONObject actorObject = JsonParser.readJsonFromUrl(url_token);
                token = actorObject.getString("token");

                JSONObject radios = objetoCantidad.getJSONObject("streaming_radios");
                /** INFORMACIÓN RADIOS**/
                cantidadRadios = radios.getInt("num");
                urlCarruselRadio = radios.getString("url_info_fotos");
                arrayNameMarcador = new String [cantidadRadios];
                arrayNombreRadio = new String [cantidadRadios];
                arrayIconoRadio = new String [cantidadRadios];
                arrayImagenesUrlRadio = new String [cantidadRadios];
                arrayIdDestinoRadio = new Integer[cantidadRadios];
                arrayLogoRadio = new String[cantidadRadios];
                arrayUrlStreamingRadio = new String[cantidadRadios];
                arrayAudioLangRadio = new Integer[cantidadRadios];
                JSONArray radiosArray = radios.getJSONArray("canales");
                /** ARRAY AUXILIAR **/
                Integer auxiliar[] = new Integer [cantidadRadios];
                for (int j = 0; j < cantidadRadios; j++){
                    JSONObject actorObject2 = radiosArray.getJSONObject(j);
                    JSONArray posicionIdioma = actorObject2.getJSONArray("orden_idioma");
                    JSONObject posicion = posicionIdioma.getJSONObject(indicadorIdioma);
                    auxiliar[j] = posicion.getInt("posicion");
                }
                /** RADIOS - ESTRUCTURA HASTA TENERLAS EN ORDEN**/
                for(int k = 1; k <= cantidadRadios; k++){
                    for (int j = 0; j < cantidadRadios; j++) {
                        if (k == auxiliar[j]) {
                            JSONObject actorObject3 = radiosArray.getJSONObject(j);
                            arrayNameMarcador[k-1] = actorObject3.getString("name_marcador");
                            arrayNombreRadio[k-1] = actorObject3.getString("name");
                            arrayIconoRadio[k-1] = actorObject3.getString("icono");
                            arrayImagenesUrlRadio[k-1] = actorObject3.getString("url_imagenes");
                            arrayIdDestinoRadio[k-1] = actorObject3.getInt("id_destino");
                            arrayLogoRadio[k-1] = actorObject3.getString("logo");
                            arrayUrlStreamingRadio[k-1] = actorObject3.getString("url_streaming");
                            arrayAudioLangRadio[k-1] = actorObject3.getInt("audio_lang");
                        }
                    }
                }
                /** PROGRAM GUIDE **/
                JSONObject parrilla = objetoCantidad.getJSONObject("parrilla_canales");
                /** INFORMACIÓN PROGRAM GUIDE**/
                numeroCanalesParrilla = parrilla.getInt("numero_canales");
                String karpeta = parrilla.getString("irudi_karpeta");
                // vodUrl now points at the guide image folder and is used for the channel images
                // below.
                vodUrl = protokoloa + "://" + domeinua + karpeta;
                JSONArray actorArrayPrograma = parrilla.getJSONArray("info_canales");
                nombreCanalesParrilla = new String [numeroCanalesParrilla];
                imagenesParrilla = new String [numeroCanalesParrilla];
                urlParrilla = new String  [numeroCanalesParrilla];
                for (int j = 0; j < numeroCanalesParrilla; j++){
                    JSONObject actorObject2 = actorArrayPrograma.getJSONObject(j);
                    nombreCanalesParrilla[j] = actorObject2.getString("nombre_canal");
                    urlParrilla[j] = actorObject2.getString("inicio_parrillaURL");
                    JSONObject actorObject3 = actorObject2.getJSONArray("images").getJSONObject(0);
                    imagenesParrilla[j] = actorObject3.getString("URL");
                    imagenesParrilla[j] = vodUrl + imagenesParrilla[j];
                }
                /** IMAGEN DEFECTO PROGRAM GUIDE **/
                JSONObject imagenDefecto = objetoCantidad.getJSONObject("images");
                JSONArray parrillaAndroid = imagenDefecto.getJSONArray("parrillaAndroid");
                parrillaAndroid.getJSONObject(indicadorIdioma).getJSONArray("imgCanales");
                JSONArray parrillaImagen = parrillaAndroid.getJSONObject(indicadorIdioma).getJSONArray("imgCanales");
                for(int i = 0; i < parrillaImagen.length(); i++) {
                    imagenesParrilla[i] = vodUrl + parrillaImagen.getString(i);
                }
                /** ELEMENTOS MENU HEADER **/
                JSONArray menuHeader = objetoCantidad.getJSONArray("menu_header");
                elementosHeader = new String[menuHeader.length()];
                for(int i = 0; i < menuHeader.length(); i++) {
                    JSONObject contenidoMenu = menuHeader.getJSONObject(i);
                    JSONArray contenido = contenidoMenu.getJSONArray("contenido_header");
                    List<String> listContenido = new ArrayList<String>();
                    for(int j = 0; j < contenido.length(); j++) {
                        listContenido.add(contenido.getString(j));
                    }
                    elementosHeader[i] = listContenido.get(indicadorIdioma);
                }
                /** ELEMENTOS MENU FOOTER **/
                JSONArray menuFooter = objetoCantidad.getJSONArray("menu_footer");
                elementosFooter = new String[menuFooter.length()];
                for(int i = 0; i < menuFooter.length(); i++) {
                    JSONObject menuTextos = menuFooter.getJSONObject(i);
                    JSONArray contenidoTextos = menuTextos.getJSONArray("contenido_footer");
                    List<String> listTextos = new ArrayList<String>();
                    for(int j = 0; j < contenidoTextos.length(); j++) {
                        listTextos.add(contenidoTextos.getString(j));
                    }
                    elementosFooter[i] = listTextos.get(indicadorIdioma);
                }
                /** ELEMENTOS SEGUIR VIENDO **/
                JSONArray stringCaducidad7 = objetoCantidad.getJSONArray("string_caducidad");
                JSONObject contenidoTextos2 = stringCaducidad7.getJSONObject(indicadorIdioma);
                stringCaducidad7dias = contenidoTextos2.getString("dias7");
                stringCaducidadHoy = contenidoTextos2.getString("hoy");
                /** ELEMENTOS DE IDIOMA **/
                JSONObject streamingIdioma = objetoCantidad.getJSONObject("streaming");
                String protokoloaIdioma = streamingIdioma.getString("protokoloa");
                String domeinuaIdioma = streamingIdioma.getString("irudi_domeinua");
                String karpetaIdioma = streamingIdioma.getString("irudi_karpeta");
                String carpetaImagenesIdioma = protokoloaIdioma + "://" + domeinuaIdioma + karpetaIdioma;
                JSONObject imagenesAndroid = objetoCantidad.getJSONObject("images");
                JSONObject idiomaAndroid = imagenesAndroid.getJSONObject("idioma");
                JSONObject Androidtv = idiomaAndroid.getJSONObject("androidtv");
                JSONArray cadenaImagenesIdioma = Androidtv.getJSONArray("contenido");
                JSONArray cadenaImagenesBasicas = cadenaImagenesIdioma.getJSONArray(indicadorIdioma);
                imagenesIdioma = new String[cadenaImagenesIdioma.length()];
                List<String> listTextosImagenes = new ArrayList<String>();
                for(int i = 0; i < cadenaImagenesBasicas.length(); i++) {
                    listTextosImagenes.add(cadenaImagenesBasicas.getString(i));
                    imagenesIdioma[i] = carpetaImagenesIdioma + listTextosImagenes.get(i);
                }
                /** MENU SEGUIR VIENDO **/
                JSONArray menuSV = objetoCantidad.getJSONArray("menu_seguir_viendo");
                JSONObject menuSV1 = menuSV.getJSONObject(indicadorIdioma);
                JSONArray contenidoSV = menuSV1.getJSONArray("contenido_seguir_viendo");
                cadenaGuidedStep = new String[contenidoSV.length()];
                List<String> listSV = new ArrayList<String>();
                for(int i = 0; i < contenidoSV.length(); i++) {
                    listSV.add(contenidoSV.getString(i));
                    cadenaGuidedStep[i] = listSV.get(i);
                }
                // The search results caption is picked by language; getClasif later stores it in
                // Marcadores.
                JSONArray resultados = objetoCantidad.getJSONArray("string_resultado_busc");
                String[] resultadoBusqueda = new String[resultados.length()];
                List<String> listResultados = new ArrayList<String>();
                for(int i = 0; i < resultados.length(); i++) {
                    listResultados.add(resultados.getString(i));
                    resultadoBusqueda[i] = listResultados.get(i);
                }
                stringResultadoBusqueda = resultadoBusqueda[indicadorIdioma];
                /** MENSAJES DE ERROR **/
                JSONObject androidtv = objetoCantidad.getJSONObject("androidtv");
                JSONObject pantallaError = androidtv.getJSONObject("pantallaError");
                JSONArray arrayMensajes = pantallaError.getJSONArray("msg");
                arrayMsgPantallaError = new String[arrayMensajes.length()];
                List<String> listMensajes = new ArrayList<String>();
                for(int i = 0; i < arrayMensajes.length(); i++) {
                    listMensajes.add(arrayMensajes.getString(i));
                    arrayMsgPantallaError[i] = listMensajes.get(i);
                }
                arrayMensajes = pantallaError.getJSONArray("boton");
                arrayMsgBotonError = new String[arrayMensajes.length()];
                listMensajes = new ArrayList<String>();
                for(int i = 0; i < arrayMensajes.length(); i++) {
                    listMensajes.add(arrayMensajes.getString(i));
                    arrayMsgBotonError[i] = listMensajes.get(i);
                }
                /** HORARIO HORA INVIERNO O HORA VERANO **/
                JSONObject infoGeneral = objetoCantidad.getJSONObject("info_general");
                gmt = infoGeneral.getInt("gmt");
                //Orden Lista Playlist
                JSONObject orden = infoGeneral.getJSONObject("ordenListaPlaylist");
                String ordenPlaylistM = orden.getString("ordenPlaylist");
                if(ordenPlaylistM.equals("inverso")) {
                    ordenPlaylist = 1;
                }
                //Orden Content Playlist
                String ordenContent = orden.getString("ordenContentPlaylist");
                if(ordenContent.equals("inverso")) {
                    ordenContentPlaylist = 1;
                }
                /** VARIABLE BUSCADOR **/
                JSONObject buscador = infoGeneral.getJSONObject("buscador");
                JSONObject androidBuscador = buscador.getJSONObject("Android");
                env = androidBuscador.getString("env");
                /**VERSION DVR**/
                JSONObject dvr = infoGeneral.getJSONObject("DVR");
                permisoDvr = dvr.getBoolean("Android");
                /**VERSION PLAYLIST**/
                JSONObject playlist = infoGeneral.getJSONObject("playList");
                playListMode = playlist.getBoolean("Android");
                playListMode = true;
                /**VERSION FASTFORWARD**/
                JSONObject fastForward = infoGeneral.getJSONObject("fastForward");
                JSONObject fastForwardAndroid = fastForward.getJSONObject("Android");
                permisoFF = fastForwardAndroid.getBoolean("estado");
                /**VERSION REDUNDANCIA ON**/
                JSONObject redundanciaTV = infoGeneral.getJSONObject("redundanciaTV");
                redundancia = redundanciaTV.getString("Android");
                /**RESTRINGIDOS**/
                JSONArray restringidos = infoGeneral.getJSONArray("ids_restringidos");
                arrayIdRestringidos = new String[restringidos.length()];
                List<String> listaRestringidos = new ArrayList<String>();
                for(int i = 0; i < restringidos.length(); i++) {
                    listaRestringidos.add(restringidos.getString(i));
                    arrayIdRestringidos[i] = listaRestringidos.get(i);
                }
                /**VERSION GEO **/
                // Versiones bloqueadas por GEO
                JSONObject geoBloqueo = infoGeneral.getJSONObject("versiones_geo_bloqueadas");
                if(geoBloqueo.getString("Android").equals(versionAppAndroid)) {
                    permisoGeo = true;
                } else {
                    permisoGeo = false;
                }
                // idsGeo is filled only when permisoGeo is true; otherwise it keeps whatever it
                // held before.
                if(permisoGeo) {
                    JSONArray geoIds = infoGeneral.getJSONArray("ids_geo_Android");
                    idsGeo = new Integer[geoIds.length()];
                    List<String> listaGeo = new ArrayList<String>();
                    for(int i = 0; i < geoIds.length(); i++) {
                        listaGeo.add(geoIds.getString(i));
                        idsGeo[i] = Integer.parseInt(listaGeo.get(i));
                    }
                }
                /**Programas Euskara**/
                JSONArray programas = infoGeneral.getJSONArray("programas_EU");
                programasEuskara = new Integer[programas.length()];
                List<String> listaProgramasEuskara = new ArrayList<String>();
                for(int i = 0; i < programas.length(); i++) {
                    listaProgramasEuskara.add(programas.getString(i));
                    programasEuskara[i] = Integer.parseInt(listaProgramasEuskara.get(i));
                }
                /**Programas Castellano**/
                programas = infoGeneral.getJSONArray("programas_ES");
                programasCastellano = new Integer[programas.length()];
                List<String> listaProgramasCastellano = new ArrayList<String>();
                for(int i = 0; i < programas.length(); i++) {
                    listaProgramasCastellano.add(programas.getString(i));
                    programasCastellano[i] = Integer.parseInt(listaProgramasCastellano.get(i));
                }
                /**MARCADORES**/
                JSONObject marcadores = infoGeneral.getJSONObject("marcadores");
                JSONObject marcadoresAndroid = marcadores.getJSONObject("Android");
                permisoMarcadores = marcadoresAndroid.getString("status");
                urlMarcadores = marcadoresAndroid.getString("url");

                // Details for each continue-watching record. This runs only when seguirViendo is
                // true, and cantidadSV and cadenaSV must already reflect the records kept by the
                // earlier checks.
                if(seguirViendo) {
                    imagenSV = new String[cantidadSV];
                    nombreCompletoSV = new String[cantidadSV];
                    duracionSV = new Integer[cantidadSV];
                    progressSV = new Integer[cantidadSV];
                    namePlayListSV = new String[cantidadSV];
                    descripcionSV = new String[cantidadSV];
                    currentTimeSV = new int[cantidadSV];
                    nameProgramaSV = new String[cantidadSV];
                    dvrSV = new Boolean[cantidadSV];
                    broadcastDateSV = new String[cantidadSV];
                    // Datos del seguir viendo
                    for(int k = 0; k < cantidadSV; k++){
                        String[] items = cadenaSV[k].split("@@");
                        // Field 0 of each record is the chapter id used to fetch the video's data.
                        objetoCantidad = JsonParser.readJsonFromUrl(urlVideo + items[0] + "/");
                        namePlayListSV[k] = objetoCantidad.getString("name_playlist");
                        nameProgramaSV[k] = objetoCantidad.getString("name_group");
                        JSONObject actorObject2 = objetoCantidad.getJSONArray("web_media").getJSONObject(0);
                        imagenSV[k] = actorObject2.getString("STILL_URL");
                        // Name and description prefer the video's own language and fall back to
                        // the other one; after that, names become "..." and descriptions a single
                        // space.
                        if (actorObject2.getString("IDIOMA").equals("EU")) {
                            try {
                                nombreCompletoSV[k] = actorObject2.getString("NAME_EU");
                            } catch (JSONException e){
                                try {
                                    nombreCompletoSV[k] = actorObject2.getString("NAME_ES");
                                } catch (JSONException e2){
                                    nombreCompletoSV[k] = "...";
                                }
                            }
                            try {
                                descripcionSV[k] = actorObject2.getString("SHORT_DESC_EU");
                            } catch (JSONException e){
                                try {
                                    descripcionSV[k] = actorObject2.getString("SHORT_DESC_ES");
                                } catch (JSONException e2){
                                    descripcionSV[k] = " ";
                                }
                            }
                        } else {
                            try {
                                nombreCompletoSV[k] = actorObject2.getString("NAME_ES");
                            } catch (JSONException e){
                                try {
                                    nombreCompletoSV[k] = actorObject2.getString("NAME_EU");
                                } catch (JSONException e2){
                                    nombreCompletoSV[k] = "...";
                                }
                            }
                            try {
                                descripcionSV[k] = actorObject2.getString("SHORT_DESC_ES");
                            } catch (JSONException e){
                                try {
                                    descripcionSV[k] = actorObject2.getString("SHORT_DESC_EU");
                                } catch (JSONException e2){
                                    descripcionSV[k] = " ";
                                }
                            }
                        }
                        // A null name is replaced by "..." because getClasif later splits every
                        // name.
                        if(nombreCompletoSV[k] == null){
                            nombreCompletoSV[k] = "...";
                        }
                        //Duración
                        if(actorObject2.getString("ID") == "null"){
                            // Recording case: the duration is the stream window in seconds times
                            // 1000, so STR_START 100 and STR_END 3700 give 3,600,000 ms, and the
                            // broadcast date is kept. The other branch takes LENGTH as the
                            // duration and END_DATE.
                            duracionSV[k] = (actorObject2.getInt("STR_END") - actorObject2.getInt("STR_START")) * 1000;
                            dvrSV[k] = true;
                            broadcastDateSV[k] = actorObject2.getString("BROADCST_DATE");
                        } else {
                            duracionSV[k] = actorObject2.getInt("LENGTH");
                            dvrSV[k] = false;
                            broadcastDateSV[k] = actorObject2.getString("END_DATE");
                        }
                        //Progreso, against the duration in milliseconds; none while it is unknown
                        currentTimeSV[k] = Integer.parseInt(items[1]) / 1000;
                        // Seconds times 100000 divided by milliseconds gives a percentage: 90 s of
                        // a 180,000 ms video gives 50. The long constant keeps the product from
                        // overflowing int for positions above about 21,474 seconds.
                        progressSV[k] = duracionSV[k] > 0 ? (int) (currentTimeSV[k] * 100000L / duracionSV[k]) : 0;
                    }
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return vodUrl;
        }
        @Override
        protected void onPostExecute(String result) {
            if (continuarFlujoSinErrores) {
                new adquirirIdsDestacadosEU().execute();
            }
        }
    }
    /**ASYNCTASK**/
    public class adquirirIdsDestacadosEU extends AsyncTask<String, String, Integer[]>{
        @Override
        protected Integer[] doInBackground(String... params) {
            Integer[] arrayId = null;
            try {
                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + arrayElementosTop[0]);
                cantidadDestacadosEU = objetoCantidad.getInt("num");
                vodUrl = objetoCantidad.getString("vod_url");
                json = objetoCantidad.getJSONArray("web_group");
                arrayId = new Integer[cantidadDestacadosEU];
                for(int i = 0; i < cantidadDestacadosEU; i++){
                    JSONObject actorObject = json.getJSONObject(i);
                    arrayId[i] = actorObject.getInt("ID_WEB_GROUP");
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return arrayId;
        }

        @Override
        protected void onPostExecute(Integer[] arrDestacadosEU) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            // One true flag per item: with 5 items, getDestacadosEU receives five trues and builds
            // arrays of length 5.
            Boolean [] array = new Boolean[cantidadDestacadosEU];
            for (int i = 0; i < cantidadDestacadosEU; i++){
                array[i] = true;
            }
            numeroNOGeo = cantidadDestacadosEU;
            new getDestacadosEU().execute(array);
        }
    }
    /**ASYNCTASK**/
    public class comprobarIdsGeoDestacadosEU extends AsyncTask<Integer, Boolean, Boolean []>{
        Boolean error = false;
        @Override
        @SuppressLint("WrongThread")
        protected Boolean[] doInBackground(Integer... arrDestacadosEU) {
            try {
                // Se continua desde el ultimo id comprobado
                for(int j = contadorIds; j < arrDestacadosEU.length; j++){
                    objetoCantidad = JsonParser.readJsonFromUrl(urlGroup + arrDestacadosEU[j]);
                    json = objetoCantidad.getJSONArray("web_media");
                    for(int i = 0; i < json.length(); i++) {
                        JSONObject actorObject3 = json.getJSONObject(i);
                        if (actorObject3.getString("ID_GEO_TYPE").equals("1")) {
                            arrayEstado[contadorIds] = true;
                            numeroNOGeo++;
                            // Jumping the index to the last element ends the media loop, and the
                            // check below then advances contadorIds once for this group.
                            i = json.length() - 1;
                        } else {
                            arrayEstado[contadorIds] = false;
                        }
                        if (i == (json.length() - 1)) {
                            contadorIds++;
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                error = true;
                arrayEstado[contadorIds] = false;
                contadorIds++;
                new comprobarIdsGeoDestacadosEU().execute(arrDestacadosEU);
                e.printStackTrace();
            }
            return arrayEstado;
        }
        @Override
        protected void onPostExecute(Boolean [] array) {
            if (!error){
                new getDestacadosEU().execute(array);
            }
        }
    }
    /**ASYNCTASK**/
    public class getDestacadosEU extends AsyncTask<Boolean, String, String> {
        @Override
        protected String doInBackground(Boolean... arrayBooleanEU) {
            try {
                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + arrayElementosTop[0]);
                cantidadDestacadosEU = numeroNOGeo;
                vodUrl = objetoCantidad.getString("vod_url");
                json = objetoCantidad.getJSONArray("web_group");
                arrayIdDestacadosEU = new Integer[numeroNOGeo];
                nombreDestacadosEU = new String[numeroNOGeo];
                descripcionDestacadosEU = new String[numeroNOGeo];
                imagenDestacadosEU = new String[numeroNOGeo];
                arrayViewModeEU = new Integer[numeroNOGeo];
                int contadorValidos = 0;
                for(int i = 0; i < objetoCantidad.getInt("num"); i++) {
                    if(arrayBooleanEU[i]){
                        JSONObject actorObject = json.getJSONObject(i);
                        arrayIdDestacadosEU[contadorValidos] = actorObject.getInt("ID_WEB_GROUP");
                        nombreDestacadosEU[contadorValidos] = actorObject.getString("NOMBRE_GROUP");
                        descripcionDestacadosEU[contadorValidos] = actorObject.getString("SHORT_DESC");
                        arrayViewModeEU[contadorValidos] = actorObject.getInt("VIEW_MODE");
                        // View mode 1 opens a playlist. When playlists are disabled, the item
                        // falls back to mode 0, the details screen.
                        if(arrayViewModeEU[contadorValidos] == 1 && !playListMode) {
                            arrayViewModeEU[contadorValidos] = 0;
                        }
                        json2 = actorObject.getJSONArray("images");
                        if (json2.length() == 0) {
                            objetoCantidad2 = JsonParser.readJsonFromUrl(urlGroup + arrayIdDestacadosEU[i]);
                            JSONArray actorArray2 = objetoCantidad2.getJSONArray("web_media");
                            JSONObject actorObject2 = actorArray2.getJSONObject(0);
                            imagenDestacadosEU[contadorValidos] = actorObject2.getString("STILL_URL");
                        } else {
                            String url = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                            imagenDestacadosEU[contadorValidos] = vodUrl + url;
                        }
                        contadorValidos++;
                    }
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (continuarFlujoSinErrores) {
                new adquirirIdsDestacadosES().execute();
            }
        }
    }
    /**ASYNCTASK**/
    public class adquirirIdsDestacadosES extends AsyncTask<String, String, Integer[]>{
        @Override
        protected Integer[] doInBackground(String... params) {
            Integer[] arrayId = null;
            try {
                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + arrayElementosTop[1]);
                cantidadDestacadosES = objetoCantidad.getInt("num");
                vodUrl = objetoCantidad.getString("vod_url");
                json = objetoCantidad.getJSONArray("web_group");
                arrayId = new Integer[cantidadDestacadosES];
                for(int i = 0; i < cantidadDestacadosES; i++){
                    JSONObject actorObject = json.getJSONObject(i);
                    arrayId[i] = actorObject.getInt("ID_WEB_GROUP");
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return arrayId;
        }

        @Override
        protected void onPostExecute(Integer[] arrDestacadosES) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            Boolean [] array = new Boolean[cantidadDestacadosES];
            for (int i = 0; i < cantidadDestacadosES; i++){
                array[i] = true;
            }
            numeroNOGeo = cantidadDestacadosES;
            new getDestacadosES().execute(array);
        }
    }
    /**ASYNCTASK**/
    public class comprobarIdsGeoDestacadosES extends AsyncTask<Integer, Boolean, Boolean []>{
        Boolean error = false;
        @Override
        @SuppressLint("WrongThread")
        protected Boolean[] doInBackground(Integer... arrDestacadosES) {
            try {
                for(int j = 0; j < arrDestacadosES.length; j++){
                    objetoCantidad = JsonParser.readJsonFromUrl(urlGroup + arrDestacadosES[j]);
                    json = objetoCantidad.getJSONArray("web_media");
                    for(int i = 0; i < json.length(); i++) {
                        JSONObject actorObject3 = json.getJSONObject(i);
                        if (actorObject3.getString("ID_GEO_TYPE").equals("1")) {
                            arrayEstado[contadorIds] = true;
                            numeroNOGeo++;
                            i = json.length() - 1;
                        } else {
                            arrayEstado[contadorIds] = false;
                        }
                        if (i == (json.length() - 1)) {
                            contadorIds++;
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                error = true;
                arrayEstado[contadorIds] = false;
                contadorIds++;
                new comprobarIdsGeoDestacadosES().execute(arrDestacadosES);
                e.printStackTrace();
            }
            return arrayEstado;
        }
        @Override
        protected void onPostExecute(Boolean [] array) {
            if (!error){
                new getDestacadosES().execute(array);
            }
        }
    }
    /**ASYNCTASK**/
    public class getDestacadosES extends AsyncTask<Boolean, String, String> {
        @Override
        protected String doInBackground(Boolean... arrayBooleanES) {
            try {
                objetoCantidad = JsonParser.readJsonFromUrl(urlTag + arrayElementosTop[1]);
                cantidadDestacadosES = numeroNOGeo;
                vodUrl = objetoCantidad.getString("vod_url");
                json = objetoCantidad.getJSONArray("web_group");
                arrayIdDestacadosES = new Integer[numeroNOGeo];
                nombreDestacadosES = new String[numeroNOGeo];
                descripcionDestacadosES = new String[numeroNOGeo];
                imagenDestacadosES = new String[numeroNOGeo];
                arrayViewModeES = new Integer[numeroNOGeo];
                int contadorValidos = 0;
                for(int i = 0; i < objetoCantidad.getInt("num"); i++) {
                    if(arrayBooleanES[i]){
                        JSONObject actorObject = json.getJSONObject(i);
                        arrayIdDestacadosES[contadorValidos] = actorObject.getInt("ID_WEB_GROUP");
                        nombreDestacadosES[contadorValidos] = actorObject.getString("NOMBRE_GROUP");
                        descripcionDestacadosES[contadorValidos] = actorObject.getString("SHORT_DESC");
                        arrayViewModeES[contadorValidos] = actorObject.getInt("VIEW_MODE");
                        if(arrayViewModeES[contadorValidos] == 1 && !playListMode) {
                            arrayViewModeES[contadorValidos] = 0;
                        }
                        json2 = actorObject.getJSONArray("images");
                        if (json2.length() == 0) {
                            objetoCantidad2 = JsonParser.readJsonFromUrl(urlGroup + arrayIdDestacadosES[i]);
                            JSONArray actorArray2 = objetoCantidad2.getJSONArray("web_media");
                            JSONObject actorObject2 = actorArray2.getJSONObject(0);
                            imagenDestacadosES[contadorValidos] = actorObject2.getString("STILL_URL");
                        } else {
                            String url = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                            imagenDestacadosES[contadorValidos] = vodUrl + url;
                        }
                        contadorValidos++;
                    }
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (continuarFlujoSinErrores) {
                new adquirirNumeroTotalClasif().execute("","");
            }
        }
    }
    /**ASYNCTASK**/
    public class adquirirNumeroTotalClasif extends AsyncTask<String, Boolean, Integer>{
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Rellenamos array con los totales de legado.
                cantidadTotal = 0;
                arrayCantidades = new Integer[cantidadClasificacion];
                // Recorremos arrayList
                for (int i = 0; i < cantidadClasificacion; i++){
                    // Peticion para cada elemento legado.
                    objetoCantidad = JsonParser.readJsonFromUrl(urlClasificacion + arrayClasificaciones[i]);
                    // Adquirimos las cantidades por legado.
                    arrayCantidades[i] = objetoCantidad.getInt("num");
                    // Sumamos el total de cantidades.
                    cantidadTotal = cantidadTotal + arrayCantidades[i];
                    if(i == 0) {
                        vodUrl = objetoCantidad.getString("vod_url");
                    }
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return cantidadTotal;
        }
        @Override
        protected void onPostExecute(Integer cantidadTotal) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            Boolean[] array = new Boolean[cantidadTotal];
            for( int i = 0; i < cantidadTotal; i++){
                array[i] = true;
            }
            numeroNOGeo = cantidadTotal;
            new getClasif().execute(array);
        }
    }
    /**ASYNCTASK**/
    public class comprobarIdsGeoClasif extends AsyncTask<Integer, Boolean, Boolean []>{
        Boolean error = false;
        @Override
        @SuppressLint("WrongThread")
        protected Boolean[] doInBackground(Integer... cantidadEliminar) {
            try {
                for (int j = 0; j < cantidadClasificacion; j++) {
                    objetoCantidad = JsonParser.readJsonFromUrl(urlClasificacion + arrayClasificaciones[j]);
                    json = objetoCantidad.getJSONArray("web_group");
                    for (int i = 0; i < arrayCantidades[j]; i++) {
                        if (!permisoGeo) {
                            arrayEstado[contadorIds] = true;
                            contadorIds++;
                        } else {
                            JSONObject actorObject3 = json.getJSONObject(i);
                            Integer idSerie = actorObject3.getInt("ID_WEB_GROUP");
                            Boolean fallo = false;
                            try {
                                // A group that fails to load is marked as dropped and counted, and
                                // the scan moves to the next item.
                                actorObject3 = JsonParser.readJsonFromUrl(urlGroup + idSerie);
                            } catch (IOException | JSONException e) {
                                arrayEstado[contadorIds] = false;
                                contadorIds++;
                                fallo = true;
                            }
                            if (!fallo) {
                                Integer cantidadCapitulos = actorObject3.getInt("num");
                                JSONArray actorArray = actorObject3.getJSONArray("web_media");
                                for (int k = 0; k < cantidadCapitulos; k++) {
                                    JSONObject capitulo = actorArray.getJSONObject(k);
                                    if (capitulo.getString("ID_GEO_TYPE").equals("1")) {
                                        arrayEstado[contadorIds] = true;
                                        numeroNOGeo++;
                                        // Jumping to the last chapter ends the loop, and the check
                                        // below advances contadorIds once for this group.
                                        k = cantidadCapitulos - 1;
                                    } else {
                                        arrayEstado[contadorIds] = false;
                                    }
                                    if (k == (cantidadCapitulos - 1)) {
                                        contadorIds++;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
                Intent mainIntent = new Intent(getActivity(), ErrorActivity.class);
                mainIntent.putExtra("destino", "main");
                mainIntent.putExtra("mensaje1", arrayMsgPantallaError[indicadorIdioma]);
                mainIntent.putExtra("boton", arrayMsgBotonError[indicadorIdioma]);
                mainIntent.putExtra("titulo", "BroadcasterAndroidTV");
                mainIntent.putExtra("razonError", "error");
                startActivity(mainIntent);
                e.printStackTrace();
            }
            return arrayEstado;
        }
        @Override
        protected void onPostExecute(Boolean [] array) {
            if(!error) {
                new getClasif().execute(array);
            }
        }
    }
    /**ASYNCTASK**/
    public class getClasif extends AsyncTask<Boolean, String, String> {
        @Override
        protected String doInBackground(Boolean... eliminarNOGeo) {
            Integer posicion = 0, cantidadValores = 0, contadorElementos = 0;
            arrayImagenes = new String [numeroNOGeo];
            arrayIds = new  Integer [numeroNOGeo];
            arrayNombres = new String [numeroNOGeo];
            arrayDescripciones = new String [numeroNOGeo];
            arrayViewModeClasif = new Integer [numeroNOGeo];
            try {
                for (int j = 0; j < cantidadClasificacion; j++) {
                    objetoCantidad = JsonParser.readJsonFromUrl(urlClasificacion + arrayClasificaciones[j]);
                    json = objetoCantidad.getJSONArray("web_group");
                    for (int i = 0; i < arrayCantidades[j]; i++) {
                        if(eliminarNOGeo[contadorElementos]){
                            cantidadValores++;
                            JSONObject actorObject2 = json.getJSONObject(i);
                            arrayIds[posicion] = actorObject2.getInt("ID_WEB_GROUP");
                            arrayNombres[posicion] = actorObject2.getString("NOMBRE_GROUP");
                            arrayDescripciones[posicion] = actorObject2.getString("SHORT_DESC");
                            arrayViewModeClasif[posicion] = actorObject2.getInt("VIEW_MODE");
                            if(arrayViewModeClasif[posicion] == 1 && !playListMode) {
                                arrayViewModeClasif[posicion] = 0;
                            }
                            json2 = actorObject2.getJSONArray("images");
                            if (json2.length() == 0) {
                                objetoCantidad2 = JsonParser.readJsonFromUrl("http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Group2/MULTIWEBTV/8/" + arrayIds[posicion]);
                                JSONArray actorArray2 = objetoCantidad2.getJSONArray("web_media");
                                JSONObject actorObject3 = actorArray2.getJSONObject(0);
                                arrayImagenes[posicion] = actorObject3.getString("STILL_URL");
                            } else {
                                String url = json2.getJSONObject(json2.length() > 1 ? 1 : 0).getString("URL");
                                // Here the image prefix is read from this classification's own
                                // response instead of from vodUrl.
                                arrayImagenes[posicion] = objetoCantidad.getString("vod_url") + url;
                            }
                            posicion++;
                        }
                        contadorElementos++;
                    }
                    arrayCantidades[j] = cantidadValores;
                    cantidadValores = 0;
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            // Marcadores receives these configuration values here because this is the first point
            // where all of them are loaded.
            mMarcadores.setPermisoMarcadores(permisoMarcadores);
            mMarcadores.setStringResultadoBusqueda(stringResultadoBusqueda);
            mMarcadores.setUrlMarcadores(urlMarcadores);
            // Updates the DVR flags of the continue-watching records before their cards are built.
            comprobarElementosSV();
            nameSerieSV = new String[cantidadSV];
            for(int k = 0; k < cantidadSV ; k++){
                // The series name is the text inside the first pair of parentheses. "Chapter
                // (Series) 3" splits into "Chapter " and "Series) 3", and cutting the second part
                // at ")" leaves "Series". Without "(", the whole name is used, cut at any ")".
                String[] nombre = nombreCompletoSV[k].split("[(]");
                String[] nombre2 = nombre[nombre.length > 1 ? 1 : 0].split("[)]");
                nameSerieSV[k] = nombre2[0];
            }
            if (idioma == "Euskara") {
                arrayNombreElementosTop = arrayNombreElementosTopEU;
            } else {
                arrayNombreElementosTop = arrayNombreElementosTopES;
            }
            // comprobarFavoritos ends by removing the spinner and drawing the rows, either
            // directly or through AdquirirInfoFavPlaylist.
            comprobarFavoritos();
        }
    }
    /**
     * For recordings with no expiry date, checks whether broadcast start plus duration has already
     * passed and, if so, clears dvrSV for that record. Dates and times are turned into yyyyMMdd
     * and HHmmss numbers, so a plain integer comparison follows calendar order.
     */
    public void comprobarElementosSV(){
        for(int i = 0; i < cantidadSV ; i++){
            String[] elemento = cadenaSV[i].split("@@");
            String comprobar = elemento[3];

            if (comprobar.equals("null") && dvrSV[i]){
                // broadcastDateSV holds "date time", with the date parts joined by "-" and the
                // time parts by ":".
                String[] result = broadcastDateSV[i].split(" ");
                //Obtenemos la hora de emision split de nuevo
                String horaEmision[] = result[1].split(":");
                //Obtenemos la fecha split de nuevo
                String fechaEmision[] = result[0].split("-");
                //Obtenemos hora actual
                String[] horaActual = new String[6];
                // Fills the six strings from the device's default time zone, not from the
                // Europe/Madrid calendar used elsewhere in this class.
                definirFechaActual(horaActual, mCalendar);
                //Como obtenemos hora de inicio, lo pasamos a segundos
                Integer horaInicio = (Integer.parseInt(horaEmision[0])*3600)+(Integer.parseInt(horaEmision[1])*60)+Integer.parseInt(horaEmision[2]);
                //Sumamos a la hora de emisión el tiempo de duración a partir de la hora de inicio calculada en segundos
                Integer suma = horaInicio + duracionSV[i]/1000;
                //Reconvertimos a formato hora la hora de emisión + la duración
                String horaHHEmision = Integer.toString(Math.round(suma/3600));
                if (Integer.parseInt(horaHHEmision)<10) {
                    horaHHEmision = "0" + horaHHEmision;
                }
                String horaMMEmision = Integer.toString(Math.round((suma%3600)/60));
                if (Integer.parseInt(horaMMEmision)<10) {
                    horaMMEmision = "0" + horaMMEmision;
                }
                String horaSSEmision = Integer.toString(Math.round((suma%3600)%60));
                if (Integer.parseInt(horaSSEmision)<10) {
                    horaSSEmision = "0" + horaSSEmision;
                }
                //Agregamos el cero en la fecha y hora actual si es menor que 10
                for (int k = 0; k < 6; k++) {
                    // Pads each value to two digits; the year is unaffected because it is never
                    // below 10.
                    horaActual[k] = (Integer.parseInt(horaActual[k])<10 ? "0" + horaActual[k] : horaActual[k]);
                }
                // The month and day of the broadcast date get the same padding; the year at index
                // 0 is left as read.
                for (int k = 1; k < 3; k++) {
                    if (fechaEmision[k].length() < 2) {
                        fechaEmision[k] = "0" + fechaEmision[k];
                    }
                }
                //Concatenamos todo
                String fechaEmisionTotal = fechaEmision[0] + fechaEmision[1] + fechaEmision[2];
                String fechaActual = horaActual[0] + horaActual[1] + horaActual[2];
                String horaFinEmision = horaHHEmision + horaMMEmision + horaSSEmision;
                String horaActualTotal = horaActual[3] + horaActual[4] + horaActual[5];

                //Comparamos el fin de la emision con la fecha y hora actual
                if( Integer.parseInt(fechaEmisionTotal) < Integer.parseInt(fechaActual) ) {
                    dvrSV[i] = false;
                } else if(Integer.parseInt(fechaEmisionTotal) == Integer.parseInt(fechaActual)) {
                    if(Integer.parseInt(horaFinEmision) <= Integer.parseInt(horaActualTotal)) {
                        dvrSV[i] = false;
                    }
                }

            }

        }

    }

    /**
     * Loads the schedule of the clicked live channel, finds the programme on air and how far into
     * it the current time is, fills Marcadores with that programme's ids and starts
     * PlaybackOverlayActivity. identificadorDirecto must already hold the channel index.
     */
    public class AdquirirInfoDirecto extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "AsyncTask");
            getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commit();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // urlProgramacion is indexed by the channel card's id, which loadRows numbers from
                // 0 in channel order.
                objetoCantidad = JsonParser.readJsonFromUrl(urlProgramacion[identificadorDirecto]);
                /** INFORMACIÓN HORARIO**/
                cantidadDirecto = objetoCantidad.getInt("num");
                JSONArray actorArrayPrograma = objetoCantidad.getJSONArray("epg");
                onairDate = new String[cantidadDirecto];
                idWebMediaArray = new Integer[cantidadDirecto];
                HLS_url = new String [cantidadDirecto];
                language = new String [cantidadDirecto];
                title = new String[cantidadDirecto];
                duration = new Integer[cantidadDirecto];
                assetIdArray = new String [cantidadDirecto];
                productCodeArray = new String [cantidadDirecto];
                chapterArray = new String [cantidadDirecto];
                langArray = new String [cantidadDirecto];
                geoArray = new String [cantidadDirecto];
                /** INFORMACIÓN PROGRAMA ACTUAL**/
                for(int i = 0; i < cantidadDirecto; i++){
                    JSONObject actorObject2 = actorArrayPrograma.getJSONObject(i);
                    onairDate[i] = actorObject2.getString("onairdate");
                    // Missing optional fields get defaults (0 or empty), so one incomplete
                    // programme does not fail the whole schedule.
                    try {
                        idWebMediaArray[i] = actorObject2.getInt("id_web_media");
                    } catch (JSONException e1) {
                        idWebMediaArray[i] = 0;
                    }
                    try {
                        HLS_url[i] = actorObject2.getString("hls_url");
                    } catch (JSONException e2) {
                        HLS_url[i] = "";
                    }
                    try {
                        language[i] = actorObject2.getString("language");
                    } catch (JSONException e3) {
                        // Without a language the title is first set empty; the branch below then
                        // tries title_baq.
                        language[i] = "";
                        title[i] = "";
                    }
                    // "spa" programmes use the Castellano title; every other value, including an
                    // empty one, uses title_baq.
                    if (language[i].equals("spa")){
                        try {
                            title[i] = actorObject2.getString("title_spa");
                        } catch (JSONException e4) {
                            title[i] = "";
                        }
                    } else {
                        try {
                            title[i] = actorObject2.getString("title_baq");
                        } catch (JSONException e5) {
                            title[i] = "";
                        }
                    }
                    // These five ids are all or nothing: if any one of them is missing, all five
                    // become the string "null".
                    try {
                        assetIdArray[i] = String.valueOf(actorObject2.getInt("asset_id"));
                        productCodeArray[i] = String.valueOf(actorObject2.getInt("product_code"));
                        chapterArray[i] = String.valueOf(actorObject2.getInt("chapter"));
                        langArray[i] = String.valueOf(actorObject2.getInt("audio_lang_id"));
                        geoArray[i] = String.valueOf(actorObject2.getInt("geo_type"));
                    } catch (JSONException e6) {
                        assetIdArray[i] = "null";
                        productCodeArray[i] = "null";
                        chapterArray[i] = "null";
                        langArray[i] = "null";
                        geoArray[i] = "null";
                    }
                    // duration is required; a programme without it fails the schedule and opens
                    // the error screen. calcularDuracion later replaces every entry except the
                    // last.
                    duration[i] = actorObject2.getInt("duration");
                }
            } catch (IOException | JSONException e) {
                abrirPantallaErrorConexion();
                e.printStackTrace();
            }
            return vodUrl;
        }
        @Override
        protected void onPostExecute(String result) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            // The placeholder image and the spinner are hidden before playback starts.
            getActivity().findViewById(R.id.imgParaSpinnerMain).setVisibility(View.INVISIBLE);
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            // Durations are recomputed from consecutive start times before the arrays are handed
            // to the playback screen.
            calcularDuracion();
            cantidadCapisDirecto = cantidadDirecto;
            cadenaVisualizada = arrayNombreDirecto[0];
            //Obtenemos la posición del video que se esta emitiendo en el directo
            for(int k = 0; k < cantidadCapisDirecto; k++){
                String[] fechaCompleta = onairDate[k].split(" ");
                //Obtenemos la fecha split
                String fecha[] = fechaCompleta[0].split("-");
                //Obtenemos la hora split
                String horaSplit[] = fechaCompleta[1].split(":");
                // A day before today, or today itself, makes entry k a candidate; a later day in
                // the same month sets -1.
                if(Integer.parseInt(fecha[0])<año) {
                    posicionVideo = k;
                } else if(Integer.parseInt(fecha[0])==año) {
                    if(Integer.parseInt(fecha[1])<mes){
                        posicionVideo = k;
                    } else if(Integer.parseInt(fecha[1])==mes) {
                        if(Integer.parseInt(fecha[2])<dia) {
                            posicionVideo = k;
                        } else if(Integer.parseInt(fecha[2])==dia){
                            posicionVideo = k;
                        } else {
                            posicionVideo = -1;
                        }
                    }
                }
                // The same hour and minute means entry k started this minute and is on air.
                if(posicionVideo != -1)  {
                    if(Integer.parseInt(horaSplit[0]) > hora) {
                        posicionVideo = k - 1;
                    } else if(Integer.parseInt(horaSplit[0]) == hora) {
                        if(Integer.parseInt(horaSplit[1]) > minutos) {
                            posicionVideo = k - 1;
                        } else if(Integer.parseInt(horaSplit[1]) == minutos){
                            posicionVideo = k;
                        } else{
                            posicionVideo = -1;
                        }
                    } else{
                        posicionVideo = -1;
                    }
                }
                if(posicionVideo != -1){
                    break;
                }
            }
            //Si ningún programa empieza más tarde, se emite el último
            if(posicionVideo == -1) {
                posicionVideo = cantidadCapisDirecto - 1;
            }
            // Reloaded from calendarNow, which holds the moment captured in onActivityCreated
            // rather than the current clock.
            hora = calendarNow.get(Calendar.HOUR_OF_DAY);
            minutos = calendarNow.get(Calendar.MINUTE);
            segundos = calendarNow.get(Calendar.SECOND);
            String[] tiempo = onairDate[posicionVideo].split(" ");
            String[] horaEmision = tiempo[1].split(":");
            Integer segundosHora = Math.abs(hora - Integer.parseInt(horaEmision[0])) * 3600;
            Integer segundosMinutos = Math.abs(minutos - Integer.parseInt(horaEmision[1])) * 60;
            Integer segundosSegundos = Math.abs(segundos - Integer.parseInt(horaEmision[2]));
            // Elapsed milliseconds since the programme started. A start of 10:50:00 with the clock
            // at 12:10:30 takes the branch for a later hour and an earlier minute: (2-1)*60 +
            // (60-50) + 10 = 80 minutes, which is 4,800,000 ms, and adding 30 s gives 4,830,000.
            // Only the absolute difference in seconds is added at the end.
            if(hora > Integer.parseInt(horaEmision[0])) {
                if(minutos > Integer.parseInt(horaEmision[1])) {
                    if(hora - Integer.parseInt(horaEmision[0]) > 1) {
                        tiempoTranscurridoVideo = ((hora - Integer.parseInt(horaEmision[0])) * 60) + (minutos - Integer.parseInt(horaEmision[1]));
                        tiempoTranscurridoVideo = tiempoTranscurridoVideo * 60 * 1000;
                    } else {
                        tiempoTranscurridoVideo = (minutos - Integer.parseInt(horaEmision[1])) + 60;
                        tiempoTranscurridoVideo = tiempoTranscurridoVideo * 60 * 1000;
                    }
                } else {
                    if (hora - Integer.parseInt(horaEmision[0]) > 1) {
                        tiempoTranscurridoVideo = ((hora - Integer.parseInt(horaEmision[0]) - 1) * 60) + (60 - Integer.parseInt(horaEmision[1])) + minutos;
                        tiempoTranscurridoVideo = tiempoTranscurridoVideo * 60 * 1000;
                    } else {
                        tiempoTranscurridoVideo = (60 - Integer.parseInt(horaEmision[1])) + minutos;
                        tiempoTranscurridoVideo = tiempoTranscurridoVideo * 60 * 1000;
                    }
                }
            } else {
                // Same hour: just the difference in minutes.
                tiempoTranscurridoVideo = minutos - Integer.parseInt(horaEmision[1]);
                tiempoTranscurridoVideo = tiempoTranscurridoVideo * 60 * 1000;
            }
            tiempoTranscurridoVideo = tiempoTranscurridoVideo + segundosSegundos * 1000;
            Log.i("INFORMACION HORA ACTUAL", hora + ":" + minutos + ":" + segundos);
            Log.i("INFORMACION TIEMPO", "" + tiempoTranscurridoVideo);
            PantallaPrincipal = true; //variable que indica si estamos en la pantalla de principal o en el detalles/playback (true)/(false)
            // Obtenemos las variables de la cabecera del Details
            Integer position = 0;
            // The stream URL comes from the channel list, not from the schedule entry.
            String video = HlsURLDirecto[identificadorDirecto];
            movieDirecto.setVideoUrl(video);
            movieDirecto.setTitle(title[posicionVideo]);
            arrayTitulo = title;
            arrayDuracion = duration;
            numeroCapi = posicionVideo;
            video_url_string = video;
            // The bookmark fields describe the programme on air, taken at posicionVideo.
            mMarcadores.setIdWebMedia(idWebMediaArray[posicionVideo]);
            mMarcadores.setAssetId(assetIdArray[posicionVideo]);
            mMarcadores.setProductCode(productCodeArray[posicionVideo]);
            mMarcadores.setChapter(chapterArray[posicionVideo]);
            mMarcadores.setLang(langArray[posicionVideo]);
            mMarcadores.setGeo(geoArray[posicionVideo]);
            // After this loop each start time keeps only its time part, so the on-air search and
            // the elapsed-time steps above must run first.
            for (int k = 0; k < onairDate.length; k ++){
                String[] split = onairDate[k].split(" ");
                onairDate[k] = split[1];
            }
            movieDirecto.setPantallaBack("1");
            mMarcadores.setSource("L");
            mMarcadores.setFormat("hls");
            mMarcadores.setMode("live");
            mMarcadores.setSubmode("0");
            mMarcadores.setVieneDeBusqueda(false);

            Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
            intent.putExtra("Marcadores", mMarcadores);
            intent.putExtra(getResources().getString(R.string.movie), movieDirecto);
            intent.putExtra(getResources().getString(R.string.should_start), true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }
    /**
     * Opens the playlist screen for a series card with view mode 1. It reads the series listing by
     * tag when the card's classification name contains "DESTACADOS" and by classification
     * otherwise, finds the group whose id equals the card's series id, and collects its playlists
     * in the configured order.
     */
    public class AdquirirInfoPlayList extends AsyncTask<String, String, String> {
        Integer arrayIdPlaylist[];
        String arrayNamePlaylist[];
        String arrayDescPlaylist[];
        String arrayImgPlaylist[];
        int numeroElementosPlaylist = 0;
        @Override
        protected String doInBackground(String... params) {
            JSONObject actorObject = null;
            String nombreSerie = "";
            try {
                // DETECTAR SI VIENE DE UN TAG O DE UNA CLASIFICACION
                String tag;
                if(mPlayList.getClasificacionName().indexOf("DESTACADOS") != -1) {
                    tag = "ByTag";
                } else {
                    tag = "Clasification";
                }
                String webDest = mMarcadores.getWebDestination();
                String top = mPlayList.getClasificacionName();
                String url = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/" + tag + "/MULTIWEBTV/" + webDest + "/" + top + "/";
                actorObject = JsonParser.readJsonFromUrl(url);
                // Numero de clasificaciones plausibles
                int cantidadWebGroup = actorObject.getInt("num");
                JSONArray webGroup = actorObject.getJSONArray("web_group");
                for(int i = 0; i < cantidadWebGroup; i++) {
                    JSONObject clasif = webGroup.getJSONObject(i);
                    //ID WEB GROUP PARA COMPARAR CON EL idSerie Movie()
                    int id_web_group = clasif.getInt("ID_WEB_GROUP");
                    int idSerie = mPlayList.getSerieId();
                    if(id_web_group == idSerie ) {
                        // Array playlists plausibles
                        JSONArray playlists = clasif.getJSONArray("web_playlist");
                        nombreSerie = clasif.getString("NOMBRE_GROUP");
                        numeroElementosPlaylist = playlists.length();
                        arrayIdPlaylist = new Integer[numeroElementosPlaylist];
                        arrayNamePlaylist = new String[numeroElementosPlaylist];
                        arrayDescPlaylist = new String[numeroElementosPlaylist];
                        arrayImgPlaylist = new String[numeroElementosPlaylist];
                        int pos = 0;
                        // Reverse order walks from the last playlist: with three playlists the
                        // reads are at 2, 1 and 0.
                        if(ordenPlaylist == 1){
                            pos = numeroElementosPlaylist - 1;
                        }
                        for(int j = 0; j < numeroElementosPlaylist; j++) {
                            JSONObject playlist = playlists.getJSONObject(pos);
                            arrayIdPlaylist[j] = playlist.getInt("ID");
                            arrayNamePlaylist[j] = playlist.getString("NAME");
                            arrayDescPlaylist[j] = playlist.getString("SHORT_DESC");
                            // The second image is used; a playlist with fewer than two images gets
                            // the placeholder "a".
                            try {
                                JSONArray images = playlist.getJSONArray("images");
                                JSONObject urlImage = images.getJSONObject(1);
                                arrayImgPlaylist[j] = vodUrl + urlImage.getString("URL");
                            } catch (JSONException e){
                                arrayImgPlaylist[j] = "a";
                            }
                            if(ordenPlaylist == 1){
                                pos = pos - 1;
                            } else {
                                pos = pos + 1;
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return nombreSerie;
        }
        @Override
        protected void onPostExecute(String result) {
            ArrayList<Playlist> arrayPlayLists = new ArrayList<>();
            for(int i = 0; i < numeroElementosPlaylist; i++) {
                Playlist nuevoElementoPlayList = new Playlist();
                nuevoElementoPlayList.setIdPlayList(arrayIdPlaylist[i]);
                nuevoElementoPlayList.setNombrePlayList(arrayNamePlaylist[i]);
                nuevoElementoPlayList.setDescPlayList(arrayDescPlaylist[i]);
                nuevoElementoPlayList.setImgPlayList(arrayImgPlaylist[i]);
                // The order is kept as read, so a reversed configuration stays reversed in the
                // list.
                arrayPlayLists.add(i, nuevoElementoPlayList);
            }
            mMarcadores.setOrdenContentPlaylist(ordenContentPlaylist);
            mMarcadores.setVieneDeBusqueda(false);
            Intent intent = new Intent(getActivity(), PlayListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("Marcadores", mMarcadores);
            intent.putExtra("Movie", mPlayList);
            intent.putExtra("Playlist", arrayPlayLists);
            getActivity().startActivity(intent);
        }
    }
    //ASYNCTASK
    public class ComprobarIdsElementosSV extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            end_date_SV = new String[cantidadSV];
            posicionElementoSV = new int[cantidadSV];
            //variable para comprobar si el programa ha sido borrado
            Boolean programasActivos = false;
            //variable para contar los capitulos encontrados
            Integer i = 0;
            String urlComprobar;
            for (int k = 0; k < cantidadSV; k++) {
                String[] items = cadenaSV[k].split("@@");
                try {
                    urlComprobar = urlVideo + items[0] + "/";

                    JSONObject seriesObject = JsonParser.readJsonFromUrl(urlGroup + items[6] + "/");
                    int cantidadCapitulosSerie = seriesObject.getInt("num");
                    JSONArray cadenaCapitulos = seriesObject.getJSONArray("web_media");
                    for (int j = 0; j < cantidadCapitulosSerie; j++) {
                        JSONObject actorObject2 = cadenaCapitulos.getJSONObject(j);
                        String idCapitulo = actorObject2.getString("ID_WEB_MEDIA");
                        if (items[0].equals(idCapitulo)) {
                            // i counts matches only, so positions are stored packed, in the order
                            // in which chapters are found.
                            posicionElementoSV[i] = j;
                            j = cantidadCapitulosSerie;
                            i++;
                        }
                    }

                    objetoCantidad = JsonParser.readJsonFromUrl(urlComprobar);
                    JSONArray cadenaCapitulos2 = objetoCantidad.getJSONArray("web_media");
                    JSONObject actorObject2 = cadenaCapitulos2.getJSONObject(0);
                    // Set once any record's video data loads.
                    programasActivos = true;
                    if(actorObject2.getString("ID") != "null") {
                        end_date_SV[k] = actorObject2.getString("END_DATE");
                    } else {
                        end_date_SV[k] = "";
                    }
                } catch (IOException e) {
                    Log.i(TAG, "errorIO");
                    abrirPantallaErrorConexion();
                    return programasActivos;
                } catch (JSONException e) {
                    // Builds "id1*id2*..." for the removal step in onPostExecute.
                    if(contElementosEliminar == 0) {
                        elementosEliminar = items[0];
                    } else {
                        elementosEliminar = elementosEliminar + "*" + items[0];
                    }
                    contElementosEliminar++;
                }
            }
            return programasActivos;
        }
        @Override
        protected void onPostExecute(Boolean programasActivos) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            if (contElementosEliminar != 0) {
                //Variable para usar split
                String[] array = elementosEliminar.split("[*]");
                for(int i = 0; i < contElementosEliminar; i++) {
                    // eliminarTimeCode rewrites cadenaSV and cantidadSV and saves the shortened
                    // list each time it runs.
                    eliminarTimeCode(array[i]);
                }
            }
            if(programasActivos) {
                for (int k = 0; k < cantidadSV; k++) {
                    if (end_date_SV[k] != "") {
                        String[] items = cadenaSV[k].split("@@");
                        // The fetched END_DATE replaces field 3, and the record is rebuilt from
                        // exactly seven fields.
                        items[3] = end_date_SV[k];
                        for (int j = 0; j < 7; j++) {
                            if (j == 0) {
                                cadenaSV[k] = items[j];
                            } else {
                                cadenaSV[k] = cadenaSV[k] + "@@" + items[j];
                            }
                        }
                    }
                }
                String videoSeguirViendo = "";
                for (int k = 0; k < cantidadSV; k++) {
                    if (k == 0) {
                        videoSeguirViendo = cadenaSV[k];
                    } else {
                        videoSeguirViendo = videoSeguirViendo + "///" + cadenaSV[k];
                    }
                }
                // The saved count and the saved records are written together so they stay in step.
                conf.setUserCantidadSV(cantidadSV);
                conf.setUserSV(videoSeguirViendo);
            }
            // Chapter positions are recomputed on the pruned list, and that task then starts the
            // catalogue download.
            new modificarPosicionNumeroCapitulo().execute("", "");
        }
    }
    /**
     * Recomputes, for each remaining record, the index of its chapter in its series' media list
     * and writes it into field 2 of the record. It then saves the list and starts
     * AdquirirElementosTarjetas. A record that fails to parse is skipped; a network failure opens
     * the error screen.
     */
    public class modificarPosicionNumeroCapitulo extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            posicionElementoSV = new int[cantidadSV];
            //variable para contar los capitulos encontrados
            Integer i = 0;
            for (int k = 0; k < cantidadSV; k++) {
                String[] items = cadenaSV[k].split("@@");
                try {
                    JSONObject seriesObject = JsonParser.readJsonFromUrl(urlGroup + items[6] + "/");
                    int cantidadCapitulosSerie = seriesObject.getInt("num");
                    JSONArray cadenaCapitulos = seriesObject.getJSONArray("web_media");
                    for(int j = 0; j < cantidadCapitulosSerie; j++) {
                        JSONObject actorObject2 = cadenaCapitulos.getJSONObject(j);
                        String idCapitulo = actorObject2.getString("ID_WEB_MEDIA");
                        if(items[0].equals(idCapitulo)) {
                            posicionElementoSV[i] = j;
                            j = cantidadCapitulosSerie;
                            i++;
                        }
                    }
                } catch (IOException e) {
                    Log.i(TAG, "errorIO");
                    abrirPantallaErrorConexion();
                    return null;
                } catch (JSONException e) {
                    // Se pasa al siguiente elemento
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean programasActivos) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            for (int k = 0; k < cantidadSV; k++) {
                String[] items = cadenaSV[k].split("@@");
                //Modificamos el numero del capitulo por posicion
                items[2] = String.valueOf(posicionElementoSV[k]);
                for (int j = 0; j < 7; j++) {
                    if (j == 0) {
                        cadenaSV[k] = items[j];
                    } else {
                        cadenaSV[k] = cadenaSV[k] + "@@" + items[j];
                    }
                }
            }
            String videoSeguirViendo = "";
            for (int k = 0; k < cantidadSV; k++) {
                if (k == 0) {
                    videoSeguirViendo = cadenaSV[k];
                } else {
                    videoSeguirViendo = videoSeguirViendo + "///" + cadenaSV[k];
                }
            }
            conf.setUserCantidadSV(cantidadSV);
            conf.setUserSV(videoSeguirViendo);
            // Continues the chain that AdquirirWebDest began in its continue-watching branch.
            new AdquirirElementosTarjetas().execute(urlClasificacion, urlInformacion);
        }
    }
    /**
     * Presenter for the language row: fixed-size, focusable text cards that show the item string
     * in white on the app background colour.
     */
    private class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.color_fondo));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
        }
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
    /**
     * Entry point of the load. It resets per-run flags and captures the current time. If no
     * language is stored, it only opens the language screen; otherwise it reads favourites and
     * continue-watching records from conf, removes expired records and starts AdquirirWebDest.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        conf = MainActivity.conf;
        sv1 = false;
        //Si estamos en el menu principal
        Parrilla = false;
        /** VERSION GEO **/
        permisoGeo = false;
        /** FASTFORWARD **/
        permisoFF = false;
        /** VARIABLES PARA DEFINIR EL ORDEN DE LAS PLAYLIST Y SUS ELEMENTOS**/
        ordenContentPlaylist = 0;
        ordenPlaylist = 0;
        getActivity().findViewById(R.id.imgParaSpinnerMain).setVisibility(View.VISIBLE);
        getActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.fondoPantallaPrincipal));
        //INICIALIZACION HORA ACTUAL
        calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
        dia = calendarNow.get(Calendar.DAY_OF_MONTH);
        mes = calendarNow.get(Calendar.MONTH) + 1;
        año = calendarNow.get(Calendar.YEAR);
        hora = calendarNow.get(Calendar.HOUR_OF_DAY);
        minutos = calendarNow.get(Calendar.MINUTE);
        segundos = calendarNow.get(Calendar.SECOND);
        Log.i("HOLA", año + "/" + mes + "/" + dia + "  " + hora + ":" + minutos + ":" + segundos);
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, mCal.get(Calendar.HOUR_OF_DAY));
        Date horaFinal = mCal.getTime();
        // Milliseconds divided by 1000 give epoch seconds; startTime is taken after moving the
        // calendar back one hour.
        endTime = String.valueOf(horaFinal.getTime() / 1000);
        Log.i("START DATE", endTime + " ---- " + horaFinal.getTime());
        mCal.add(Calendar.HOUR_OF_DAY, -1);
        Date horaInicial = mCal.getTime();
        startTime = String.valueOf(horaInicial.getTime() / 1000);
        Log.i("END DATE", startTime + " ---- " + horaInicial.getTime());
        String config = conf.getUserIdioma();
        if(conf.getUserIdioma()==null){
            // Without a stored language only the language screen is started, and none of the
            // loading below runs.
            startActivity(new Intent(getActivity(),PantallaIdiomaActivity.class));
        } else {
            if(config.equals("Euskara")){
                indicadorIdioma = 0;
                idioma = "Euskara";
            } else {
                indicadorIdioma = 1;
                idioma = "Castellano";
            }
            //Comprobamos si hay algún elemento en favoritos, y en caso de ser así, lo ponemos en sus correspondientes arrays para imprimirlo posteriormente
            String favoritoString = conf.getUserFavorito();
            if((conf.getUserFavorito()==null) || (favoritoString.equals(""))){
                favorito = 0;
                conf.setUserCantidadFavorito(0);
            } else {
                // favorito follows the stored count. A count of 1 keeps the whole string as one
                // id; a larger count splits it on ":".
                if(conf.getUserCantidadFavorito() == 0) {
                    favorito = 0;
                } else {
                    favorito = 1;
                }
                conf.getUserCantidadFavorito();
                if(conf.getUserCantidadFavorito()==1){
                    cantidadCadenaFav = conf.getUserCantidadFavorito();
                    cadenaFav = new String[1];
                    cadenaFav[0] = favoritoString;
                } else if(conf.getUserCantidadFavorito() > 1) {
                    cantidadCadenaFav = conf.getUserCantidadFavorito();
                    cadenaFav = new String[cantidadCadenaFav];
                    cadenaFav = favoritoString.split(":");
                }
            }
            //Comprobamos si hay algún elemento en el seguir viendo
            String segVideoString = conf.getUserSV();
            if((conf.getUserSV()==null) || (segVideoString.equals(""))){
                cantidadSV = 0;
                conf.setUserCantidadSV(cantidadSV);
            } else {
                cantidadSV = conf.getUserCantidadSV();
                // A single record is kept whole; several records are split on "///".
                if (cantidadSV == 0) {
                    seguirViendo = false;
                } else {
                    seguirViendo = true;
                    if(cantidadSV == 1){
                        cadenaSV = new String[cantidadSV];
                        cadenaSV[0] = segVideoString;
                    } else {
                        cadenaSV = new String[cantidadSV];
                        cadenaSV = segVideoString.split("///");
                    }
                }
                String eliminarSV[] = new String [cantidadSV];
                int r = 0;
                //Comprobamos si ha caducado algún elemento del seguir viendo
                arrayDiferencia = new Integer[cantidadSV];
                // Records with an expiry date get their days left in arrayDiferencia: whole days
                // from today to the expiry date, from the millisecond difference divided by
                // 86,400,000. A parse failure leaves the default 10, which loadRows treats as not
                // expiring soon.
                for(int i = 0; i < cantidadSV; i++) {
                    String caducidad2[] = cadenaSV[i].split("@@");
                    if (!caducidad2[3].equals("null")) {
                        Integer diasCaducidad = 10;
                        arrayDiferencia[i] = diasCaducidad;
                        String diasCaducidadChar[] = caducidad2[3].split(" ");
                        String caducidadFecha = diasCaducidadChar[0];
                        String fechaHoy = año + "-" + mes + "-" + dia;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
                        try {
                            Date fechaHoyConvert = sdf.parse(fechaHoy);
                            Date caducidadConvert = sdf.parse(caducidadFecha);
                            diasCaducidad = (int)((caducidadConvert.getTime() - fechaHoyConvert.getTime()) / (1000*60*60*24));
                            arrayDiferencia[i] = diasCaducidad;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Negative days means expired. On day 0 the record expires once the clock
                        // reaches its expiry time, so equal times also count: an expiry of
                        // 14:30:00 with now at 14:30:00 removes the record, while now at 14:29:59
                        // keeps it.
                        if(diasCaducidad < 0) {
                            eliminarSV[r] = caducidad2[0];
                            r++;
                        } else if(diasCaducidad == 0) {
                            //Obtenemos la hora de caducidad
                            String diferenciaHora[] = diasCaducidadChar[1].split(":");
                            Integer calcularHora = Integer.parseInt(diferenciaHora[0]) - hora;
                            Integer calcularMinuto = Integer.parseInt(diferenciaHora[1]) - minutos;
                            Integer calcularSegundo = Integer.parseInt(diferenciaHora[2]) - segundos;
                            if((calcularHora < 0) || ( (calcularHora == 0) && ( (calcularMinuto < 0) ))
                                    ||  ((calcularHora == 0) && (calcularMinuto == 0) && ( calcularSegundo < 0))
                                    || ( (calcularHora == 0) && (calcularMinuto == 0) && ( calcularSegundo == 0)))
                            {
                                eliminarSV[r] = caducidad2[0];
                                r++;
                            }
                        }
                    }
                }

                // Parses the numeric fields of every record, including the ones about to be
                // removed.
                currentTimeSV = new int[cantidadSV];
                totalCapitulosSV = new Integer[cantidadSV];
                numeroCapituloSV = new Integer[cantidadSV];
                idSerieSV = new Integer [cantidadSV];
                identificadorCapitulo = new String[cantidadSV];
                for(int k = 0; k < cantidadSV; k++){
                    String[] items = cadenaSV[k].split("@@");
                    currentTimeSV[k] = Integer.parseInt(items[1]);
                    numeroCapituloSV[k] = Integer.parseInt(items[2]);
                    totalCapitulosSV[k] = Integer.parseInt(items[5]);
                    idSerieSV[k] = Integer.parseInt(items[6]);
                }
                // Removal runs after parsing; eliminarTimeCode shrinks cadenaSV and cantidadSV and
                // saves each time.
                for(int i = 0; i < eliminarSV.length; i++) {
                    if(eliminarSV[i] != null) {
                        eliminarTimeCode(eliminarSV[i]);
                    }
                }
            }
            // Recomputed after removals, so a list that became empty skips the continue-watching
            // check.
            if(cantidadSV > 0) {
                seguirViendo = true;
            } else {
                seguirViendo = false;
            }
            mItems = new ArrayList<Movie>();
            mItems2 = new ArrayList<Movie>();
            // Starts the chain; the spinner appears in its onPreExecute.
            new AdquirirWebDest().execute("","");
        }
    }
    /**
     * Sets the badge, enables the headers column with back-to-headers transitions, and colours the
     * headers column.
     */
    private void setupUIElements() {
        setBadgeDrawable(getActivity().getResources().getDrawable(
                R.drawable.eitb_logo_zuria));
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_background));
    }
    private void setupEventListeners() {
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }
    /**
     * Chooses the next screen from the card's clasificacion code: -3 live channel, -7 radio, -5
     * continue watching, -6 program guide. Other cards open the playlist screen when their view
     * mode is 1 and the details screen otherwise. String items belong to the language row and
     * restart MainActivity in the chosen language.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                elementoClicked = movie;
                mMarcadores.setGmt(gmt);
                nombre = movie.getTitle();
                nombreFavorito = elementosHeader[0];
                // Live cards show the live row's label as their studio text; other cards show
                // their chapter name.
                if(movie.getClasificacion() == -3) {
                    movie.setStudio(elementosFooter[0]);
                } else {
                    movie.setStudio(movie.getCapituloName());
                }
                movie.setPermisoFastForward(permisoFF);
                Log.d(TAG, "Item: " + item.toString());
                onDestroy();
                mMarcadores.setType("video");
                mMarcadores.setVieneDeBusqueda(false);
                if(movie.getClasificacion() == -3){
                    // For live cards the id is the channel index set in loadRows, which
                    // AdquirirInfoDirecto uses to pick the schedule URL.
                    identificadorDirecto = movie.getId();
                    String tituloCanal = movie.getTitle().toLowerCase();
                    mMarcadores.setChannel(tituloCanal);
                    mMarcadores.setIdWebGroup(0);
                    movieDirecto = movie;
                    // Fast-forward is turned off for live playback whatever the configuration
                    // says.
                    movieDirecto.setPermisoFastForward(false);
                    new AdquirirInfoDirecto().execute("","");
                } else if (movie.getClasificacion() == -7) {
                    // Radio ids continue after the live ids, so subtracting the live count gives
                    // the radio index: with 3 live channels, id 4 maps to radio 1.
                    movie.setVideoUrl(arrayUrlStreamingRadio[movie.getId()-cantidadNumeroDirecto]);
                    movie.setIdDestino(arrayIdDestinoRadio[movie.getId()-cantidadNumeroDirecto]);
                    movie.setUrlCarruselRadio(urlCarruselRadio);
                    movie.setUrlIconoInicio(arrayIconoRadio[movie.getId()-cantidadNumeroDirecto]);
                    movie.setUrlLogo(arrayLogoRadio[movie.getId()-cantidadNumeroDirecto]);
                    movie.setPermisoFastForward(false);
                    mMarcadores.setSource("IRRATIA");
                    mMarcadores.setFormat("hls");
                    mMarcadores.setMode("live");
                    mMarcadores.setSubmode("0");
                    mMarcadores.setType("audio");
                    Intent intent = new Intent(getActivity(), RadioOverlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Movie", movie);
                    intent.putExtra("Marcadores", mMarcadores);
                    getActivity().startActivity(intent);
                } else {
                    movie.setPantallaBack("1");
                    if(movie.getClasificacion() == -5){
                        mMarcadores.setIdWebGroup(movie.getSerieId());
                        mMarcadores.setChannel("0");
                        PantallaPrincipal = false;
                        //Parámetro de sv1 (Variable para saber si accedemos al video desde el Seguir Viendo)
                        sv1 = true;
                        Log.i(TAG, "" + estadoUrlDvr);
                        mMarcadores.setSource("SV");

                        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Marcadores", mMarcadores);
                        intent.putExtra("Movie", movie);
                        intent.putExtra("MovieSerie", elementoClicked);
                        getActivity().startActivity(intent);

                    } else if(movie.getClasificacion() == -6) {
                        Parrilla = true;
                        PantallaPrincipal = false;
                        sv1 = false;
                        mMarcadores.setSource("U7D");
                        mMarcadores.setUrlParrillaLista(urlParrilla);
                        Intent intent = new Intent(getActivity(), ParrillaActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Marcadores", mMarcadores);
                        intent.putExtra("Movie", movie);
                        getActivity().startActivity(intent);
                    } else if(movie.getViewMode() == 1) {
                        // An empty or "null" description is replaced by the title before the next
                        // screen reads it.
                        if(elementoClicked.getDescription().equals("") || (elementoClicked.getDescription()) == null || (elementoClicked.getDescription().equals("null"))) {
                            elementoClicked.setDescription(elementoClicked.getTitle());
                        }
                        movie.setPermisoDVR(permisoDvr);
                        mMarcadores.setIdWebGroup(movie.getSerieId());
                        mMarcadores.setChannel("0");
                        PantallaPrincipal = false;
                        // AdquirirInfoPlayList reads this field, so it must be set before the task
                        // starts.
                        mPlayList = movie;
                        new AdquirirInfoPlayList().execute("","");
                    } else {
                        if(elementoClicked.getDescription().equals("") || (elementoClicked.getDescription()) == null || (elementoClicked.getDescription().equals("null"))) {
                            elementoClicked.setDescription(elementoClicked.getTitle());
                        }
                        movie.setPermisoDVR(permisoDvr);
                        mMarcadores.setIdWebGroup(movie.getSerieId());
                        mMarcadores.setChannel("0");
                        PantallaPrincipal = false;

                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Marcadores", mMarcadores);
                        intent.putExtra("Movie", movie);
                        getActivity().startActivity(intent);
                    }

                }
            } else if (item instanceof String) {
                // Identity test: the Euskara card holds the EUSKARA object itself, so any other
                // string card is the Castellano one.
                if(item == EUSKARA){
                    conf.setUserIdioma("Euskara");
                    onDestroy();
                    Intent mainActivity = new Intent(getActivity(),MainActivity.class);
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                } else {
                    conf.setUserIdioma("Castellano");
                    onDestroy();
                    Intent mainActivity = new Intent(getActivity(),MainActivity.class);
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                }
            }

        }

    }

    /**
     * Selection changes have no effect; both branches are empty.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof String) {
            } else if(item instanceof Movie){
            }
        }

    }
    /**
     * Builds every row from the downloaded arrays, in this order: favourites (if any), continue
     * watching (if any), Euskara top, Castellano top, each non-empty classification minus the
     * hidden ids, live and radio, program guide, and the language row. numero gives the header ids
     * of the non-classification rows; classification rows use their classification index.
     */
    private void loadRows() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        Integer numero = 0;
        if(idioma == "Euskara"){
            arrayIdioma = arrayNombreClasificacionesEU;
            idiomaCastellano = "Gaztelania";
            nombreCadenaKutunak = cadenaKutunak[0];
        } else {
            arrayIdioma = arrayNombreClasificacionesES;
            idiomaCastellano = "Castellano";
            nombreCadenaKutunak = cadenaKutunak[1];
        }
        Integer numeroRow = 0;
/** SERIES FAVORITAS **/
        if(favorito == 1) {
            HeaderItem SeriesFavHeader = new HeaderItem(numero,elementosHeader[numeroRow]);
            CardPresenterSV cardPresenter = new CardPresenterSV();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            // The stored count is rewritten from cantidadCadenaFav, which comprobarFavoritos or
            // AdquirirInfoFavPlaylist may have changed.
            conf.setUserCantidadFavorito(cantidadCadenaFav);
            for(int i = 0; i < cantidadCadenaFav; i++ ) {
                Movie nuevoElemento = new Movie();
                // Ids start at 1 here, unlike live cards, which start at 0.
                nuevoElemento.setId(i+1);
                nuevoElemento.setClasificacion(-4);
                String ImageUrl = imagenFavoritos[i];
                nuevoElemento.setSerieCardImageUrl(ImageUrl);
                nuevoElemento.setCardImageUrl(ImageUrl);
                nuevoElemento.setTitle(nombreFavoritos[i]);
                nuevoElemento.setNombrePrograma(nombreFavoritos[i]);
                nuevoElemento.setProgress(0);
                nuevoElemento.setDescription(descripcionFavoritos[i]);
                nuevoElemento.setSerieId(arrayIdFavoritos[i]);
                nuevoElemento.setViewMode(viewModeFavoritos[i]);
                nuevoElemento.setPlaylistFav(isPlaylistFav[i]);
                nuevoElemento.setFavorito(1);
                nuevoElemento.setCaducidad(false);
                nuevoElemento.setPermisoDVR(permisoDvr);
                listRowAdapter.add(nuevoElemento);

            }
            ListRow listRow = new ListRow(SeriesFavHeader, listRowAdapter);
            mRowsAdapter.add(listRow);
            numero = numero + 1;
        }
        numeroRow = numeroRow + 1;
        if(seguirViendo){
            HeaderItem SeguirViendoHeader = new HeaderItem(numero, elementosHeader[numeroRow]);
            CardPresenterSV cardPresenter = new CardPresenterSV();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            conf.setUserCantidadSV(cantidadSV);
            // Records are read back from conf, so they reflect every removal and rewrite saved by
            // the earlier steps.
            String segVideo = conf.getUserSV();
            String[] items = segVideo.split("///");
            /** STRING SV CADUCIDAD **/
            String[] stringDias = stringCaducidad7dias.split("A");
            String[] stringHoy = stringCaducidadHoy.split("AA:AA");
            for(int j = 0; j < cantidadSV; j++) {
                String[] items2 = items[j].split("@@");
                Movie nuevoElementoSV = new Movie();
                // The card id is the chapter number stored in field 2.
                nuevoElementoSV.setId(numeroCapituloSV[j]);
                nuevoElementoSV.setClasificacion(-5);
                nuevoElementoSV.setCardImageUrl(imagenSV[j]);
                nuevoElementoSV.setTitle(nameSerieSV[j]);
                nuevoElementoSV.setNombrePrograma(nameProgramaSV[j]);
                nuevoElementoSV.setCapituloName(nameSerieSV[j]);
                nuevoElementoSV.setNombreCompleto(nombreCompletoSV[j]);
                nuevoElementoSV.setTotalCapitulos(totalCapitulosSV[j]);
                nuevoElementoSV.setNumeroCapitulo(numeroCapituloSV[j]);
                nuevoElementoSV.setProgress(progressSV[j]);
                nuevoElementoSV.setDescCapitulo(descripcionSV[j]);
                nuevoElementoSV.setNamePlaylist(namePlayListSV[j]);
                nuevoElementoSV.setCurrentTime(currentTimeSV[j]);
                nuevoElementoSV.setDuracionCapitulo(duracionSV[j]);
                nuevoElementoSV.setCapituloId(Integer.parseInt(items2[0]));
                nuevoElementoSV.setSerieId(idSerieSV[j]);
                nuevoElementoSV.setDvr(dvrSV[j]);
                nuevoElementoSV.setFavorito(0);
                nuevoElementoSV.setPermisoDVR(permisoDvr);
                /** COLOCAR CADUCIDAD **/
                if(!items2[3].equals("null")){
                    if((arrayDiferencia[j] < 7)) {
                        nuevoElementoSV.setCaducidad(true);
                        if(arrayDiferencia[j] == 0) {
                            //Split por espacio
                            String[] descSplit = items2[3].split(" ");
                            String []horaCad = descSplit[1].split(":");
                            nuevoElementoSV.setStudio(stringHoy[0] + horaCad[0] + ":" + horaCad[1] + stringHoy[1]);
                        } else {
                            nuevoElementoSV.setStudio(stringDias[0] + arrayDiferencia[j] + stringDias[1]);
                        }
                    } else {
                        nuevoElementoSV.setCaducidad(false);
                    }
                } else {
                    nuevoElementoSV.setCaducidad(false);
                }
                /** FIN CADUCIDAD **/
                listRowAdapter.add(nuevoElementoSV);
            }
            ListRow listRow1 = new ListRow(SeguirViendoHeader, listRowAdapter);
            mRowsAdapter.add(listRow1);
            numero = numero + 1;
        }
        HeaderItem TopeuskaraHeader = new HeaderItem(numero, arrayNombreElementosTop[0]);
        CardPresenterSV cardPresenter1 = new CardPresenterSV();
        ArrayObjectAdapter listEuskaraAdapter = new ArrayObjectAdapter(cardPresenter1);
        int cantidadEus = 0;
        // cantidadEus always equals k, so item k of the Euskara arrays fills card k.
        for(int k = 0; k < cantidadDestacadosEU; k++ ) {
            Movie nuevoElementoEus = new Movie();
            nuevoElementoEus.setId(k+1);
            nuevoElementoEus.setClasificacion(-2);
            nuevoElementoEus.setClasificacionName(arrayElementosTop[0]);
            String cardImageUrlEU = imagenDestacadosEU[cantidadEus];
            nuevoElementoEus.setSerieCardImageUrl(cardImageUrlEU);
            nuevoElementoEus.setCardImageUrl(cardImageUrlEU);
            nuevoElementoEus.setProgress(0);
            nuevoElementoEus.setTitle(nombreDestacadosEU[cantidadEus]);
            nuevoElementoEus.setNombrePrograma(nombreDestacadosEU[cantidadEus]);
            if((descripcionDestacadosEU[cantidadEus]) == "null"){
                descripcionDestacadosEU[cantidadEus] = ".";
            }
            nuevoElementoEus.setDescription(descripcionDestacadosEU[cantidadEus]);
            nuevoElementoEus.setSerieId(arrayIdDestacadosEU[cantidadEus]);
            nuevoElementoEus.setViewMode(arrayViewModeEU[cantidadEus]);
            nuevoElementoEus.setPlaylistFav(false);
            mItems2.add(nuevoElementoEus);
            // Marks the card as a favourite when its series id is among the favourites; a match
            // ends the scan, so a later non-match cannot clear it.
            for(int j = 0; j < cantidadCadenaFav; j++) {
                if((arrayIdDestacadosEU[cantidadEus]).equals(arrayIdFavoritos[j])) {
                    nuevoElementoEus.setFavorito(1);
                    j = cantidadCadenaFav;
                } else {
                    nuevoElementoEus.setFavorito(0);
                }
            }
            nuevoElementoEus.setCaducidad(false);
            nuevoElementoEus.setPermisoDVR(permisoDvr);
            listEuskaraAdapter.add(nuevoElementoEus);
            cantidadEus = cantidadEus + 1;
        }
        ListRow listRowEus = new ListRow(TopeuskaraHeader, listEuskaraAdapter);
        mRowsAdapter.add(listRowEus);
        numero = numero + 1;
        //ESPAÑOL
        HeaderItem TopespañolHeader = new HeaderItem(numero, arrayNombreElementosTop[1]);
        CardPresenterSV cardPresenter2 = new CardPresenterSV();
        ArrayObjectAdapter listEspañolAdapter = new ArrayObjectAdapter(cardPresenter2);
        int cantidadEsp = 0;
        for(int k = 0; k < cantidadDestacadosES; k++ ) {
            Movie nuevoElementoEsp = new Movie();
            nuevoElementoEsp.setId(k+1);
            nuevoElementoEsp.setClasificacion(-1);
            nuevoElementoEsp.setClasificacionName(arrayElementosTop[1]);
            String cardImageUrlES = imagenDestacadosES[cantidadEsp];
            nuevoElementoEsp.setSerieCardImageUrl(cardImageUrlES);
            nuevoElementoEsp.setCardImageUrl(cardImageUrlES);
            nuevoElementoEsp.setProgress(0);
            nuevoElementoEsp.setTitle(nombreDestacadosES[cantidadEsp]);
            nuevoElementoEsp.setNombrePrograma(nombreDestacadosES[cantidadEsp]);
            if((descripcionDestacadosES[cantidadEsp]) == "null") {
                descripcionDestacadosES[cantidadEsp] = ".";
            }
            nuevoElementoEsp.setDescription(descripcionDestacadosES[cantidadEsp]);
            nuevoElementoEsp.setSerieId(arrayIdDestacadosES[cantidadEsp]);
            nuevoElementoEsp.setViewMode(arrayViewModeES[cantidadEsp]);
            nuevoElementoEsp.setPlaylistFav(false);
            mItems2.add(nuevoElementoEsp);
            nuevoElementoEsp.setPermisoDVR(permisoDvr);
            for(int j = 0; j < cantidadCadenaFav; j++) {
                if((arrayIdDestacadosES[cantidadEsp]).equals(arrayIdFavoritos[j])) {
                    nuevoElementoEsp.setFavorito(1);
                    j = cantidadCadenaFav;
                } else {
                    nuevoElementoEsp.setFavorito(0);
                }
            }
            nuevoElementoEsp.setCaducidad(false);
            listEspañolAdapter.add(nuevoElementoEsp);
            cantidadEsp = cantidadEsp + 1;
        }
        ListRow listRowEsp = new ListRow(TopespañolHeader, listEspañolAdapter);
        mRowsAdapter.add(listRowEsp);
        numero = numero + 1;
        /** IDS eliminados **/
        Integer [] idEliminar;
        // Programs of the other language are hidden: an Euskara UI hides programasCastellano,
        // otherwise programasEuskara is hidden.
        if(idioma == "Euskara") {
            idEliminar = programasCastellano;
        } else {
            idEliminar = programasEuskara;
        }
        Integer[] conjuntoId;
        // The hidden ids are the other language's programs plus the restricted ids, and, with
        // redundancy on, also every top-row id, so top items are not repeated in classification
        // rows. For 2, 1, 5 and 4 such ids the array has 12 slots.
        if(redundancia.equals("on")) {
            conjuntoId = new Integer[idEliminar.length + arrayIdRestringidos.length + arrayIdDestacadosEU.length + arrayIdDestacadosES.length];
        } else {
            conjuntoId = new Integer[idEliminar.length + arrayIdRestringidos.length];
        }
        int h = 0;
        for(int j = 0; j < idEliminar.length; j++) {
            conjuntoId[j] = idEliminar[j];
            h++;
        }
        for(int j = 0; j < arrayIdRestringidos.length; j++){
            conjuntoId[h] = Integer.parseInt(arrayIdRestringidos[j]);
            h++;
        }
        if(redundancia.equals("on")) {
            for(int j = 0; j < arrayIdDestacadosEU.length; j++) {
                conjuntoId[h] = arrayIdDestacadosEU[j];
                h++;
            }
            for(int j = 0; j < arrayIdDestacadosES.length; j++) {
                conjuntoId[h] = arrayIdDestacadosES[j];
                h++;
            }
        }
        // Running index into the flat arrays. It advances for hidden items too, so it stays
        // aligned with the arrayCantidades written by getClasif.
        Integer cont = 0;
        for (int i = 0; i < cantidadClasificacion; i++) {
            // An empty classification gets no row; cont needs no advance because the
            // classification has no items.
            if(arrayCantidades[i] == 0){
                continue;
            }
            //Header
            HeaderItem modo0Header = new HeaderItem(i, arrayIdioma[i]);
            CardPresenterSV cardPresenter3 = new CardPresenterSV();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter3);
            for (int j = 0; j < arrayCantidades[i]; j++) {
                Boolean mostrarContenido = true;
                // Linear search of the hidden ids; a match ends the scan with mostrarContenido
                // false.
                for(int k = 0; k < conjuntoId.length; k++) {
                    if(arrayIds[cont].equals(conjuntoId[k])) {
                        mostrarContenido = false;
                        k = conjuntoId.length;
                    } else {
                        mostrarContenido = true;
                    }
                }
                if(mostrarContenido) {
                    Movie nuevoElemento = new Movie();
                    // The card id is the 1-based position within its classification, counting
                    // hidden items.
                    nuevoElemento.setId(j+1);
                    nuevoElemento.setClasificacion(i);
                    nuevoElemento.setClasificacionName(arrayClasificaciones[i]);
                    String ImageUrl = arrayImagenes[cont];
                    nuevoElemento.setSerieCardImageUrl(ImageUrl);
                    nuevoElemento.setCardImageUrl(ImageUrl);
                    nuevoElemento.setProgress(0);
                    nuevoElemento.setTitle(arrayNombres[cont]);
                    nuevoElemento.setNombrePrograma(arrayNombres[cont]);
                    nuevoElemento.setViewMode(arrayViewModeClasif[cont]);
                    nuevoElemento.setPlaylistFav(false);
                    nuevoElemento.setPermisoDVR(permisoDvr);
                    if((arrayDescripciones[cont]) == "null"){
                        arrayDescripciones[cont] = ".";
                    }
                    nuevoElemento.setDescription(arrayDescripciones[cont]);
                    nuevoElemento.setSerieId(arrayIds[cont]);
                    for(int l = 0; l < cantidadCadenaFav; l++) {
                        if((arrayIds[cont]).equals(arrayIdFavoritos[l])) {
                            nuevoElemento.setFavorito(1);
                            l = cantidadCadenaFav;
                        } else {
                            nuevoElemento.setFavorito(0);
                        }
                    }
                    nuevoElemento.setCaducidad(false);
                    listRowAdapter.add(nuevoElemento);
                    mItems.add(nuevoElemento);
                    cont = cont + 1;
                } else {
                    cont = cont + 1;
                }
            }
            ListRow listRow2 = new ListRow(modo0Header, listRowAdapter);
            mRowsAdapter.add(listRow2);
            numero = numero + 1;
        }
        //DIRECTOS Y RADIOS
        int numFooter = 0;
        HeaderItem vivoHeader = new HeaderItem(numero, elementosFooter[numFooter]);
        CardPresenterSV cardPresenterOnline = new CardPresenterSV();
        ArrayObjectAdapter listRowOnlineAdapter = new ArrayObjectAdapter(cardPresenterOnline);
        Integer j = 0;
        //Creación card estacion en directo
        for (int i = 0; i < cantidadNumeroDirecto; i++) {
            Movie nuevoElemento = new Movie();
            nuevoElemento.setId(j);
            nuevoElemento.setClasificacion(-3);
            nuevoElemento.setSerieCardImageUrl(imagenDirecto[i]);
            nuevoElemento.setCardImageUrl(imagenDirecto[i]);
            nuevoElemento.setProgress(0);
            nuevoElemento.setTitle(arrayNombreDirecto[i]);
            nuevoElemento.setDescription(descripcionDirecto[i]);
            nuevoElemento.setSerieId(j);
            nuevoElemento.setCaducidad(false);
            mItems2.add(nuevoElemento);
            listRowOnlineAdapter.add(nuevoElemento);
            j++;
        }
        //Creación cards radios
        for (int i = 0; i < cantidadRadios; i++) {
            Movie nuevoElemento = new Movie();
            nuevoElemento.setId(j);
            nuevoElemento.setClasificacion(-7);
            nuevoElemento.setSerieCardImageUrl(arrayIconoRadio[i]);
            nuevoElemento.setCardImageUrl(arrayImagenesUrlRadio[i]);
            nuevoElemento.setProgress(0);
            nuevoElemento.setAudioLangRadio(arrayAudioLangRadio[i]);
            nuevoElemento.setTitle(arrayNombreRadio[i]);
            nuevoElemento.setNameMarcador(arrayNameMarcador[i]);
            nuevoElemento.setDescription("");
            nuevoElemento.setSerieId(j);
            nuevoElemento.setCaducidad(false);
            mItems2.add(nuevoElemento);
            listRowOnlineAdapter.add(nuevoElemento);
            j++;
        }
        ListRow listRowOnline = new ListRow(vivoHeader, listRowOnlineAdapter);
        mRowsAdapter.add(listRowOnline);
        numero = numero + 1;
        //Program Guide
        numFooter++;
        // Footer text 2 titles the guide row; numFooter is 1 here, and the language row below uses
        // text 1.
        HeaderItem ParrillaHeader = new HeaderItem(numero, elementosFooter[numFooter + 1]);
        CardPresenterSV cardPresenter4 = new CardPresenterSV();
        ArrayObjectAdapter listRowParrillaAdapter = new ArrayObjectAdapter(cardPresenter4);
        for (int i = 0; i < numeroCanalesParrilla; i++){
            Movie nuevoElemento = new Movie();
            nuevoElemento.setId(i+1);
            nuevoElemento.setClasificacion(-6);
            nuevoElemento.setSerieCardImageUrl(imagenesParrilla[i]);
            nuevoElemento.setCardImageUrl(imagenesParrilla[i]);
            nuevoElemento.setProgress(0);
            nuevoElemento.setTitle(nombreCanalesParrilla[i]);
            mItems2.add(nuevoElemento);
            nuevoElemento.setCaducidad(false);
            listRowParrillaAdapter.add(nuevoElemento);
        }
        ListRow listRowParrilla = new ListRow(ParrillaHeader, listRowParrillaAdapter);
        mRowsAdapter.add(listRowParrilla);
        numero = numero + 1;
        //ZONA CAMBIO IDIOMA
        HeaderItem idiomaHeader = new HeaderItem(numero, elementosFooter[numFooter]);
        GridItemPresenter mGridPresenter = new GridItemPresenter();
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);
        gridRowAdapter.add(EUSKARA);
        // The Castellano card's label is written in the current UI language.
        gridRowAdapter.add(idiomaCastellano);
        ListRow gridRow = new ListRow(idiomaHeader, gridRowAdapter);
        mRowsAdapter.add(gridRow);
        // The adapter is installed only once, after all rows exist.
        setAdapter(mRowsAdapter);
    }
    /**
     * Replaces each programme's duration, except the last one's, with the gap in milliseconds
     * between its start and the next start; seconds are ignored. 10:15 to 11:45 gives (45-15)+60 =
     * 90 minutes, which is 5,400,000 ms. 10:50 to 12:10 gives (2-1)*60 + (60-50) + 10 = 80
     * minutes, and 10:15 to 10:45 gives 30 minutes.
     */
    public void calcularDuracion(){
        for (int i = 0; i < cantidadDirecto; i++){
            if(i + 1 < cantidadDirecto) {
                horaPrograma = onairDate[i].split(" ");
                horaPrimera = horaPrograma[1].split(":");
                horaSegunda = onairDate[i + 1].split(" ");
                horaSiguiente = horaSegunda[1].split(":");
                if (Integer.parseInt(horaSiguiente[0]) > Integer.parseInt(horaPrimera[0])){
                    if(Integer.parseInt(horaSiguiente[1]) > Integer.parseInt(horaPrimera[1])){
                        if((Integer.parseInt(horaSiguiente[0]) - Integer.parseInt(horaPrimera[0])) > 1){
                            Integer hora = (Integer.parseInt(horaSiguiente[0]) - Integer.parseInt(horaPrimera[0])) * 60;
                            Integer minutos = Integer.parseInt(horaSiguiente[1]) - Integer.parseInt(horaPrimera[1]);
                            duration[i] = hora + minutos;
                            duration[i] = duration[i] * 60 * 1000;
                        } else {
                            duration[i] = (Integer.parseInt(horaSiguiente[1]) - Integer.parseInt(horaPrimera[1])) + 60;
                            duration[i] = duration[i] * 60 * 1000;
                        }
                    } else {
                        if((Integer.parseInt(horaSiguiente[0]) - Integer.parseInt(horaPrimera[0])) > 1){
                            duration[i] = (((Integer.parseInt(horaSiguiente[0]) - Integer.parseInt(horaPrimera[0]) - 1) * 60)) + (60 - Integer.parseInt(horaPrimera[1])) + Integer.parseInt(horaSiguiente[1]);
                            duration[i] = duration[i] * 60 * 1000;
                        } else {
                            duration[i] = (60 - Integer.parseInt(horaPrimera[1])) + Integer.parseInt(horaSiguiente[1]);
                            duration[i] = duration[i] * 60 * 1000;
                        }
                    }
                } else {
                    // Same hour: just the difference in minutes.
                    duration[i] = Integer.parseInt(horaSiguiente[1]) - Integer.parseInt(horaPrimera[1]);
                    duration[i] = duration[i] * 60 * 1000;
                }
            }
        }
    }
    /**
     * Builds the screen from data already held in OnboardingFragment's static fields instead of
     * downloading it, then checks the favourites, draws the rows and saves the favourites list.
     */
    public void adquirirDatos(){
        Log.i(TAG, "adquirir Datos");
        arrayClasificaciones = OnboardingFragment.arrayClasificaciones;
        arrayNombreClasificacionesES =  OnboardingFragment.arrayNombreClasificacionesES;
        arrayNombreClasificacionesEU = OnboardingFragment.arrayNombreClasificacionesEU;
        cantidadClasificacion = OnboardingFragment.cantidadClasificacion;
        arrayIdioma = new String [cantidadClasificacion];
        arrayCantidades = OnboardingFragment.arrayCantidades;
        cantidadTotal = OnboardingFragment.cantidadTotal;
        arrayIds = OnboardingFragment.arrayIds;
        arrayNombres = OnboardingFragment.arrayNombres;
        arrayDescripciones = OnboardingFragment.arrayDescripciones;
        arrayImagenes = OnboardingFragment.arrayImagenes;
        /** DESTACADOS **/
        //SPANISH
        cantidadDestacadosES = OnboardingFragment.cantidadDestacadosES;
        vodUrl = OnboardingFragment.vodUrl;
        imagenDestacadosES = OnboardingFragment.imagenDestacadosES;
        nombreDestacadosES = OnboardingFragment.nombreDestacadosES;
        descripcionDestacadosES = OnboardingFragment.descripcionDestacadosES;
        arrayIdDestacadosES = OnboardingFragment.arrayIdDestacadosES;
        //EUSKARA
        cantidadDestacadosEU = OnboardingFragment.cantidadDestacadosEU;
        imagenDestacadosEU = OnboardingFragment.imagenDestacadosEU;
        nombreDestacadosEU = OnboardingFragment.nombreDestacadosEU;
        descripcionDestacadosEU = OnboardingFragment.descripcionDestacadosEU;
        arrayIdDestacadosEU = OnboardingFragment.arrayIdDestacadosEU;
        String cadena = "";
        comprobarFavoritos();
        setupUIElements();
        loadRows();
        for(int j = 0; j < cantidadCadenaFav; j++){
            if(cantidadCadenaFav==j+1) {
                cadena = cadena + arrayIdFavoritos[j];
            } else {
                cadena = cadena + arrayIdFavoritos[j] + ":";
            }
        }
        conf.setUserFavorito(cadena);
        setupEventListeners();
    }

    /**
     * Rebuilds the favourites row data. Stored ids that match a series in arrayIds fill the first
     * slots, up to 8. Any remaining stored ids are treated as playlist ids and resolved by
     * AdquirirInfoFavPlaylist, which then draws the rows; when every id matches a series, the rows
     * are drawn here and the ids are saved back.
     */
    public void comprobarFavoritos(){
        /** ARRAYS PARA COMPROBAR **/
        Integer comprobarId[] = arrayIds;
        Integer cant_serie_FavHeader = 0;
        Integer cant = 0;
        configuracion conf = MainActivity.conf;
        cantidadCadenaFav = conf.getUserCantidadFavorito();
        /** RECORREMOS LOS TODOS LOS ELEMENTOS DE LAS SERIES PARA SABER SI EXISTE ALGUNO **/
        for(int j = 0; j < comprobarId.length; j++ ) {
            for(int i = 0; i < cantidadCadenaFav; i++ ){
                // For stored ids 12, 40 and 7, where 12 and 7 are series, cant ends at 2 and 40
                // goes to the playlist lookup.
                if((String.valueOf(comprobarId[j]).equals(cadenaFav[i])) && (cant_serie_FavHeader < maximoFavoritos)) {
                    arrayIdFavoritos[cant_serie_FavHeader] = comprobarId[j];
                    nombreFavoritos[cant_serie_FavHeader] = arrayNombres[j];
                    descripcionFavoritos[cant_serie_FavHeader] = arrayDescripciones[j];
                    imagenFavoritos[cant_serie_FavHeader] = arrayImagenes[j];
                    viewModeFavoritos[cant_serie_FavHeader] = 0;
                    isPlaylistFav[cant_serie_FavHeader] = false;
                    cant_serie_FavHeader++;
                    cant++;
                }
            }
        }
        if(cant != cantidadCadenaFav) {
            // Los favoritos que no son series se buscan como playlists
            arrayIdsPlaylistFav = new Integer[cantidadCadenaFav - cant];
            int pos = 0;
            // Every stored id not already placed as a series favourite is collected, in stored
            // order.
            for(int j = 0; j < cadenaFav.length; j++) {
                Boolean eliminar = false;
                for(int i = 0; i < arrayIdFavoritos.length; i++) {
                    if((arrayIdFavoritos[i] != null) && (cadenaFav[j] != "null")) {
                        if(Integer.parseInt(cadenaFav[j]) == arrayIdFavoritos[i]){
                            eliminar = true;
                            i = arrayIdFavoritos.length;
                        }
                    }
                }
                if(!eliminar) {
                    arrayIdsPlaylistFav[pos] = Integer.parseInt(cadenaFav[j]);
                    pos++;
                }
            }
            // cant is the first free slot, so playlist favourite j goes into slot cant + j.
            new AdquirirInfoFavPlaylist().execute(cant, 0, arrayIdsPlaylistFav[0]);
        } else {
            String cadena = "";
            getActivity().findViewById(R.id.imgParaSpinnerMain).setVisibility(View.INVISIBLE);
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            setupUIElements();
            loadRows();
            // Saves the ids in slot order joined with ":"; for series 12 and 7 the stored value
            // becomes "12:7".
            for(int j = 0; j < cantidadCadenaFav; j++){
                if(cantidadCadenaFav==j+1) {
                    cadena = cadena + arrayIdFavoritos[j];
                } else {
                    cadena = cadena + arrayIdFavoritos[j] + ":";
                }
            }
            conf.setUserFavorito(cadena);
            setupEventListeners();
        }
    }
    /**
     * Resolves each playlist favourite. Its Playlist2 record gives the group id and
     * classification, the classification listing gives the group, and the group's web_playlist
     * list gives the playlist's name, description and image. Ids whose data cannot be parsed are
     * collected in idEliminar and removed afterwards; a network failure opens the error screen.
     */
    public class AdquirirInfoFavPlaylist extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Sized when the task is created, so arrayIdsPlaylistFav must be assigned before
         * construction, as comprobarFavoritos does.
         */
        Integer[] idEliminar = new Integer[arrayIdsPlaylistFav.length];
        @Override
        protected Boolean doInBackground(Integer... cant_serie_FavHeader) {
            Boolean eliminar = false;
            int r = 0;
            for(int j = 0; j < arrayIdsPlaylistFav.length; j++) {
                try {
                    JSONObject webGroupId = JsonParser.readJsonFromUrl("http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Playlist2/MULTIWEBTV/" + arrayIdsPlaylistFav[j] + "/");
                    int id_web_group = webGroupId.getInt("id_web_group");
                    String clasificacion = webGroupId.getString("clasificacion");
                    String url = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Grouplist/Clasification/MULTIWEBTV/" + mMarcadores.getWebDestination() + "/" + clasificacion + "/";
                    JSONObject objetoTodos = JsonParser.readJsonFromUrl(url);
                    int cantidadWebGroup = objetoTodos.getInt("num");
                    JSONArray webGroup = objetoTodos.getJSONArray("web_group");
                    for(int i = 0; i < cantidadWebGroup; i++) {
                        JSONObject clasif = webGroup.getJSONObject(i);
                        int idGroup = clasif.getInt("ID_WEB_GROUP");
                        if(idGroup == id_web_group) {
                            JSONArray playlists = clasif.getJSONArray("web_playlist");
                            for(int k = 0; k < playlists.length(); k++) {
                                JSONObject playlist = playlists.getJSONObject(k);
                                int idWebPlaylist = playlist.getInt("ID");
                                if(idWebPlaylist == arrayIdsPlaylistFav[j]) {
                                    // cant_serie_FavHeader[0] is the number of series favourites,
                                    // so playlist j fills the slot right after them.
                                    arrayIdFavoritos[cant_serie_FavHeader[0] + j] = arrayIdsPlaylistFav[j];
                                    nombreFavoritos[cant_serie_FavHeader[0] + j] = playlist.getString("NAME");
                                    descripcionFavoritos[cant_serie_FavHeader[0] + j] = playlist.getString("SHORT_DESC");
                                    JSONArray imagenes = playlist.getJSONArray("images");
                                    // The second image is used when there is more than one,
                                    // otherwise the only one.
                                    JSONObject urlImage = imagenes.getJSONObject(imagenes.length() > 1 ? 1 : 0);
                                    imagenFavoritos[cant_serie_FavHeader[0] + j] = vodUrl + urlImage.getString("URL");
                                    viewModeFavoritos[cant_serie_FavHeader[0] + j] = 0;
                                    isPlaylistFav[cant_serie_FavHeader[0] + j] = true;
                                    // Setting both indices to their limits ends the playlist and
                                    // group loops after a match.
                                    k = playlists.length();
                                    i = cantidadWebGroup;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    eliminar = true;
                    idEliminar[r] = arrayIdsPlaylistFav[j];
                    e.printStackTrace();
                    abrirPantallaErrorConexion();
                    return eliminar;
                } catch (JSONException e) {
                    eliminar = true;
                    idEliminar[r] = arrayIdsPlaylistFav[j];
                    e.printStackTrace();
                }
                // eliminar stays true once set, so every later id also advances r; the null check
                // in onPostExecute skips the slots left empty.
                if(eliminar) {
                    r++;
                }
            }
            return eliminar;
        }
        @Override
        protected void onPostExecute(Boolean eliminar) {
            if (!continuarFlujoSinErrores) {
                return;
            }
            // For each failed id, eliminarFavoritos shifts the slots left and saves the shorter
            // list.
            if(eliminar){
                for(int intA = 0; intA < idEliminar.length; intA++) {
                    if(idEliminar[intA] != null) {
                        eliminarFavoritos(idEliminar[intA]);
                    }
                }
            }
            String cadena = "";
            // Same ending as comprobarFavoritos: hide the spinner, draw the rows and save the ids
            // in slot order.
            getActivity().findViewById(R.id.imgParaSpinnerMain).setVisibility(View.INVISIBLE);
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            setupUIElements();
            loadRows();
            for(int j = 0; j < cantidadCadenaFav ; j++){
                if(cantidadCadenaFav==j+1) {
                    cadena = cadena + arrayIdFavoritos[j];
                } else {
                    cadena = cadena + arrayIdFavoritos[j] + ":";
                }
            }
            conf.setUserFavorito(cadena);
            setupEventListeners();
        }
    }
    /**
     * Removes the record with the given chapter id from cadenaSV, then saves the shortened list
     * and its count to conf. cantidadSV must be at least 1, since the new array has cantidadSV - 1
     * slots.
     */
    public void eliminarTimeCode(String idCapitulo){
        Integer posicion = 0;
        for(int i = 0; i < cantidadSV; i++){
            String cadena[] = cadenaSV[i].split("@@");
            // Both sides are parsed as numbers, so "007" matches "7".
            if(Integer.parseInt(cadena[0]) == Integer.parseInt(idCapitulo)){
                posicion = i;
                // Setting i to the limit stops the scan at the first match.
                i = cantidadSV;
            }
        }
        Integer r = 0;
        String[] cadenaAuxiliar = cadenaSV;
        cadenaSV = new String[cantidadSV-1];
        for(int i = 0; i < cantidadSV; i++) {
            if(i != posicion) {
                cadenaSV[r] = cadenaAuxiliar[i];
                r++;
            }
        }
        cantidadSV = cadenaSV.length;
        String videoSeguirViendo = "";
        for(int i = 0; i < cantidadSV; i++){
            if(cantidadSV == 1){
                videoSeguirViendo = cadenaSV[i];
            } else if(i == 0) {
                videoSeguirViendo = cadenaSV[i];
            } else {
                videoSeguirViendo = videoSeguirViendo + "///" + cadenaSV[i];
            }
        }
        Log.i("VideoTranscurridoTOTAL:", "" + videoSeguirViendo);
        Log.i("cantidadSV:", "" + cantidadSV);
        conf.setUserCantidadSV(cantidadSV);
        conf.setUserSV(videoSeguirViendo);
    }
    /**
     * Writes year, month (1-based), day, hour, minute and second as unpadded strings into the
     * first six slots of auxDate, in the device's default time zone. Assigning mCalendar only
     * changes the local parameter, not the caller's field.
     */
    public static void definirFechaActual(String[] auxDate, Date mCalendar){
        mCalendar = Calendar.getInstance().getTime();
        //ANO MES DIA HORA MINUTOS SEGUNDOS
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mCalendar);
        auxDate[0] =String.valueOf(calendar.get(Calendar.YEAR));
        auxDate[1] =String.valueOf(calendar.get(Calendar.MONTH) + 1);
        auxDate[2] =String.valueOf(calendar.get(Calendar.DATE));
        auxDate[3] =String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        auxDate[4] =String.valueOf(calendar.get(Calendar.MINUTE));
        auxDate[5] =String.valueOf(calendar.get(Calendar.SECOND));
    }
    /**
     * Removes a favourite by id, shifting later slots left and nulling the last one. Ids 5, 9, 3
     * without 9 become 5, 3, null, with count 2, saved as "5:3". When the count reaches 0, the
     * stored string is cleared and the favourites row is turned off.
     */
    public void eliminarFavoritos(Integer idFavorito){
        Integer comprobarId[] = arrayIdFavoritos;
        Integer posicion = null;
        for(int j = 0; j < cantidadCadenaFav; j++ ) {
            if(idFavorito.equals(comprobarId[j])) {
                posicion = j;
            }
            // From the match on, each slot takes its successor's values.
            if((posicion != null) && (j >= posicion)) {
                if(j + 1 == cantidadCadenaFav){
                    arrayIdFavoritos[j] = null;
                    descripcionFavoritos[j] = null;
                    imagenFavoritos[j] = null;
                    nombreFavoritos[j] = null;
                } else {
                    arrayIdFavoritos[j] = arrayIdFavoritos[j+1];
                    descripcionFavoritos[j] = descripcionFavoritos[j+1];
                    imagenFavoritos[j] = imagenFavoritos[j+1];
                    nombreFavoritos[j] = nombreFavoritos[j+1];
                }
            }
        }
        cantidadCadenaFav = cantidadCadenaFav-1;
        conf.setUserCantidadFavorito(cantidadCadenaFav);
        if(cantidadCadenaFav == 0){
            conf.setUserFavorito(null);
            favorito = 0;
        } else {
            String cadena = "";
            for(int j = 0; j < cantidadCadenaFav; j++){
                if(cantidadCadenaFav==j+1) {
                    cadena = cadena + arrayIdFavoritos[j];
                } else {
                    cadena = cadena + arrayIdFavoritos[j] + ":";
                }
            }
            conf.setUserFavorito(cadena);
        }
    }
    /**
     * Removes one favourite name from a stored list of cantidad entries and saves the rest. nombre
     * must occur among those entries, since the result has cantidad - 1 slots. When nothing
     * remains, the stored favourites and their count are cleared and the row flag is reset.
     */
    public void eliminarFavorito(String auxiliar[], Integer cantidad, String nombre){
        String favoritos[] = new String[cantidad-1];
        int h = 0;
        for(int i = 0; i < cantidad; i++) {
            if(!auxiliar[i].equals(nombre)){
                favoritos[h] = auxiliar[i];
                h++;
            }
        }
        if(h == 0) {
            conf.setUserFavorito(null);
            conf.setUserCantidadFavorito(0);
            favorito = 0;
        } else {
            String cadena = "";
            for (int j = 0; j < favoritos.length; j++) {
                if (cantidad == j + 1) {
                    cadena = cadena + favoritos[j];
                } else {
                    cadena = cadena + favoritos[j] + ":";
                }
            }
            conf.setUserFavorito(cadena);
            conf.setUserCantidadFavorito(favoritos.length);
            cantidadCadenaFav = favoritos.length;
            cadenaFav = new String[favoritos.length];
            cadenaFav = favoritos;
        }
    }
}
