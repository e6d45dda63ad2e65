/*
 * Shows one programme's episodes as a four-column grid of cards and, when a card is clicked,
 * fetches that episode's stream details and opens either a resume-choice screen or the player.
 * onCreate reads the episode list, programme info and bookmark object from the starting activity's
 * intent. It copies each episode into parallel arrays, works out how many days remain before each
 * episode expires, and parses the saved resume points and watched ids from the shared
 * configuration. setupFragment turns those arrays into cards with progress and expiry labels. The
 * click starts AsyncTaskFunction, whose background step fills fragment fields that onPostExecute
 * and calcularTiempoDVRTranscurrido then read on the main thread to build the playback request.
 */
package eus.eitb.etbtv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.util.Log;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.background.SimpleBackgroundManager;
import eus.eitb.etbtv.ui.presenter.CardPresenterSV;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalGridFragment extends android.support.v17.leanback.app.VerticalGridFragment {

    private static final String TAG = VerticalGridFragment.class.getSimpleName();
    /**
     * Created in onCreate and used by the selection listener; being static, it is shared by every
     * instance of this fragment.
     */
    private static SimpleBackgroundManager simpleBackgroundManager;
    private static final int NUM_COLUMNS = 4;
    /**
     * Shared flags: verticalFragment is set on each creation, and sv3 records whether the last
     * click opened the resume screen (true) or the player (false).
     */
    static boolean verticalFragment, sv3;
    Marcadores mMarcadores = new Marcadores();
    ArrayList<Movie> mListaMovie;
    Movie mSerieInfo = new Movie();
    /**
     * idCapSV and currentTimeSV run in parallel over the saved resume points; the other arrays are
     * indexed by card position, and arrayDiferencia holds days until expiry, with null where no
     * end date is known.
     */
    Integer[] idCapSV, currentTimeSV, currentTimeTotal, duracionCapitulo, arrayDiferencia, cadenaIdHV;
    /**
     * Indexed by position in mListaMovie, which is also the id given to each card, so a clicked
     * card's id selects its entries here.
     */
    String[] nombreCapitulos, imagenCapitulos, identificadorCapitulo;
    int cantidadCapitulos;
    String namePlayList, descCapitulo;
    configuracion conf;
    Integer numeroCapi, dia, mes, año, hora, minutos, segundos;
    String broadcastDate, stringCaducidad7dias, stringCaducidadHoy, nombrePrograma, studio, video_url, token, end_date;
    Date mCalendar;
    Calendar calendarNow;
    String nombreCompleto;
    Movie movieInfoVideo = new Movie();

    /**
     * Base addresses; url_capitulos gets the episode id and a trailing slash appended in
     * doInBackground.
     */
    String url_config = "https://mam.eitb.eus/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/";
    String url_capitulos = "https://mam.eitb.eus/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    String url_token = "https://mam.eitb.eus/mam/REST/ServiceMultiweb/Security/TokenAuth/";

    /**
     * Filled by VideoDetailsFragment.definirFechaActual; calcularTiempoDVRTranscurrido reads
     * entries 0–2 as the date and 3–5 as the time of day.
     */
    String[] fechaActual;
    boolean dvr;
    Integer cantidadInicial, tiempoRestarHLS;
    {
        // dvr stays false unless the fetched episode takes the DVR branch, and tiempoRestarHLS
        // stays 0 until a live DVR episode sets it.
        cantidadInicial = 7;
        dvr = false;
        tiempoRestarHLS = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // These shared static flags are reset each time the grid is created.
        verticalFragment = true;
        sv3 = false;
        conf = MainActivity.conf;
        VideoDetailsFragment.videoFragment = false;

        // The starting intent must carry all three extras, because the episode list is
        // dereferenced at once to size the arrays.
        mSerieInfo = (Movie) getActivity().getIntent().getSerializableExtra("MovieSerie");
        mListaMovie = (ArrayList<Movie>) getActivity().getIntent().getSerializableExtra("MovieLista");
        mMarcadores = (Marcadores) getActivity().getIntent().getSerializableExtra("Marcadores");
        cantidadCapitulos = mListaMovie.size();

        // Every per-episode array has the episode count as its length, so index i refers to the
        // same episode in each.
        nombreCapitulos = new String[cantidadCapitulos];
        imagenCapitulos = new String[cantidadCapitulos];
        identificadorCapitulo = new String[cantidadCapitulos];
        duracionCapitulo = new Integer[cantidadCapitulos];

        for (int i = 0; i < cantidadCapitulos; i++) {
            Movie mCapituloInfo = new Movie();
            mCapituloInfo = mListaMovie.get(i);

            // The programme name comes from the first episode; with an empty list it stays null
            // and no cards are built.
            if (i == 0) {
                nombrePrograma = mCapituloInfo.getNombrePrograma();
            }

            nombreCapitulos[i] = mCapituloInfo.getTitle();
            imagenCapitulos[i] = mCapituloInfo.getCardImageUrl();
            identificadorCapitulo[i] = String.valueOf(mCapituloInfo.getCapituloId());
            duracionCapitulo[i] = mCapituloInfo.getDuracionCapitulo();
        }

        simpleBackgroundManager = new SimpleBackgroundManager(getActivity());
        currentTimeTotal = new Integer[cantidadCapitulos];

        // The current date is read in a fixed time zone, so the day count below does not depend on
        // the device's zone.
        calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
        dia = calendarNow.get(Calendar.DAY_OF_MONTH);
        mes = calendarNow.get(Calendar.MONTH) + 1;
        año = calendarNow.get(Calendar.YEAR);
        hora = calendarNow.get(Calendar.HOUR_OF_DAY);
        minutos = calendarNow.get(Calendar.MINUTE);
        segundos = calendarNow.get(Calendar.SECOND);

        Log.i("HOLA", año + "/" + mes + "/" + dia + "  " + hora + ":" + minutos + ":" + segundos);

        // VideoDetailsFragment.endDate must be indexed like mListaMovie, and each entry must have
        // the form "date time", split on a space.
        String[] endDateTotal = VideoDetailsFragment.endDate;
        arrayDiferencia = new Integer[cantidadCapitulos];

        if (endDateTotal != null) {
            for (int i=0; i < cantidadCapitulos; i++) {
                if (endDateTotal[i] != null) {
                    // The placeholder 10 (not below 7, so no label) stays only if parsing fails,
                    // because a successful parse overwrites it.
                    arrayDiferencia[i] = 10;
                    String[] partes = endDateTotal[i].split(" ");
                    String fecha = partes[0];

                    String fechaActual = año + "-" + mes + "-" + dia;
                    SimpleDateFormat formato = new SimpleDateFormat("yyy-MM-dd");

                    try {
                        Date fechaInicial = formato.parse(fechaActual);
                        Date fechaFinal = formato.parse(fecha);
                        // The millisecond gap is divided by one day's milliseconds and truncated;
                        // an expiry three days after today gives 3, and one on the same day gives
                        // 0.
                        long diferenciaFechas = fechaFinal.getTime() - fechaInicial.getTime();
                        Integer restaDias = (int) (diferenciaFechas / (1000 * 60 * 60 * 24));
                        arrayDiferencia[i] = restaDias;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Resume points are stored as entries separated by "///", each "id@@milliseconds". The
        // stored count must not exceed the number of entries. For example,
        // "123@@90000///456@@30000" with a count of 2 gives ids {123, 456} and times {90, 30} in
        // seconds.
        if (conf.getUserSV() != null && !conf.getUserSV().equals("") && conf.getUserCantidadSV() > 0) {
            Integer cantidadCap = conf.getUserCantidadSV();
            String user_info = conf.getUserSV();
            String[] partes = user_info.split("///");
            idCapSV = new Integer[cantidadCap];
            currentTimeSV = new Integer[cantidadCap];

            for (int i = 0; i < cantidadCap; i++) {
                String[] parte = partes[i].split("@@");
                idCapSV[i] = Integer.parseInt(parte[0]);
                currentTimeSV[i] = Integer.parseInt(parte[1]) / 1000;
            }
        } else {
            // An empty array lets the matching loop in setupFragment run zero times.
            idCapSV = new Integer[0];
        }

        if (conf.getUserHV() != null && !conf.getUserHV().equals("") && conf.getUserCantidadHV() > 0) {
            Integer cantidadCap = conf.getUserCantidadHV();
            String user_info = conf.getUserHV();
            // Watched ids are separated by "*"; the bracket makes the regex match a literal
            // asterisk.
            String[] partes = user_info.split("[*]");
            cadenaIdHV = new Integer[cantidadCap];

            for (int i = 0; i < cantidadCap; i++) {
                cadenaIdHV[i] = Integer.parseInt(partes[i]);
            }
        } else {
            cadenaIdHV = new Integer[0];
        }

        // Later calls win, so a search result title overrides the view-mode-1 title, which
        // overrides the programme name.
        setTitle(mSerieInfo.getNombrePrograma());
        if (mSerieInfo.getViewMode()==1) {
            setTitle(mSerieInfo.getTitle());
        }
        if (mMarcadores.getVieneDeBusqueda()) {
            setTitle(mSerieInfo.getTitle() + " - " + mListaMovie.size() + " " + mMarcadores.getStringResultadoBusqueda());
        }

        // Must run after the arrays above are filled, because the cards are built from them.
        setupFragment();
        setupEventListeners();
    }

    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        CardPresenterSV presenter = new CardPresenterSV();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);

        // Each card takes its array index as id, which the click listener uses to find the episode
        // again.
        for (int i = 0; i < cantidadCapitulos; i++) {
            Movie movie = new Movie();
            movie.setId(i);
            movie.setCardImageUrl(imagenCapitulos[i]);
            movie.setTitle(nombreCapitulos[i]);
            movie.setNumeroCapitulo(i);
            movie.setProgress(0);
            movie.setNombrePrograma(nombrePrograma);
            movie.setCapituloId(Integer.parseInt(identificadorCapitulo[i]));
            currentTimeTotal[i] = 0;

            for (int j = 0; j < idCapSV.length; j++) {
                // Matching compares ints after unboxing. For example, 90 seconds against a
                // duration of 1,800,000 ms gives 90 × 100000 / 1800000 = 5 percent.
                if (Integer.parseInt(identificadorCapitulo[i]) == idCapSV[j]) {
                    // Percent watched: seconds against the chapter's duration in milliseconds,
                    // none while that duration is unknown.
                    Integer progreso = duracionCapitulo[i] > 0 ? (int) (currentTimeSV[j] * 100000L / duracionCapitulo[i]) : 0;
                    // The shared movieInfoVideo is overwritten on every matching card, so it keeps
                    // the last match's value until a click refills it.
                    movieInfoVideo.setProgress(progreso);
                    movie.setProgress(progreso);
                    // The resume position in seconds is kept per card for onPostExecute.
                    currentTimeTotal[i] = currentTimeSV[j];
                    // Setting j to the length ends the search after the first match.
                    j = idCapSV.length;
                }
            }

            // A watched id forces 100 percent, whatever resume progress was set above.
            for (int j = 0; j < cadenaIdHV.length; j++) {
                if (Integer.parseInt(identificadorCapitulo[i]) == cadenaIdHV[j]) {
                    movie.setProgress(100);
                }
            }

            if (arrayDiferencia != null && arrayDiferencia[i] != null) {
                // Any difference below 7, including 0, marks the card as expiring and gives it a
                // label.
                if (arrayDiferencia[i] < 7) {
                    // Both templates are split around their placeholder, and the day count or the
                    // hour and minute are inserted between the two halves.
                    String[] parte7 = VideoDetailsFragment.stringCaducidad7dias.split("A");
                    String[] parteHoy = VideoDetailsFragment.stringCaducidadHoy.split("AA:AA");

                    movie.setCaducidad(true);

                    if (arrayDiferencia[i] == 0) {
                        // The label for same-day expiry takes the hour and minute from the time
                        // part of that episode's end date.
                        String[] partes = VideoDetailsFragment.endDate[i].split(" ");
                        String[] hora = partes[1].split(":");
                        movie.setStudio(parteHoy[0] + hora[0] + ":" + hora[1] + parteHoy[1]);
                    } else {
                        movie.setStudio(parte7[0] + arrayDiferencia[i] + parte7[1]);
                    }
                } else {
                    movie.setCaducidad(false);
                }
            } else {
                movie.setCaducidad(false);
            }
            adapter.add(movie);
        }
        // The adapter is attached only after every card has been added.
        setAdapter(adapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
     }

    /**
     * Records the clicked card's index and the episode id on the shared bookmark object, then
     * starts the fetch. Each click starts its own task.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                                  final RowPresenter.ViewHolder rowViewHolder, final Row row) {

            if (item instanceof Movie) {
                Movie movieInfoVideoVer;
                movieInfoVideoVer = (Movie) item;
                numeroCapi = movieInfoVideoVer.getId();
                nombrePrograma = movieInfoVideoVer.getNombrePrograma();
                mMarcadores.setIdWebMedia(Integer.valueOf(identificadorCapitulo[numeroCapi]));

                new AsyncTaskFunction().execute("", "");
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Every selection resets the background to the default drawable, whatever the item.
            simpleBackgroundManager.updateBackground(getActivity().getDrawable(R.drawable.default_background));
        }
    }

    /**
     * doInBackground runs off the main thread and writes the fragment fields namePlayList,
     * descCapitulo, dvr, broadcastDate, video_url, token and end_date, along with mMarcadores.
     * onPostExecute reads them afterwards on the main thread. A null result means success and
     * "error" means a network or JSON failure.
     */
    public class AsyncTaskFunction extends AsyncTask<String, String, String> {
        JSONObject moviesJ = null;
        // The card clicked for this task; a later click does not change it.
        Integer numeroCapi = VerticalGridFragment.this.numeroCapi;

        /**
         * Only the first element of the web_media array is read.
         */
        protected String doInBackground(String... accion) {
            try {
                moviesJ = JsonParser.readJsonFromUrl(url_capitulos + identificadorCapitulo[numeroCapi] + "/");
                namePlayList = moviesJ.getString("name_playlist");

                JSONArray webMedia = moviesJ.getJSONArray("web_media");
                JSONObject main = webMedia.getJSONObject(0);

                end_date = main.getString("END_DATE");
                String IDIOMA = main.getString("IDIOMA");

                // Numeric fields are converted to strings before being stored in the bookmark
                // object.
                mMarcadores.setAssetId(String.valueOf(main.getInt("ASSET_ID")));
                mMarcadores.setChapter(main.getString("CHAPTER"));
                mMarcadores.setGeo(String.valueOf(main.getInt("ID_GEO_TYPE")));
                mMarcadores.setLang(String.valueOf(main.getInt("AUDIO_LANG_ID")));
                mMarcadores.setProductCode(main.getString("PRODUCT_CODE"));

                // The description is taken in the episode's language first, then in the other
                // language, and a single space is used when neither field exists.
                if (IDIOMA.equals("ES")) {
                    try {
                        descCapitulo = main.getString("SHORT_DESC_ES");
                    } catch (JSONException er) {
                        try {
                            descCapitulo = main.getString("SHORT_DESC_EU");
                        } catch (JSONException er2) {
                            descCapitulo = " ";
                        }
                    }
                } else {
                    try {
                        descCapitulo = main.getString("SHORT_DESC_EU");
                    } catch (JSONException er) {
                        try {
                            descCapitulo = main.getString("SHORT_DESC_ES");
                        } catch (JSONException er2) {
                            descCapitulo = " ";
                        }
                    }
                }

                // The first branch treats the episode as a DVR recording with a broadcast time and
                // stream address, and the second as on-demand video with its own address.
                if (main.getString("ID") == "null") {
                    dvr = true;
                    broadcastDate = main.getString("BROADCST_DATE");
                    video_url = main.getString("STR_HLS_URL");
                } else {
                    dvr = false;
                    video_url = main.getString("HLS_SURL");
                }

                // The token is fetched after the episode details, and a failure in either request
                // makes the task return "error".
                JSONObject moviesTOKEN = JsonParser.readJsonFromUrl(url_token);
                token = moviesTOKEN.getString("token");

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Nothing opens when the data could not be fetched or the user has left the screen.
            if (result != null || getActivity() == null) {
                return;
            }
            // The resume point is looked up again in the configuration at click time, matching the
            // id as a string; currentTime ends up in seconds.
            Integer currentTime = 0;
            boolean VISTO = false;

            if (conf.getUserSV() != null && !conf.getUserSV().equals("") && conf.getUserCantidadSV() > 0) {
                Integer cantidadCap = conf.getUserCantidadSV();
                String user_info = conf.getUserSV();
                String[] partes = user_info.split("///");

                for (int i = 0; i < cantidadCap; i++) {
                    String[] parte = partes[i].split("@@");

                    if (parte[0].equals(identificadorCapitulo[numeroCapi])) {
                        VISTO = true;
                        currentTime = Integer.parseInt(parte[1]) / 1000;
                        i = cantidadCap;
                    }
                }
            }

            // The list entry supplies the name, end date and series id that are not kept in the
            // arrays.
            Movie movie = new Movie();
            movie = mListaMovie.get(numeroCapi);

            movieInfoVideo.setId(numeroCapi);
            movieInfoVideo.setCapituloName(movie.getCapituloName());
            movieInfoVideo.setDuracionCapitulo(duracionCapitulo[numeroCapi]);
            movieInfoVideo.setCurrentTime(currentTimeTotal[numeroCapi]);
            movieInfoVideo.setNombreCompleto(movie.getNombreCompleto());
            movieInfoVideo.setCapituloId(Integer.parseInt(identificadorCapitulo[numeroCapi]));
            movieInfoVideo.setNumeroCapitulo(numeroCapi);
            movieInfoVideo.setTotalCapitulos(mListaMovie.size());
            movieInfoVideo.setTitle(nombreCapitulos[numeroCapi]);
            movieInfoVideo.setEND_DATE(movie.getEND_DATE());
            movieInfoVideo.setNombrePrograma(mSerieInfo.getNombrePrograma());
            movieInfoVideo.setSerieId(movie.getSerieId());
            movieInfoVideo.setPantallaBack("3");
            movieInfoVideo.setDvr(dvr);

            // The subtitle is left empty when the episode title equals the programme name;
            // otherwise it shows the programme name.
            if (nombrePrograma.equals(nombreCapitulos[numeroCapi])) {
                movieInfoVideo.setStudio("");
            } else {
                movieInfoVideo.setStudio(nombrePrograma);
            }

            mMarcadores.setFormat("hls");

            // calcularTiempoDVRTranscurrido sets the submode and video address, and it can reset
            // dvr to false, so setDvr is called again afterwards.
            if (dvr) {
                mMarcadores.setMode("dvr");

                calcularTiempoDVRTranscurrido(movieInfoVideo.getDuracionCapitulo(), movieInfoVideo);
                movieInfoVideo.setDvr(dvr);
                movieInfoVideo.setCurrentTime(tiempoRestarHLS);
            } else {
                mMarcadores.setMode("vod");
                mMarcadores.setSubmode("0");
                // The token is appended to the on-demand address as the hdnts query parameter.
                movieInfoVideo.setVideoUrl(video_url + "?hdnts=" + token);
            }

            movieInfoVideo.setPantallaBack("3");

            // A saved resume point sends the user to the resume-choice screen, and otherwise the
            // player starts from 0.
            if (VISTO) {
                sv3 = true;
                movieInfoVideo.setCurrentTime(currentTime);
                movieInfoVideo.setDescCapitulo(descCapitulo);
                movieInfoVideo.setNamePlaylist(namePlayList);

                Intent detailIntent = new Intent(getActivity(), GuidedStepActivity.class);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                detailIntent.putExtra("MovieLista", mListaMovie);
                detailIntent.putExtra("Movie", movieInfoVideo);
                detailIntent.putExtra("MovieSerie", mSerieInfo);
                detailIntent.putExtra("Marcadores", mMarcadores);
                getActivity().startActivity(detailIntent);
            } else {
                sv3 = false;
                movieInfoVideo.setCurrentTime(0);
                Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                intent.putExtra("MovieList", mListaMovie);
                intent.putExtra("Movie", movieInfoVideo);
                intent.putExtra("MovieSerie", mSerieInfo);
                intent.putExtra("Marcadores", mMarcadores);
                // This extra asks the player to start playback immediately.
                intent.putExtra(getResources().getString(R.string.should_start), true);
                startActivity(intent);
            }
        }
    }

    /**
     * Decides whether a DVR broadcast is still running and sets the stream address to match.
     * broadcastDate must look like "y-M-d H:m:s", and duracion is in milliseconds. Times are
     * turned into seconds since midnight. For example, a start of 20:30:00 gives 73800, and adding
     * 3,600,000 ms gives an end of 77400, which becomes "213000".
     */
    public void calcularTiempoDVRTranscurrido (Integer duracion, Movie mInfo) {
        String[] fechaPartes = broadcastDate.split(" ");
        String[] hora = fechaPartes[1].split(":");
        String[] fechaCompleta = fechaPartes[0].split("-");
        String fechaFinal = null;
        fechaActual = new String[6];

        VideoDetailsFragment.definirFechaActual(fechaActual, mCalendar);

        Integer actualSegundos = 0;
        Integer resta = 0;

        Integer inicioSegundos = Integer.parseInt(hora[0]) * 60 * 60 + Integer.parseInt(hora[1]) * 60 + Integer.parseInt(hora[2]);
        Integer finSegundos = inicioSegundos + duracion / 1000;

        // The end time is split into hours, minutes and seconds, each padded to two digits so the
        // concatenated strings compare as numbers.
        String horaS = String.valueOf(Math.round(finSegundos / 3600));

        if (Integer.parseInt(horaS) < 10)
            horaS = "0" + horaS;

        String minutosS = String.valueOf(Math.round((finSegundos % 3600) / 60));
        if (Integer.parseInt(minutosS) < 10)
            minutosS = "0" + minutosS;

        String segundosS = String.valueOf(Math.round((finSegundos % 3600) % 60));

        if (Integer.parseInt(segundosS) < 10)
            segundosS = "0" + segundosS;

        // Pads today's six fields to two digits, for the same numeric comparison.
        for (int j = 0; j < 6; j++) {
            fechaActual[j] = (Integer.parseInt(fechaActual[j]) < 10) ? "0" + fechaActual[j] : fechaActual[j];
        }

        for (int j = 1; j < 3; j++) {
            if (fechaCompleta[j].length() < 2) {
                fechaCompleta[j] = "0" + fechaCompleta[j];
            }
        }
        fechaFinal = fechaCompleta[0] + fechaCompleta[1] + fechaCompleta[2];
        String fechaHoy = fechaActual[0] + fechaActual[1] + fechaActual[2];
        String horaFinal = horaS + minutosS + segundosS;
        String horaAhora = fechaActual[3] + fechaActual[4] + fechaActual[5];

        // The broadcast counts as live when its date is after today, or when it is today and its
        // end time is later than now.
        if (Integer.parseInt(fechaFinal) >= Integer.parseInt(fechaHoy) && (Integer.parseInt(fechaFinal) != Integer.parseInt(fechaHoy) || Integer.parseInt(horaFinal) > Integer.parseInt(horaAhora))) {
            mMarcadores.setSubmode("live");

            actualSegundos = Integer.parseInt(fechaActual[3]) * 60 * 60 + Integer.parseInt(fechaActual[4]) * 60 + Integer.parseInt(fechaActual[5]);
            // The live offset is the seconds elapsed since the start, minus 30. With the clock at
            // 21:00:00 (75600) and a start of 73800, it is 1770.
            resta = actualSegundos - inicioSegundos - 30;

            tiempoRestarHLS = resta;
            mInfo.setTiempoRestartHLS(resta);
            mInfo.setVideoUrl(video_url + MainFragment.bandwDirecto);
            // estadoUrlDvr is 0 for the live address and 1 for the ranged address below.
            MainFragment.estadoUrlDvr = 0;
        } else {
            mMarcadores.setSubmode("nolive");
            dvr = false;
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            // The broadcast start and end are turned into epoch seconds in the fixed time zone, to
            // build the start and end query parameters of the recorded range.
            mCal.set(Integer.parseInt(fechaCompleta[0]), Integer.parseInt(fechaCompleta[1]) - 1, Integer.parseInt(fechaCompleta[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2]));
            mCal.getTime();
            long epochSegundos = mCal.getTime().getTime() / 1000;
            String epochStartTimeStr = String.valueOf(epochSegundos);

            mCal.set(Integer.parseInt(fechaCompleta[0]), Integer.parseInt(fechaCompleta[1]) - 1, Integer.parseInt(fechaCompleta[2]), Integer.parseInt(horaS), Integer.parseInt(minutosS), Integer.parseInt(segundosS));
            epochSegundos = mCal.getTime().getTime() / 1000;
            String epochEndTimeStr = String.valueOf(epochSegundos);

            mInfo.setVideoUrl(video_url + MainFragment.bandwDirecto + "?start=" + epochStartTimeStr + "&end=" + epochEndTimeStr);
            MainFragment.estadoUrlDvr = 1;
        }

    }
}
