/*
 * Shows a leanback guided-step prompt for a partly watched episode, offering to continue, restart,
 * delete the saved position or go back, then starts playback or returns to the screen that opened
 * it. onCreate reads the episode, series and marker extras, restores the saved position from the
 * configuration's resume string and starts background loading. Loading is either AsyncTaskFunction
 * alone, or FuncionCrearListaProgramas first, which builds the episode list and then chains
 * AsyncTaskFunction. AsyncTaskFunction fetches the series, the episode record and a token, picks
 * an on-demand, recorded or live URL, and sets datosMenu. The static fields carry the episode,
 * position and dvr flag into the static FirstStepFragment, so every instance of the activity
 * shares them.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.AnalyticsApplication;
import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuidedStepActivity extends Activity {

    private static final String TAG = GuidedStepActivity.class.getSimpleName();
    /**
     * Action ids are used both as GuidedAction ids when the menu is built and as the case labels
     * in onGuidedActionClicked, so each value must stay distinct.
     */
    private static final int ACTION_SEGUIRVIENDO = 0;
    private static final int ACTION_RESET = 1;
    private static final int ACTION_BORRAR = 2;

    private static final int ACTION_BACK = 3;

    /**
     * Extra keys are used to read this activity's intent and to pass the same objects on to the
     * playback, details and grid activities.
     */
    public static final String MOVIE = "Movie";
    public static final String MOVIELISTA = "MovieLista";
    public static final String MOVIESERIE = "MovieSerie";
    public static final String MARCADORES = "Marcadores";

    /**
     * The series URL is completed with the marker's web destination and the series id, and the
     * chapter URL with the chapter id, each followed by a slash.
     */
    String url_capitulos = "https://mam.media.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    String url_token = "https://mam.media.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    String url_series = "http://mam.media.example/mam/REST/ServiceMultiweb/Group2/MULTIWEBTV/";

    /**
     * Written by AsyncTaskFunction's background step. For on-demand media it later gets the token
     * query appended; for stream media calcularTiempoDVRTranscurrido appends the bandwidth suffix
     * instead.
     */
    static String video_url;
    /**
     * Resume position in seconds, taken from the stored milliseconds divided by 1000.
     * onCreateActions formats it into the first action's label, and the continue action passes it
     * to playback.
     */
    static Integer currentTime;
    /**
     * Static so the static nested fragment can read them; a later activity instance overwrites the
     * values an earlier one left.
     */
    static Movie mSelectedMovie, mSerieInfo;
    static Marcadores mMarcadores;
    static ArrayList<Movie> listaMovie;
    static String stringDVR;
    static Tracker tracker;
    /**
     * Initialised from MainFragment.conf when the class loads and read again in onCreate, so
     * changes made to that field after class load are picked up.
     */
    static configuracion conf= MainFragment.conf;
    /**
     * Written in onCreate, in both background tasks and in calcularTiempoDVRTranscurrido; the
     * value it holds when the menu is built decides which set of actions appears.
     */
    static Boolean dvr = false;

    GuidedAction action;


    /*** Asynctask, series ***/
    Integer numeroProgramas;
    /**
     * Filled by FuncionCrearListaProgramas in the background and read in its onPostExecute, each
     * indexed by the entry's position in the web_media array.
     */
    String[] capituloId;
    String[] nombreCapituloCompleto;

    Integer[] arrayDuracion;
    String token, end_date, broadcastDate;
    Boolean[] arrayDVR;
    Boolean crearLista;

    /*** Asynctask, capitulos ***/
    String[] endDate;
    /**
     * Filled by AsyncTaskFunction. identificador is set only when an entry's id equals the
     * selected chapter id, and indexes arrayDur for the live or recorded calculation.
     */
    String[] arrayTit, arrayID;
    Integer[] arrayDur;
    Integer identificador;
    /***Dvr**/
    Date mCalendar;
    String[] fechaActual;
    /*** Menu ***/
    Boolean datosMenu = false, enPrimerPlano = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Reset because the static value may still hold what an earlier instance left.
        dvr = false;
        mSerieInfo = (Movie) getIntent().getSerializableExtra(MOVIESERIE);
        mSelectedMovie = (Movie) getIntent().getSerializableExtra(MOVIE);
        mMarcadores = (Marcadores) getIntent().getSerializableExtra(MARCADORES);
        // When pantallaBack is not "1" the list arrives with the intent and loading starts
        // directly; otherwise an empty list is created and filled from the series response before
        // loading.
        if (!mSelectedMovie.getPantallaBack().equals("1")) {
            listaMovie = (ArrayList<Movie>) getIntent().getSerializableExtra(MOVIELISTA);
            // The two empty arguments are not read by either doInBackground.
            new AsyncTaskFunction().execute("", "");
        } else {
            listaMovie = new ArrayList<Movie>();
            new FuncionCrearListaProgramas().execute("", "");
        }

        Log.i(TAG, "dvr" + dvr);

        // Recuperar la instancia del tracker
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        // Label appended to the continue action when the episode is shown as live.
        if ("Euskara".equals(MainFragment.idioma)) {
            stringDVR = "zuzenean";
        } else {
            stringDVR = "en directo";
        }

        // Publishes the selected movie's id, which for lists built here equals its position in the
        // list.
        MainFragment.numeroCapituloReproduccion = mSelectedMovie.getId();
        // Defaults used when no resume entry matches: dvr from the movie, position zero.
        dvr = mSelectedMovie.getDvr();
        currentTime =0;


        conf = MainFragment.conf;

        // The resume string holds entries joined by "///", each with fields joined by "@@"; the
        // count must be positive for a lookup. Example: an entry whose field 1 is 95000 gives a
        // currentTime of 95 seconds.
        if (conf.getUserSV() != null && !conf.getUserSV().equals("") && conf.getUserCantidadSV() > 0) {
            String[] VideoTranscurrido = conf.getUserSV().split("///");

            for (int j = 0; j < VideoTranscurrido.length; j++) {
                //obtener parejas por programa 0:idCapitulo, 1:Tiempo Transcurrido (ms), 3:VideoUrlDVR
                String[] parejas = VideoTranscurrido[j].split("@@");
                if (mSelectedMovie.getCapituloId() == Integer.parseInt(parejas[0])) {
                    currentTime = Integer.parseInt(parejas[1])/1000;
                    // An entry with an empty field 3 keeps the movie's own dvr flag; a non-empty
                    // one forces dvr off, so the menu offers resuming at a time rather than
                    // joining the live stream.
                    if(parejas[3].equals("")){
                        dvr = mSelectedMovie.getDvr();
                    }else {
                        dvr = false;
                    }
                    // Setting j to the length ends the loop after the first matching entry.
                    j = VideoTranscurrido.length;
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Menu display waits on two conditions; onResume and onPostExecute each call mostrarMenu,
        // so the menu appears on whichever of them comes last.
        enPrimerPlano = true;
        mostrarMenu();
    }

    @Override
    protected void onPause() {
        // Cleared before super so a task finishing while the activity is paused does not add the
        // fragment.
        enPrimerPlano = false;
        super.onPause();
    }

    // The menu shows once dvr, the url and the token are known, so its actions and their
    // handlers read the same dvr. A prompt left while its task ran shows it when it comes back;
    // a menu restored with the activity is kept.
    private void mostrarMenu() {
        if (datosMenu && enPrimerPlano && getFragmentManager().findFragmentById(android.R.id.content) == null) {
            GuidedStepFragment.add(getFragmentManager(), new FirstStepFragment());
        }
    }

    /**
     * Builds one action with the given id, title and description and appends it to the list the
     * fragment supplies.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Reads the outer class's static fields, so it relies on onCreate and the background tasks
     * having set them before mostrarMenu adds it.
     */
    public static class FirstStepFragment extends GuidedStepFragment {

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // The guidance title is the full name, the breadcrumb is the playlist name and the
            // description is the chapter text.
            String title = mSelectedMovie.getNombreCompleto();
            String breadcrumb = mSelectedMovie.getNamePlaylist();
            String description = mSelectedMovie.getDescCapitulo();
            Drawable icon;

            icon = getActivity().getDrawable(R.drawable.play_100x100);
            //Escalar
            ScaleDrawable sd = new ScaleDrawable(icon, Gravity.NO_GRAVITY, 50, 50);
            // getDrawable on a ScaleDrawable returns the wrapped drawable, so the play icon itself
            // is returned with its bounds set to 50 by 50.
            Drawable d = sd.getDrawable();
            d.setBounds(0, 0, 50, 50);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, d);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            // Splits currentTime into hours, minutes and seconds, padding each to two digits.
            // Example: 3725 gives hours 1 ("01"), 125 left, mins 2 ("02"), 5 left ("05"), so
            // "01:02:05"; 45 gives "00:45".
            int totalSeconds = currentTime;
            int hours = totalSeconds / 3600;
            String horas = String.valueOf(hours);
            String minutos;
            String segundos = String.valueOf(totalSeconds);
            // segundos is recomputed after removing the hours so that, when minutes are zero, the
            // else branch pads only the leftover seconds; 3605 becomes "01:00:05".
            if (hours != 0) {
                totalSeconds -= hours * 3600;
                segundos = String.valueOf(totalSeconds);
                if(hours < 10){
                    horas = "0"+hours;
                }
            }
            int mins = totalSeconds / 60;
            minutos = String.valueOf(mins);
            if (mins != 0) {
                totalSeconds -= mins * 60;
                if(mins < 10){
                    minutos = "0"+mins;
                }

                if (totalSeconds < 10) {
                    segundos = "0" + totalSeconds;
                } else {
                    segundos = String.valueOf(totalSeconds);
                }
            } else {
                minutos = "00";
                if (totalSeconds < 10) {
                    segundos = "0" + totalSeconds;
                }
            }
            String tiempoVisto;
            // The hour part is shown only when there is at least one full hour.
            if(hours>0){
                tiempoVisto  = horas + ":" + minutos + ":" + segundos;
            }else {
                tiempoVisto =  minutos + ":" + segundos;
            }

            // Live shows three actions, with labels from cadenaGuidedStep indices 0, 2 and 3 and
            // no back action. Otherwise four actions use indices 0 to 3, and the first label
            // carries the formatted elapsed time.
            if (dvr) {
                addAction(actions, ACTION_SEGUIRVIENDO, MainFragment.cadenaGuidedStep[0].toUpperCase() + " " + stringDVR, "");
                addAction(actions, ACTION_BORRAR, MainFragment.cadenaGuidedStep[2].toUpperCase(), "");
                addAction(actions, ACTION_RESET, MainFragment.cadenaGuidedStep[3].toUpperCase(), "");
            } else {
                addAction(actions, ACTION_SEGUIRVIENDO, MainFragment.cadenaGuidedStep[0].toUpperCase() + " ( "+tiempoVisto+" min)", "");
                addAction(actions, ACTION_BORRAR, MainFragment.cadenaGuidedStep[1].toUpperCase(), "");
                addAction(actions, ACTION_RESET, MainFragment.cadenaGuidedStep[2].toUpperCase(), "");
                addAction(actions, ACTION_BACK, MainFragment.cadenaGuidedStep[3].toUpperCase(), "");
            }
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Action ids are longs, so they are cast to int for the switch.
            switch ((int) action.getId()) {

                case ACTION_SEGUIRVIENDO:
                    // Playback starts from the stored position. Studio is cleared when the program
                    // name equals the chapter name and set to the program name otherwise.
                    mSelectedMovie.setCurrentTime(currentTime);
                    mSelectedMovie.setTitle(mSelectedMovie.getCapituloName());
                    if (mSelectedMovie.getNombrePrograma().equals(mSelectedMovie.getCapituloName())) {
                        mSelectedMovie.setStudio("");
                    } else {
                        mSelectedMovie.setStudio(mSelectedMovie.getNombrePrograma());
                    }
                    // Sends an analytics screen view named from the full name and chapter id.
                    tracker.setScreenName("AndroidTV_EITB/Continuar_SeguirViendo" + mSelectedMovie.getNombreCompleto() + "-" + mSelectedMovie.getCapituloId());
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    Intent i = new Intent(getActivity(), PlaybackOverlayActivity.class);
                    i.putExtra(MOVIE, mSelectedMovie);
                    // The list is sent under the literal key "MovieList" rather than MOVIELISTA.
                    i.putExtra("MovieList", listaMovie);
                    i.putExtra(MOVIESERIE, mSerieInfo);
                    i.putExtra(MARCADORES, mMarcadores);
                    i.putExtra(getResources().getString(R.string.should_start), true);
                    // CLEAR_TOP removes any activities above an existing playback activity in the
                    // task instead of stacking another one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    break;
                case ACTION_RESET:
                    // Removes the saved position only for non-live media, then goes back to
                    // whichever origin flag is set first among sv1, sv2 and sv3; if none is set
                    // nothing is launched.
                    if (!dvr) {
                        eliminarTimeCode(mSelectedMovie.getCapituloId());
                    }

                    if (MainFragment.sv1) {
                        Intent intent1 = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent1);
                        // After MainActivity is started the whole process is killed.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (VideoDetailsFragment.sv2) {
                        Intent intent2 = new Intent(getActivity(), DetailsActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra(MOVIE, mSerieInfo);
                        startActivity(intent2);
                    } else if (VerticalGridFragment.sv3) {
                        Intent intent3 = new Intent(getActivity(), VerticalGridActivity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent3.putExtra(MOVIELISTA, listaMovie);
                        intent3.putExtra(MOVIESERIE, mSerieInfo);
                        startActivity(intent3);
                    }

                    break;
                case ACTION_BORRAR:
                    Log.i(TAG,""+MainFragment.estadoUrlDvr);
                    if (!dvr) {
                        //Para que se resetee el valor y vuelva a empezar de 0
                        currentTime = 0;
                        mSelectedMovie.setTitle(mSelectedMovie.getCapituloName());
                        if (mSelectedMovie.getNombrePrograma().equals(mSelectedMovie.getCapituloName())) {
                            mSelectedMovie.setStudio("");
                        } else {
                            mSelectedMovie.setStudio(mSelectedMovie.getNombrePrograma());
                        }
                        tracker.setScreenName("AndroidTV_EITB/Delete_SeguirViendo" + mSelectedMovie.getNombreCompleto() + "-" + mSelectedMovie.getCapituloId());
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        eliminarTimeCode(mSelectedMovie.getCapituloId());
                        mSelectedMovie.setProgress(0);
                        mSelectedMovie.setCurrentTime(0);
                        Intent i1 = new Intent(getActivity(), PlaybackOverlayActivity.class);
                        i1.putExtra(MOVIE, mSelectedMovie);
                        i1.putExtra("MovieList", listaMovie);
                        i1.putExtra(MOVIESERIE, mSerieInfo);
                        i1.putExtra(MARCADORES, mMarcadores);
                        i1.putExtra(getResources().getString(R.string.should_start), true);
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i1);

                    } else {

                        // For live media the saved entry is removed and the user returns to the
                        // origin screen without starting playback.
                        eliminarTimeCode(mSelectedMovie.getCapituloId());
                        if (MainFragment.sv1) {
                            Intent intent1 = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent1);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else if (VideoDetailsFragment.sv2) {
                            Intent intent2 = new Intent(getActivity(), DetailsActivity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.putExtra(MOVIE, mSerieInfo);
                            startActivity(intent2);
                        } else if (VerticalGridFragment.sv3) {
                            Intent intent3 = new Intent(getActivity(), VerticalGridActivity.class);
                            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent3.putExtra(MOVIELISTA, listaMovie);
                            intent3.putExtra(MOVIESERIE, mSerieInfo);
                            startActivity(intent3);
                        }
                    }
                    break;

                case ACTION_BACK:
                    // Back navigates the same way as reset but leaves the saved positions
                    // untouched.
                    if (MainFragment.sv1) {
                        Intent intent1 = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent1);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (VideoDetailsFragment.sv2) {
                        Intent intent2 = new Intent(getActivity(), DetailsActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra(MOVIE, mSerieInfo);
                        startActivity(intent2);
                    } else if (VerticalGridFragment.sv3) {
                        Intent intent3 = new Intent(getActivity(), VerticalGridActivity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent3.putExtra(MOVIELISTA, listaMovie);
                        intent3.putExtra(MOVIESERIE, mSerieInfo);
                        startActivity(intent3);
                    }
                    break;
                default:
                    Log.w(TAG, "Action is not defined");
            }
        }
    }

    /**
     * Fills the first six slots with the current year, month, day, hour, minute and second in the
     * device's default zone, unpadded. The month gets 1 added because Calendar months start at
     * zero. The array must hold at least six elements.
     */
    public static void definirFechaActual(String[] fechaActual, Date mCalendar) {

        Date cal = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cal);
        fechaActual[0] = String.valueOf(calendar.get(Calendar.YEAR)); //anio
        fechaActual[1] = String.valueOf(calendar.get(Calendar.MONTH) + 1);  //mes
        fechaActual[2] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)); //dia
        fechaActual[3] = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)); //hora
        fechaActual[4] = String.valueOf(calendar.get(Calendar.MINUTE)); //min
        fechaActual[5] = String.valueOf(calendar.get(Calendar.SECOND)); //sec

    }

    /**
     * broadcastDate must read as a date with three "-" parts, then a space, then a time with three
     * ":" parts. The end time of day is the start time in seconds plus the duration in
     * milliseconds divided by 1000. Example: start 21:30:00 is 77400, and a duration of 5400000
     * adds 5400, giving 82800, which is "23","00","00".
     */
    public void calcularTiempoDVRTranscurrido(Integer videoCompletoDuracion, Movie mSelectedMovie, Date mCalendar) {
        String[] fechaEntera = broadcastDate.split(" ");
        String[] hora = fechaEntera[1].split(":");
        String[] fecha = fechaEntera[0].split("-");

        String[] fechaActual = new String[6];

        definirFechaActual(fechaActual, mCalendar);

        Integer inicioVideoSegundos = (Integer.parseInt(hora[0]) * 3600) + (Integer.parseInt(hora[1]) * 60) + Integer.parseInt(hora[2]);
        Integer finVideoSegundos = (inicioVideoSegundos + (videoCompletoDuracion / 1000));

        // Integer division already truncates, so Math.round does not change the hour, minute or
        // second.
        String hora1Final = String.valueOf(Math.round(finVideoSegundos / 3600));
        if (Integer.parseInt(hora1Final) < 10) {
            hora1Final = "0" + hora1Final;
        }
        String min1Final = String.valueOf(Math.round((finVideoSegundos % 3600) / 60));
        if (Integer.parseInt(min1Final) < 10) {
            min1Final = "0" + min1Final;
        }
        String sec1Final = String.valueOf(Math.round(finVideoSegundos % 3600 % 60));
        if (Integer.parseInt(sec1Final) < 10) {
            sec1Final = "0" + sec1Final;
        }
        //Para que la fechaActual tenga dos dígitos en los números menores de 10
        for (int i = 0; i < fechaActual.length; i++) {
            if (Integer.parseInt(fechaActual[i]) < 10) {
                fechaActual[i] = "0" + fechaActual[i];
            }
        }

        // Pads the broadcast month and day; the year is used as given.
        for (int i = 1; i < 3; i++) {
            if (fecha[i].length() < 2) {
                fecha[i] = "0" + fecha[i];
            }
        }
        // Joining year-month-day and hour-minute-second into digit strings lets whole dates and
        // times be compared as integers, for example 230000 against 224510.
        String fechaEmision = (fecha[0] + fecha[1] + fecha[2]);
        String fechaHoy = fechaActual[0] + fechaActual[1] + fechaActual[2];
        String horaFinEmision = hora1Final + min1Final + sec1Final;
        String horaActual = fechaActual[3] + fechaActual[4] + fechaActual[5];

        /***FORMATO UNIX EN SEGUNDOS PARA LA URL***/
        Calendar inicioEmision = Calendar.getInstance();
        // The broadcast fields are read as Madrid wall-clock time. Dividing by 1000 gives Unix
        // seconds and also drops the milliseconds Calendar.getInstance kept from the current time.
        inicioEmision.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        inicioEmision.set(Integer.parseInt(fecha[0]), (Integer.parseInt(fecha[1]) - 1), Integer.parseInt(fecha[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2]));
        long unixTime = inicioEmision.getTime().getTime() / 1000;

        Calendar finEmision = Calendar.getInstance();
        finEmision.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        finEmision.set(Integer.parseInt(fecha[0]), (Integer.parseInt(fecha[1]) - 1), Integer.parseInt(fecha[2]), Integer.parseInt(hora1Final), Integer.parseInt(min1Final), Integer.parseInt(sec1Final));
        long unixTime2 = finEmision.getTime().getTime() / 1000;

        /*** Comprobar si es DVR o LIVE ***/
        if (Integer.parseInt(fechaEmision) < Integer.parseInt(fechaHoy) || (Integer.parseInt(fechaEmision) == Integer.parseInt(fechaHoy)) && Integer.parseInt(horaFinEmision) <= Integer.parseInt(horaActual)) {
            //DVR
            mMarcadores.setSubmode("nolive");
            // With dvr false, onCreateActions shows the on-demand set of actions with the elapsed
            // time.
            dvr = false;
            mSelectedMovie.setDvr(dvr);
            // Recorded URLs carry the start and end Unix seconds; estadoUrlDvr is 1 here, 0 for
            // live, and -1 for on-demand in onPostExecute.
            mSelectedMovie.setVideoUrl(video_url + MainFragment.bandwDirecto + "?start=" + unixTime + "&end=" + unixTime2);
            MainFragment.estadoUrlDvr = 1;
        } else {
            //LIVE
            mMarcadores.setSubmode("live");
            mSelectedMovie.setDvr(true);
            // Segundos transcurridos desde el inicio de la emision, menos 30
            mSelectedMovie.setTiempoRestartHLS((Integer.parseInt(fechaActual[3]) * 3600 + Integer.parseInt(fechaActual[4]) * 60 + Integer.parseInt(fechaActual[5])) - inicioVideoSegundos - 30);


            mSelectedMovie.setVideoUrl(video_url + MainFragment.bandwDirecto);
            MainFragment.estadoUrlDvr = 0;
        }
    }


    /**
     * Removes the first resume entry whose id matches and writes the rest back, joined by "///",
     * together with the new count. Example: entries 10, 20, 30 with count 3, removing 20, leaves
     * 10 and 30 with count 2. Removing the only entry stores an empty string and 0. With no match
     * the configuration is untouched. The stored count must not exceed the number of entries.
     */
    public static void eliminarTimeCode(Integer capituloId) {
        String[] VideoTranscurrido = conf.getUserSV().split("///");
        Integer newUserPosicion = 0;

        Integer cantidadSV = conf.getUserCantidadSV();
        Boolean encontrado = false;
        Integer posicionEncontrado = 0;

        for (int i = 0; i < cantidadSV; i++) {
            //obtener parejas por programa 0:idCapitulo
            String[] parejas = VideoTranscurrido[i].split("@@");
            if (Integer.parseInt(parejas[0]) == capituloId) {
                encontrado = true;
                posicionEncontrado = i;
                // Setting i to the count stops the search at the first match.
                i = cantidadSV;
            }
        }
        if (!encontrado) {
            return;
        }
        String[] newVideoTranscurridoTOTAL = new String[cantidadSV-1];
        for (int k = 0; k < cantidadSV; k++) {
            if (k != posicionEncontrado) {
                newVideoTranscurridoTOTAL[newUserPosicion] = VideoTranscurrido[k];
                newUserPosicion++;
            }
        }

        String nuevaInformation = "";
        int totalPosiciones = newVideoTranscurridoTOTAL.length;

        // Joins the remaining entries, putting the separator only between them.
        for (int j = 0; j < totalPosiciones; j++) {
            if (totalPosiciones == 1)
                nuevaInformation = newVideoTranscurridoTOTAL[j];
            else {
                if (j == 0) {
                    nuevaInformation = newVideoTranscurridoTOTAL[j];
                } else {
                    nuevaInformation += "///" + newVideoTranscurridoTOTAL[j];
                }
            }
        }

        Log.i("VideoTranscurridoTOTAL:", ""+nuevaInformation);
        Log.i("cantidadSV:", "" + totalPosiciones);

        conf.setUserCantidadSV(totalPosiciones);
        conf.setUserSV(nuevaInformation);
    }

    @Override
    public void onBackPressed() {
        // In the details branch the selected movie is sent, unlike the menu actions, which send
        // the series info. In the sv1 branch the process is killed before super.onBackPressed
        // runs.
        if (MainFragment.sv1) {
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (VideoDetailsFragment.sv2) {

            Intent intent2 = new Intent(this, DetailsActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra(MOVIE, mSelectedMovie);
            intent2.putExtra(MARCADORES, mMarcadores);
            startActivity(intent2);
        } else if (VerticalGridFragment.sv3) {
            Intent intent3 = new Intent(this, VerticalGridActivity.class);
            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent3.putExtra(MOVIELISTA, listaMovie);
            intent3.putExtra(MARCADORES, mMarcadores);
            startActivity(intent3);
        }
        super.onBackPressed();
    }

    public void opcionBorrarSV() {
    }

    public void opcionNahieran() {
    }

    public void opcionVerDesdeInicio() {
    }


    /** DATOS DE LA SERIE **/

    public class AsyncTaskFunction extends AsyncTask<String, String, String> {

        /**
         * Makes three requests in order: the series list, the selected chapter's record and a
         * token. Any IO or JSON failure returns "error", onPostExecute then stops, datosMenu stays
         * false and the menu never appears; null means success.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                /*** Capitulos ***/
                JSONObject json = JsonParser.readJsonFromUrl(url_series + mMarcadores.getWebDestination() + "/" + mSelectedMovie.getSerieId() + "/");

                // The arrays are sized by "num"; if web_media holds fewer objects, getJSONObject
                // throws and the task fails.
                Integer totalCapitulos = json.getInt("num");
                JSONArray arrTitulos = json.getJSONArray("web_media");
                arrayTit = new String[totalCapitulos];
                arrayDur = new Integer[totalCapitulos];
                arrayID = new String[totalCapitulos];
                for (int i = 0; i < totalCapitulos; i++) {
                    JSONObject jtit = arrTitulos.getJSONObject(i);
                    arrayID[i] = jtit.getString("ID_WEB_MEDIA");
                    /**PARA IDENTIFICAR EL PROGRAMA**/
                    if (Integer.parseInt(arrayID[i]) == mSelectedMovie.getCapituloId()) {
                        identificador = i;
                    }
                    String idioma = jtit.getString("IDIOMA");
                    // Uses the Basque name when IDIOMA is "EU" and the Spanish name otherwise; a
                    // missing name becomes "...".
                    if (idioma.equals("EU")) {
                        try {
                            arrayTit[i] = jtit.getString("NAME_EU");
                        } catch (JSONException e) {
                            arrayTit[i] = "...";
                        }
                    } else {
                        try {
                            arrayTit[i] = jtit.getString("NAME_ES");
                        } catch (JSONException e) {
                            arrayTit[i] = "...";
                        }
                    }
                    /***Marcadores**/
                    mMarcadores.setAssetId(jtit.getString("ASSET_ID"));
                    mMarcadores.setChapter(jtit.getString("CHAPTER"));
                    try {
                        // A missing or non-integer AUDIO_LANG_ID stores the text "null".
                        mMarcadores.setLang(String.valueOf(jtit.getInt("AUDIO_LANG_ID")));
                    } catch (JSONException e) {
                        mMarcadores.setLang("null");
                    }
                    mMarcadores.setProductCode(jtit.getString("PRODUCT_CODE"));
                    mMarcadores.setGeo(jtit.getString("ID_GEO_TYPE"));
                    // Entries whose ID reads as "null" get the stream span in seconds times 1000,
                    // so STR_START 100 and STR_END 3700 give 3600000; others take LENGTH.
                    // calcularTiempoDVRTranscurrido divides this duration by 1000.
                    if (jtit.getString("ID").equals("null")) {
                        arrayDur[i] = (jtit.getInt("STR_END") - jtit.getInt("STR_START")) * 1000;
                    } else {
                        arrayDur[i] = jtit.getInt("LENGTH");
                    }
                }

                /*** Datos del capitulo ***/
                json = JsonParser.readJsonFromUrl(url_capitulos + mSelectedMovie.getCapituloId() + "/");
                JSONArray array = json.getJSONArray("web_media");

                // Only the first record is used. An ID of "null" marks stream media with a
                // broadcast date; otherwise the on-demand URL is taken and dvr is cleared.
                JSONObject jVideoUrl = array.getJSONObject(0);
                end_date = jVideoUrl.getString("END_DATE");

                if (jVideoUrl.getString("ID").equals("null")) {
                    dvr = true;
                    video_url = jVideoUrl.getString("STR_HLS_URL");
                    broadcastDate = jVideoUrl.getString("BROADCST_DATE");
                } else {
                    dvr = false;
                    video_url = jVideoUrl.getString("HLS_SURL");
                }

                /*** Token ***/
                json = JsonParser.readJsonFromUrl(url_token);
                token = json.getString("token");
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Any non-null result is the failure marker.
            if (result != null) {
                return;
            }
            mMarcadores.setIdWebMedia(mSelectedMovie.getCapituloId());
            mMarcadores.setFormat("hls");

            /*** Quedarse con el texto entre parentesis del titulo ***/
            for (int i = 0; i < arrayTit.length; i++) {
                // Keeps only the text inside the first parentheses: "Name (Part 5)" splits to
                // "Part 5)" and then to "Part 5". Titles lacking either parenthesis are left
                // whole.
                if (arrayTit[i].contains(")") && arrayTit[i].contains("(")) {
                    String[] parts = arrayTit[i].split("[(]");
                    String part2 = parts[1];
                    parts = part2.split("[)]");
                    arrayTit[i] = parts[0];
                }
            }
            // Publishes titles, durations and ids for other screens through MainFragment's static
            // fields.
            MainFragment.arrayTitulo = arrayTit;
            MainFragment.arrayDuracion = arrayDur;
            MainFragment.identificadorCapitulo = arrayID;
            // On-demand media gets the vod mode, submode "0", estado -1 and the token as the hdnts
            // query parameter.
            if (!dvr) {
                //Metemos token si no es DVR
                mMarcadores.setMode("vod");
                mMarcadores.setSubmode("0");
                MainFragment.estadoUrlDvr = -1;
                video_url += "?hdnts=" + token;
            }
            mSelectedMovie.setEND_DATE(end_date);
            mSelectedMovie.setDvr(dvr);
            // For stream media the URL set here is replaced inside calcularTiempoDVRTranscurrido.
            mSelectedMovie.setVideoUrl(video_url);

            if (dvr) {
                mMarcadores.setMode("dvr");
                // Uses the duration of the entry that matched the selected chapter.
                calcularTiempoDVRTranscurrido(arrayDur[identificador], mSelectedMovie, mCalendar);
            }
            // Marks the data ready, then shows the menu if the activity is in the foreground.
            datosMenu = true;
            mostrarMenu();
        }
    }

    /**
     * Rebuilds the episode list from the series response when the screen was opened with
     * pantallaBack "1", then chains AsyncTaskFunction, which fetches the same series again.
     */
    public class FuncionCrearListaProgramas extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                /*** Capitulos ***/
                JSONObject json = JsonParser.readJsonFromUrl(url_series + mMarcadores.getWebDestination() + "/" + mSelectedMovie.getSerieId() + "/");


                numeroProgramas = json.getInt("num");

                nombreCapituloCompleto = new String[numeroProgramas];
                capituloId = new String[numeroProgramas];
                arrayDuracion = new Integer[numeroProgramas];
                endDate = new String[numeroProgramas];
                arrayDVR = new Boolean[numeroProgramas];

                JSONArray webMedia = json.getJSONArray("web_media");

                for (int i = 0; i < numeroProgramas; i++) {
                    JSONObject capitulo = webMedia.getJSONObject(i);
                    capituloId[i] = capitulo.getString("ID_WEB_MEDIA");

                    // Only the entry matching the selected chapter is flagged as live, and finding
                    // it also sets the shared dvr flag.
                    arrayDVR[i] = false;
                    if (Integer.parseInt(capituloId[i]) == mSelectedMovie.getCapituloId()) {
                        dvr = true;
                        arrayDVR[i] = true;
                    }
                    endDate[i] = capitulo.getString("END_DATE");
                    if (capitulo.getString("ID").equals("null")) {
                        arrayDuracion[i] = (capitulo.getInt("STR_END") - capitulo.getInt("STR_START")) * 1000;
                    } else {
                        arrayDuracion[i] = capitulo.getInt("LENGTH");
                    }

                    // Prefers the name in the IDIOMA language, falls back to the other language,
                    // and uses a single space when both are missing.
                    String idioma = capitulo.getString("IDIOMA");
                    if (idioma.equals("ES")) {
                        try {
                            nombreCapituloCompleto[i] = capitulo.getString("NAME_ES");
                        } catch (JSONException e) {
                            try {
                                nombreCapituloCompleto[i] = capitulo.getString("NAME_EU");
                            } catch (JSONException p) {
                                nombreCapituloCompleto[i] = " ";
                            }
                        }
                    } else {
                        try {
                            nombreCapituloCompleto[i] = capitulo.getString("NAME_EU");
                        } catch (JSONException e) {
                            try {
                                nombreCapituloCompleto[i] = capitulo.getString("NAME_ES");
                            } catch (JSONException p) {
                                nombreCapituloCompleto[i] = " ";
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // On failure the list stays empty and AsyncTaskFunction is not started, so the menu
            // never appears.
            if (result != null) {
                return;
            }

            String[] capituloName = new String[numeroProgramas];
            Movie[] listaProgramas = new Movie[numeroProgramas];
            String[] parts;
            String part2;
            for (int i = 0; i < numeroProgramas; i++) {
                // Same parentheses extraction as in AsyncTaskFunction; names without both
                // parentheses are used whole.
                if (nombreCapituloCompleto[i].contains(")") && nombreCapituloCompleto[i].contains("(")) {
                    parts = nombreCapituloCompleto[i].split("[(]");
                    part2 = parts[1];
                    parts = part2.split("[)]");
                    capituloName[i] = parts[0];
                } else {
                    capituloName[i] = nombreCapituloCompleto[i];
                }
            }
            for (int i = 0; i < numeroProgramas; i++) {
            /** REALIZACION DE LA LISTA DE PROGRAMAS DESDE CERO**/
                listaProgramas[i] = new Movie();
                // Each movie's id and chapter number are its list position. Program name and
                // series id are copied from the selected movie, and pantallaBack "1" marks it as
                // built here.
                listaProgramas[i].setId(i);
                listaProgramas[i].setCapituloId(Integer.parseInt(capituloId[i]));
                listaProgramas[i].setCapituloName(capituloName[i]);
                listaProgramas[i].setNombreCompleto(nombreCapituloCompleto[i]);
                listaProgramas[i].setNumeroCapitulo(i);
                listaProgramas[i].setTotalCapitulos(numeroProgramas);
                listaProgramas[i].setDuracionCapitulo(arrayDuracion[i]);
                listaProgramas[i].setNombrePrograma(mSelectedMovie.getNombrePrograma());
                listaProgramas[i].setPantallaBack("1");
                listaProgramas[i].setDvr(arrayDVR[i]);
                listaProgramas[i].setTitle(capituloName[i]);
                listaProgramas[i].setEND_DATE(endDate[i]);
                listaProgramas[i].setSerieId(mSelectedMovie.getSerieId());


                if (mSelectedMovie.getNombrePrograma().equals(capituloName[i])) {
                    listaProgramas[i].setStudio("");
                } else {
                    listaProgramas[i].setStudio(mSelectedMovie.getNombrePrograma());
                }
                // Inserting at index i into the list onCreate left empty keeps each movie at the
                // position given by its id.
                listaMovie.add(i, listaProgramas[i]);

            }

            // Started only after the list exists, so the chapter data and token are loaded once
            // the list is ready.
            new AsyncTaskFunction().execute("", "");
        }
    }
}
