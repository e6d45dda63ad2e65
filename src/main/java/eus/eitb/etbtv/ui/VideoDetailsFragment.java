package eus.eitb.etbtv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.common.Utils;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.background.PicassoBackgroundManager;
import eus.eitb.etbtv.ui.presenter.CustomFullWidthDetailsOverviewRowPresenter;
import eus.eitb.etbtv.ui.presenter.DetailsDescriptionPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * VideoDetailsFragment extends DetailsFragment, a Wrapper fragment for leanback details screens.
 * It shows a detailed view of the series and its actions.
 */
public class VideoDetailsFragment extends DetailsFragment {
    private static final String TAG = VideoDetailsFragment.class.getSimpleName();
    private static final int ACTION_PLAY_VIDEO = 0;
    private static final int KAPITULO_GEHIAGO = 1;
    private static final int FAVORITOS = 2;
    private static final int DETAIL_THUMB_WIDTH = 285;
    private static final int DETAIL_THUMB_HEIGHT = 152;
    static configuracion conf;
    Integer[] iconoFavorito = {R.drawable.ic_star_border_white_18dp, R.drawable.ic_star_rate_white_18dp};
    Integer favorito = 0;
    String[] fechaActual;
    Integer actionId;
    Integer cantidadFavorito = 0;
    Integer identificadorSerie;
    Integer[] duracionArray;
    //Semáforo de vídeos si están seleccionables o no
    static boolean[] permiso;
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();
    static boolean sv2 = false;
    static boolean estadoVideoDetailsFragment;
    int ordenContentPlaylist = 0;
    ArrayList<Movie> mItemsMovie;
    String productCode;
    String idioma;
    Integer indicadorIdioma;
    String namePlayList;
    String descCapitulo;
    static String nombreFavorito;
    private Movie mSelectedMovie;
    private Marcadores mMarcadores;
    private PicassoBackgroundManager mPicassoBackgroundManager;
    private DetailsRowBuilderTask mDetailsRowBuilderTask;
    boolean dvr = false;
    static boolean videoFragment;
    Date mCalendar;
    String[] id_capitulo;
    Integer cantidadCapitulos;
    String[] imagenCapituloUrl;
    String[] nombreCapituloCompleto;
    String[] nombreCapitulo;
    static int listaCantidadCapitulos;
    Integer indexCapitulo;
    private CustomFullWidthDetailsOverviewRowPresenter mFwdorPresenter;
    String video_url;
    String assetId;
    String lang;
    String token;
    String geo;
    String chapter;
    String broadcastDate;
    String[] startDate;
    static String[] endDate;
    String[] id_capituloPermitidos;
    static String[] arrayTitulo;
    static String[] identificadorCapitulo;
    public static String stringCaducidad7dias;
    public static String stringCaducidadHoy;
    int lastKap = 0;
    String[] arrayIdioma;
    String[] stringAzkena;
    static Integer botonAccion = -1;
    String[] stringGehiago;
    String[] stringFavON;
    String[] stringFavOFF;
    String[] botonF;
    String url_group = "http://mam.media.example/mam/REST/ServiceMultiweb/Group2/MULTIWEBTV/";
    String url_playlist = "http://mam.media.example/mam/REST/ServiceMultiweb/Playlist2/MULTIWEBTV/";
    String url_capitulos = "https://mam.media.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";
    String url_token = "https://mam.media.example/mam/REST/ServiceMultiweb/Security/TokenAuth/";
    String urlConfig = "http://mam.media.example/mam/REST/ServiceMultiweb/Config/MULTIWEBTV/";
    // When Config cannot be read, the error screen shows the home screen's connection error texts.
    String[] arrayMsgPantallaError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "FALLO DE LA CONEXION A INTERNET"};
    String[] arrayMsgBotonError = {"Irten", "Salir"};
    Integer numeroCantidadPermisoTrue = 0;
    boolean[] arrayDVR;
    Integer tiempoRestarHLS = 0;
    /*
     *******************************************************************************
     *              CREAR EL FRAGMENT
     * Movie dentro de un objeto Serializable, donde esta contenida la informacion
     * respecto a la serie seleccionada
     *******************************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        sv2=false;
        //Estamos en el fragment de VideoDetail, por tanto videoFragment==true
        videoFragment=true;
        numeroCantidadPermisoTrue=0;
        estadoVideoDetailsFragment=false;
        //Inicializar variable de la fecha Actual
        fechaActual = new String[6];
        // mCalendar is still null here. definirFechaActual ignores it and takes the current time.
        // fechaActual is fixed once, at onCreate, and every date check on this screen uses that
        // moment.
        definirFechaActual(fechaActual,mCalendar);

        mItemsMovie=new ArrayList<>();
        mFwdorPresenter = new CustomFullWidthDetailsOverviewRowPresenter(
                new DetailsDescriptionPresenter());
        mFwdorPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.fastlane_background));
        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
        mSelectedMovie = (Movie) getActivity().getIntent().getSerializableExtra("Movie");
        mMarcadores = (Marcadores) getActivity().getIntent().getSerializableExtra("Marcadores");
        conf=MainFragment.conf;
        idioma = conf.getUserIdioma();
        arrayIdioma = MainFragment.arrayIdioma;
        nombreFavorito=MainFragment.nombreFavorito;
        // indicadorIdioma picks the language entry (0 or 1) of the Config arrays in
        // DetailsRowBuilderTask. Any language other than "Euskara" uses 1.
        if (String.valueOf(conf.getUserIdioma()).equals("Euskara")) {
            indicadorIdioma = 0;
        } else {
            indicadorIdioma = 1;
        }
        // A null favorito would make the Integer unboxing and the iconoFavorito[favorito] lookup
        // fail later on.
        if (mSelectedMovie.getFavorito() == null) {
            mSelectedMovie.setFavorito(0);
        }
        // The task only reads mSelectedMovie and the fields set above, so it must start after they
        // are assigned.
        mDetailsRowBuilderTask = (DetailsRowBuilderTask) new DetailsRowBuilderTask().execute(mSelectedMovie);
        String cardImageUrl = mSelectedMovie.getCardImageUrl();
        //Imagen de seleccionCanales al fondo
        if(mSelectedMovie.getSerieCardImageUrl().contains("http")){
            cardImageUrl =  mSelectedMovie.getSerieCardImageUrl();
        }
        mPicassoBackgroundManager.updateBackgroundWithDelay(cardImageUrl);
        setupEventListenersCapis();
    }

    @Override
    public void onDestroy() {
        // Cancels the loading task so its onPostExecute does not run after the screen is gone. A
        // screen that only stopped still gets its details, shown when the user returns.
        mDetailsRowBuilderTask.cancel(true);
        super.onDestroy();
    }

    private void setupEventListenersCapis() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

      /*
     **************************************************************
     *   COMPROBAR QUE LA FECHA DELCONTENIDO ES CORRECTA
     * Se puede acceder a ello teniendo en consideración que:
     *     permiso[0] ---> ACTUAL
     *     permiso[1] ---> COMUNICADO1
     *     ...            ...
     *     permiso[i] ---> COMUNICADO(i-1)
     *
     **************************************************************/
    public static void definirFechaActual(String[] fechaActual, Date mCalendar) {
        //Establecer la fecha actual en variable date, auxDate
        mCalendar = Calendar.getInstance().getTime();
        Calendar fechaHora = Calendar.getInstance();
        fechaHora.setTime(mCalendar);
        //Añadir a La posicion 0 de array FechaActual el Año
        fechaActual[0] = String.valueOf(fechaHora.get(Calendar.YEAR));
        //Añadir a La posicion 1 de array FechaActual el Mes
        fechaActual[1] = String.valueOf(fechaHora.get(Calendar.MONTH) + 1);
        //Añadir a La posicion 2 de array FechaActual el Día
        fechaActual[2] = String.valueOf(fechaHora.get(Calendar.DAY_OF_MONTH));
        //Añadir a La posicion 3 de array FechaActual la Hora
        fechaActual[3] = String.valueOf(fechaHora.get(Calendar.HOUR_OF_DAY));
        //Añadir a La posicion 4 de array FechaActual el Minuto
        fechaActual[4] = String.valueOf(fechaHora.get(Calendar.MINUTE));
        //Añadir a La posicion 5 de array FechaActual el Segundo
        fechaActual[5] = String.valueOf(fechaHora.get(Calendar.SECOND));
    }

    /**
     * Marks permiso[i] for each chapter from i up to cantidad-1 by comparing its START_DATE and
     * END_DATE strings with fechaActual. The permiso array must already hold at least cantidad
     * entries. Dates are split on "-" and then on a space, so the expected shape is "yyyy-mm-dd
     * hh:mm:ss". A missing side arrives as the literal text "null", and the check compares it by
     * reference, not by equals.
     */
    public static void comprobarFecha(int i, int cantidad, String[] startDate, String[] endDate, String[] fechaActual) {
        String[] horaTemporalInicio = new String[2];
        String[] horaTemporalFin = new String[2];
        String[] fechaTemporalInicio = new String[3];
        String[] fechaTemporalFin = new String[3];
        //Dentro del Array, comprobar la fecha y hora de cada saltarriko
        for (; i < cantidad; i++) {
            // The != "null" test only matches when the string is the same instance as the literal.
            // A "null" built at runtime by a parser can take this branch and then fail on
            // split()[2].
            if (startDate[i] != "null") {
                //Separación de la fecha según valor de división
                fechaTemporalInicio = startDate[i].split("-");
                horaTemporalInicio = fechaTemporalInicio[2].split(" ");
                fechaTemporalInicio[2] = horaTemporalInicio[0];
            } else {
                // Setting element 0 to null is the only marker that the start date is missing. The
                // branch tests below read that marker, not the original string.
                fechaTemporalInicio[0] = null;
            }
            if (endDate[i] != "null") {
                //Separación de la fecha según valor de división
                fechaTemporalFin = endDate[i].split("-");
                horaTemporalFin = fechaTemporalFin[2].split(" ");
                fechaTemporalFin[2] = horaTemporalFin[0];
            } else {
                fechaTemporalFin[0] = null;
            }
            // Both dates present: the chapter is allowed only after the start and before the end.
            // If the current year is lower than the start year, no branch assigns permiso[i], so
            // it keeps its previous value.
            if (fechaTemporalInicio[0] != null && fechaTemporalFin[0] != null) {
                //Comprobar año de inicio con el fechaActual[0] Actual
                if (Integer.parseInt(fechaActual[0]) > Integer.parseInt(fechaTemporalInicio[0])) {
                    //Comprobar año de fin con el fechaActual[0] Actual
                    comprobarFechaFin(fechaActual, fechaTemporalFin, i, horaTemporalFin);
                } else if (Integer.parseInt(fechaActual[0]) == Integer.parseInt(fechaTemporalInicio[0])) {
                    //Comprobar mes de inicio con el fechaActual[1] Actual
                    if (Integer.parseInt(fechaActual[1]) > Integer.parseInt(fechaTemporalInicio[1])) {
                        //Comprobar mes de fin con el fechaActual[1] Actual
                        comprobarFechaFin(fechaActual, fechaTemporalFin, i, horaTemporalFin);
                    } else if (Integer.parseInt(fechaActual[1]) == Integer.parseInt(fechaTemporalInicio[1])) {
                        //Comprobar los días de inicio con el fechaActual[2] Actual
                        if (Integer.parseInt(fechaActual[2]) > Integer.parseInt(fechaTemporalInicio[2])) {
                            //Comprobar los días de fin con el fechaActual[2] Actual
                            comprobarFechaFin(fechaActual, fechaTemporalFin, i, horaTemporalFin);
                        } else if (Integer.parseInt(fechaActual[2]) == Integer.parseInt(fechaTemporalInicio[2])) {
                            //Comprobar la Hora de inicio con el fechaActual[3] Actual
                            comprobarHoraInicio(horaTemporalInicio[1], i, fechaActual);
                            // On the start day, the end date is checked only when the start-hour
                            // check has just allowed the chapter. A chapter that has not started
                            // yet stays false.
                            if (permiso[i] == true) {
                                //Comprobar los días de fin con el fechaActual[2] Actual
                                comprobarFechaFin(fechaActual, fechaTemporalFin, i, horaTemporalFin);
                            }
                        } else {
                            permiso[i] = false;
                        }
                    } else {
                        permiso[i] = false;
                    }
                }
            } else if (fechaTemporalInicio[0] == null && fechaTemporalFin[0] != null) {
                //Comprobar año de fin con el fechaActual[0] Actual
                if (Integer.parseInt(fechaActual[0]) < Integer.parseInt(fechaTemporalFin[0])) {
                    permiso[i] = true;
                } else if (Integer.parseInt(fechaActual[0]) == Integer.parseInt(fechaTemporalFin[0])) {
                    //Comprobar mes de fin con el fechaActual[1] Actual
                    if (Integer.parseInt(fechaActual[1]) < Integer.parseInt(fechaTemporalFin[1])) {
                        permiso[i] = true;
                    } else if (Integer.parseInt(fechaActual[1]) == Integer.parseInt(fechaTemporalFin[1])) {
                        //Comprobar dia de fin con el fechaActual[2] Actual
                        if (Integer.parseInt(fechaActual[2]) < Integer.parseInt(fechaTemporalFin[2])) {
                            permiso[i] = true;
                        } else if (Integer.parseInt(fechaActual[2]) == Integer.parseInt(fechaTemporalFin[2])) {
                            //Comprobar la hora de fin con el fechaActual[3] Actual
                            comprobarHoraFin(horaTemporalFin[1], i, fechaActual);
                        } else {
                            permiso[i] = false;
                        }
                    } else {
                        permiso[i] = false;
                    }
                } else {
                    permiso[i] = false;
                }
            } else if (fechaTemporalFin[0] == null && fechaTemporalInicio[0] != null) {
                //Comprobar año de inicio con el fechaActual[0] Actual
                if (Integer.parseInt(fechaActual[0]) > Integer.parseInt(fechaTemporalInicio[0])) {
                    permiso[i] = true;
                } else if (Integer.parseInt(fechaActual[0]) == Integer.parseInt(fechaTemporalInicio[0])) {
                    //Comprobar mes de inicio con el fechaActual[1] Actual
                    if (Integer.parseInt(fechaActual[1]) > Integer.parseInt(fechaTemporalInicio[1])) {
                        permiso[i] = true;
                    } else if (Integer.parseInt(fechaActual[1]) == Integer.parseInt(fechaTemporalInicio[1])) {
                        //Comprobar los días de inicio con el fechaActual[2] Actual
                        if (Integer.parseInt(fechaActual[2]) > Integer.parseInt(fechaTemporalInicio[2])) {
                            permiso[i] = true;
                        } else if (Integer.parseInt(fechaActual[2]) == Integer.parseInt(fechaTemporalInicio[2])) {
                            //Comprobar hora de inicio con el fechaActual[3] Actual
                            comprobarHoraInicio(horaTemporalInicio[1], i, fechaActual);
                        } else {
                            permiso[i] = false;
                        }
                    } else {
                        permiso[i] = false;
                    }
                } else {
                    permiso[i] = false;
                }
            } else {
                // With neither date present, the chapter is always allowed.
                permiso[i] = true;
            }
        }
    }

    /**
     * Allows chapter i if the current moment is before the end date, compared year, then month,
     * then day. Equal days are passed on to comprobarHoraFin. Fields are compared as integers, so
     * "07" and "7" count as equal.
     */
    public static void comprobarFechaFin(String[] fechaActual, String[] fechaTemporalFin, int i, String[] horaTemporalFin) {
        //Comprobar año de fin con el fechaActual[0] Actual
        if (Integer.parseInt(fechaActual[0]) < Integer.parseInt(fechaTemporalFin[0])) {
            permiso[i] = true;
        } else if (Integer.parseInt(fechaActual[0]) == Integer.parseInt(fechaTemporalFin[0])) {
            //Comprobar mes de fin con el fechaActual[1] Actual
            if (Integer.parseInt(fechaActual[1]) < Integer.parseInt(fechaTemporalFin[1])) {
                permiso[i] = true;
            } else if (Integer.parseInt(fechaActual[1]) == Integer.parseInt(fechaTemporalFin[1])) {
                //Comprobar dia de fin con el fechaActual[2] Actual
                if (Integer.parseInt(fechaActual[2]) < Integer.parseInt(fechaTemporalFin[2])) {
                    permiso[i] = true;
                } else if (Integer.parseInt(fechaActual[2]) == Integer.parseInt(fechaTemporalFin[2])) {
                    //Comprobar la hora de fin con el fechaActual[3] Actual
                    comprobarHoraFin(horaTemporalFin[1], i, fechaActual);
                } else {
                    permiso[i] = false;
                }
            } else {
                permiso[i] = false;
            }
        } else {
            permiso[i] = false;
        }
    }

    /**
     * horaTemporalFin must be "hh:mm" or "hh:mm:ss". Seconds are ignored.
     */
    public static void comprobarHoraFin(String horaTemporalFin, int i, String[] fechaActual) {
        String[] horaTemporalFin2 = horaTemporalFin.split(":");
        //Comprobar la hora de fin con el fechaActual[3] Actual
        if (Integer.parseInt(fechaActual[3]) < Integer.parseInt(horaTemporalFin2[0])) {
            permiso[i] = true;
        } //Comprobar minutos de fin con el fechaActual[4] Actual
        else if (Integer.parseInt(fechaActual[3]) == Integer.parseInt(horaTemporalFin2[0])) {
            //Si faltan al menos 5 minutos para el minuto de fin, permito
            if (Integer.parseInt(fechaActual[4]) <= (Integer.parseInt(horaTemporalFin2[1]) - 5)) {
                permiso[i] = true;
            } else {
                permiso[i] = false;
            }
        } else {
            permiso[i] = false;
        }
    }

    /**
     * Same layout as comprobarHoraFin, but for the start. Chapter i becomes available only once
     * the start time has passed.
     */
    public static void comprobarHoraInicio(String horaTemporalInicio, int i, String[] fechaActual) {
        String[] horaTemporalInicio2 = horaTemporalInicio.split(":");

        //Comprobar la hora de inicio con el fechaActual[3] Actual
        if (Integer.parseInt(fechaActual[3]) > Integer.parseInt(horaTemporalInicio2[0])) {
            permiso[i] = true;
        } //Comprobar minutos de inicio con el fechaActual[4] Actual
        else if (Integer.parseInt(fechaActual[3]) == Integer.parseInt(horaTemporalInicio2[0])) {
            //Si el minuto actual supera en más de 2 el minuto de inicio, permito
            if (Integer.parseInt(fechaActual[4]) > (Integer.parseInt(horaTemporalInicio2[1]) + 2)) {
                permiso[i] = true;
            } else {
                permiso[i] = false;
            }
        } else {
            permiso[i] = false;
        }
    }
    /*
     **************************************************************
     *   CUANDO HAYA QUE AÑADIR UN FAVORITO...
     **************************************************************
     */
    public void añadirFavorito() {
        String stringFavoritos = "";
        cantidadFavorito=MainFragment.cantidadCadenaFav;
        //Coger el array de los Id de Favoritos pasado al Adapter
        Integer[] arrayIdFavoritos = MainFragment.arrayIdFavoritos;

        // This check is what keeps cantidadFavorito inside the favourite arrays, which are assumed
        // to hold maximoFavoritos entries.
        if ((cantidadFavorito + 1) <= MainFragment.maximoFavoritos) {
            mSelectedMovie.setFavorito(1);
            MainFragment.favorito=1;
            DetailsActivity.tracker.setScreenName("AndroidTV_App" + "/Add_Favoritos" +mSelectedMovie.getTitle() + "-" +mSelectedMovie.getSerieId());
            DetailsActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Both branches store the series id, so viewMode makes no difference here.
            if(mSelectedMovie.getViewMode()==1){
                MainFragment.arrayIdFavoritos[cantidadFavorito] = mSelectedMovie.getSerieId();
            }else {
                MainFragment.arrayIdFavoritos[cantidadFavorito] = mSelectedMovie.getSerieId();
            }
            MainFragment.descripcionFavoritos[cantidadFavorito]=mSelectedMovie.getDescription();
            MainFragment.imagenFavoritos[cantidadFavorito]=mSelectedMovie.getSerieCardImageUrl();
            MainFragment.nombreFavoritos[cantidadFavorito]=mSelectedMovie.getTitle();
            //Añadir la serie al array a Favoritos

            cantidadFavorito=cantidadFavorito+1;
            MainFragment.cantidadCadenaFav = cantidadFavorito;

            //Añadir el Favorito On la substring donde se sitúan los Id
            configuracion conf = MainFragment.conf;
            Integer[] favoritos = arrayIdFavoritos;
            //Añadir todos los identificadores de favoritos guardados
            if (cantidadFavorito == 1) {
                stringFavoritos = String.valueOf(favoritos[0]);
            } else {
                for (int i = 0; i < cantidadFavorito; i++) {
                    if (cantidadFavorito == (i + 1)) {
                        stringFavoritos = stringFavoritos + favoritos[i];
                    } else {
                        stringFavoritos = stringFavoritos + favoritos[i] + ":";
                    }
                }
            }
            //setFavoritos
            conf.setUserFavorito(stringFavoritos);
            //Aumentar el número de favoritos
            conf.setUserCantidadFavorito(cantidadFavorito);
        } else {
            Toast.makeText(getActivity(),"No se pueden añadir mas favoritos",Toast.LENGTH_SHORT).show();
        }
    }
    /*
     **************************************************************
     *   CUANDO HAYA QUE ELIMINAR UN FAVORITO...
     **************************************************************
     */

    public void eliminarFavorito() {
        Integer indice = null;
        String stringFavoritos = "";
        //Coger la cantidad de Favoritos guardada
        cantidadFavorito=MainFragment.cantidadCadenaFav;

        mSelectedMovie.setFavorito(0);
        Integer[] arrayIdFavoritos = MainFragment.arrayIdFavoritos;

        DetailsActivity.tracker.setScreenName("AndroidTV_App" + "/Delete_Favoritos" + mSelectedMovie.getTitle() + "-" + mSelectedMovie.getSerieId());
        DetailsActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Quitar el Favorito de la substring donde se sitúan los Id
        for (int i = 0; i < cantidadFavorito; i++) {
            //Coger el índice del elemento a borrar
            if (mSelectedMovie.getSerieId().equals(arrayIdFavoritos[i])) {
                indice = i;
            }
            //Eliminar todos los identificadores de favoritos guardados
            //Borrar el objeto asignado al Id como Favorito
            if (indice != null) {
                //Cuando encontramos el objecto a borrar, intercambiamos por el siguiente, desde el objeto selected al último y quitar el último
                if (i >= indice && ((i + 1) != cantidadFavorito)) {
                    arrayIdFavoritos[i] = arrayIdFavoritos[i + 1];
                    MainFragment.descripcionFavoritos[i]=MainFragment.descripcionFavoritos[i+1];
                    MainFragment.imagenFavoritos[i]=MainFragment.imagenFavoritos[i+1];
                    MainFragment.nombreFavoritos[i]=MainFragment.nombreFavoritos[i+1];
                }else if(i>=indice){
                    arrayIdFavoritos[i] = null;
                    MainFragment.descripcionFavoritos[i]=null;
                    MainFragment.imagenFavoritos[i]=null;
                    MainFragment.nombreFavoritos[i]=null;
                }
            }
        }
        //Quitar el último de la Lista
        cantidadFavorito=cantidadFavorito-1;
        MainFragment.arrayIdFavoritos=arrayIdFavoritos;
        MainFragment.cantidadCadenaFav = cantidadFavorito;
        //Disminuir el número de favoritos
        configuracion conf = MainFragment.conf;
        conf.setUserCantidadFavorito(cantidadFavorito);

        // With no favourites left, the stored list is cleared to null rather than an empty string.
        if (cantidadFavorito == 0) {
            //setFavoritos
            conf.setUserFavorito(null);
            MainFragment.favorito=0;
        } else {
            Integer[] favoritos = arrayIdFavoritos;
            //Construir la cadena con los identificadores de favoritos guardados
            for (int i = 0; i < cantidadFavorito; i++) {
                if (cantidadFavorito == (i + 1)) {
                    stringFavoritos = stringFavoritos + favoritos[i];
                } else {
                    stringFavoritos = stringFavoritos + favoritos[i] + ":";
                }

            }
            //setFavorito
            conf.setUserFavorito(stringFavoritos);
        }
    }
    /*
     **************************************************************
     *   CALCULA EL TIEMPO QUE SE LE TIENE QUE RESTAR A UN SISTEMA DVR, PARA HACER UN
     * RESTART FORMAT en HLS
     **************************************************************
     */

    public void calcularTiempoDVRTranscurrido(Integer duracion,Movie movie,Date fecha) {
        //Introducimos el tiempo que nos da "broadcastDate"
        String[] arraybroadcastDate = broadcastDate.split(" ");
        String[] arraybroadcastDateHora = arraybroadcastDate[1].split(":");
        String[] arraybroadcastDateDia = arraybroadcastDate[0].split("-");
        String[] now = new String[6];
        definirFechaActual(now,fecha);
        //Calcular el tiempo transucrrido desde las 00:00 hasta que se inicio la emisión
        Integer tiempoReloj = Integer.parseInt(arraybroadcastDateHora[0])*60*60+Integer.parseInt(arraybroadcastDateHora[1])*60+Integer.parseInt(arraybroadcastDateHora[2]);
        //Calcular la hora (en segundos desde las 00:00) en la que termina la emisión
        Integer tiempoEmision = tiempoReloj+duracion/1000;
        // This is integer division already, so Math.round changes nothing. Each part is padded to
        // two digits so the concatenated "hhmmss" values compare in the right order.
        String horaFin2 = String.valueOf(Math.round(tiempoEmision/3600));
        if(Integer.parseInt(horaFin2)<10){
            horaFin2="0"+horaFin2;
        }
        String minutoFin2  = String.valueOf(Math.round((tiempoEmision%3600)/60));
        if(Integer.parseInt(minutoFin2)<10){
            minutoFin2="0"+minutoFin2;
        }
        String segundoFin2 = String.valueOf(Math.round((tiempoEmision%3600)%60));
        if(Integer.parseInt(segundoFin2)<10){
            segundoFin2="0"+segundoFin2;
        }
        //Comprobación de parametros de fecha actual
        for(int i =0;i<6;i++){
            // The date parts are padded to two digits so that "2024"+"03"+"05" gives the number
            // yyyymmdd. Without it, "202435" could not be compared with the broadcast date.
            now[i]=(Integer.parseInt(now[i])<10) ? "0"+now[i] : now[i];
        }
        //Comprobar si ya se ha emitido el contenido o no
            for (int i = 1; i < 3; i++) {
                if (arraybroadcastDateDia[i].length() < 2) {
                    arraybroadcastDateDia[i] = "0" + arraybroadcastDateDia[i];
                }
            }
            String fechaFinal = arraybroadcastDateDia[0]+ arraybroadcastDateDia[1]+ arraybroadcastDateDia[2];
            String fechaHoy = now[0]+now[1]+now[2];
            String horaFinal = horaFin2+minutoFin2+segundoFin2;
            String horaAhora = now[3]+now[4]+now[5];
            // This is true only when the broadcast day is later than today, or it is today and the
            // end time is still ahead. The broadcast date parts are padded to two digits above for
            // the yyyymmdd compare to hold.
            if((Integer.parseInt(fechaFinal)>=Integer.parseInt(fechaHoy)) && (Integer.parseInt(fechaFinal)!=Integer.parseInt(fechaHoy) || Integer.parseInt(horaFinal)> Integer.parseInt(horaAhora))){
            //Aun no se ha emitido el contenido, luego no hay saltarriko, se puede ver en Directo
            mMarcadores.setSubmode("live");
            //VIDEO PARA OBTENER EL TIEMPO QUE TIENE QUE SALTAR EN EL HLS
            tiempoRestarHLS=Integer.parseInt(now[3])*60*60+Integer.parseInt(now[4])*60+Integer.parseInt(now[5]) - tiempoReloj-30;
            movie.setTiempoRestartHLS(tiempoRestarHLS);
            movie.setVideoUrl(video_url+MainFragment.bandwDirecto);
            //Poner a 0 el estado de url de DVR
            MainFragment.estadoUrlDvr=0;
        }else{
            //Se ha emitido el contenido, estamos en DVR
            mMarcadores.setSubmode("nolive");
            dvr=false;
            Calendar calendar = Calendar.getInstance();
            // The start and end are taken as Europe/Madrid wall-clock times when they are turned
            // into Unix seconds. Calendar.set leaves the milliseconds from the current time, but
            // dividing by 1000 drops them.
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));

            calendar.set(Integer.parseInt(arraybroadcastDateDia[0]), Integer.parseInt(arraybroadcastDateDia[1]) - 1, Integer.parseInt(arraybroadcastDateDia[2]),
                    Integer.parseInt(arraybroadcastDateHora[0]), Integer.parseInt(arraybroadcastDateHora[1]), Integer.parseInt(arraybroadcastDateHora[2]));
            String dateInicio = String.valueOf(calendar.getTime().getTime() / 1000);
            calendar.set(Integer.parseInt(arraybroadcastDateDia[0]), Integer.parseInt(arraybroadcastDateDia[1]) - 1, Integer.parseInt(arraybroadcastDateDia[2]),
                    Integer.parseInt(horaFin2), Integer.parseInt(minutoFin2), Integer.parseInt(segundoFin2));
            String dateFin = String.valueOf(calendar.getTime().getTime() / 1000);
            movie.setVideoUrl(video_url+MainFragment.bandwDirecto+"?start="+dateInicio+"&end="+dateFin);
            //Poner a 1 el estado de url de DVR
            MainFragment.estadoUrlDvr=1;

        }
    }
    /*
     *******************************************************************************
     *          PANTALLA DE ERROR
     *******************************************************************************
     * La función recoge los datos de pantalla de error de Config.
     * Con "geo" recoge los mensajes de geobloqueo; con cualquier otra cadena,
     * los mensajes de error generales. Después abre ErrorActivity.
     */
    public class adquirirDatosPantallaError extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            // getting JSON string from URL
            JSONObject jsonConfig;
            try {
                jsonConfig = JsonParser.readJsonFromUrl(urlConfig+ mMarcadores.getWebDestination()+"/");
                if(args[0].equals("geo")){
                    JSONObject jsonPantallaError = jsonConfig.getJSONObject("info_general").getJSONObject("buscador").getJSONObject("Android");
                    JSONArray m_jArryPantallaError_msg= jsonPantallaError.getJSONArray("msg_geo");
                    arrayMsgPantallaError = new String[m_jArryPantallaError_msg.length()];
                    List<String> listdata = new ArrayList<String>();
                    for (int i = 0; i < m_jArryPantallaError_msg.length(); i++) {
                        listdata.add(m_jArryPantallaError_msg.getString(i));
                        arrayMsgPantallaError[i]=listdata.get(i);
                    }

                    JSONArray m_jArryPantallaError_boton= jsonPantallaError.getJSONArray("msg_boton_geo");
                    arrayMsgBotonError = new String[m_jArryPantallaError_boton.length()];
                    List<String> listdata2 = new ArrayList<String>();
                    for (int i = 0; i < m_jArryPantallaError_boton.length(); i++) {
                        listdata2.add(m_jArryPantallaError_boton.getString(i));
                        arrayMsgBotonError[i]=listdata2.get(i);
                    }
                }else{
                    JSONObject jsonPantallaError = jsonConfig.getJSONObject("androidtv").getJSONObject("pantallaError");
                    JSONArray m_jArryPantallaError_msg= jsonPantallaError.getJSONArray("msg");
                    arrayMsgPantallaError = new String[m_jArryPantallaError_msg.length()];
                    List<String> listdata = new ArrayList<String>();
                    for (int i = 0; i < m_jArryPantallaError_msg.length(); i++) {
                        listdata.add(m_jArryPantallaError_msg.getString(i));
                        arrayMsgPantallaError[i]=listdata.get(i);
                    }

                    JSONArray m_jArryPantallaError_boton= jsonPantallaError.getJSONArray("boton");
                    arrayMsgBotonError = new String[m_jArryPantallaError_boton.length()];
                    List<String> listdata2 = new ArrayList<String>();
                    for (int i = 0; i < m_jArryPantallaError_boton.length(); i++) {
                        listdata2.add(m_jArryPantallaError_boton.getString(i));
                        arrayMsgBotonError[i]=listdata2.get(i);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }
            return args[0];
        }

        @Override
        protected void onPostExecute(String string) {
            if (getActivity() == null) {
                return;
            }
            //Establecer los valores
            Intent intent = new Intent(getActivity(),ErrorActivity.class);
            if(string.equals("geo")){
                intent.putExtra("destino", "descripcion");
                // The geo message is split at each period, and its first two sentences go into
                // mensaje1 and mensaje2 with the period added back. The text must contain at least
                // one period.
                String[] dividirError= arrayMsgPantallaError[MainFragment.indicadorIdioma].split("[.]");
                intent.putExtra("titulo", mSelectedMovie.getTitle());
                intent.putExtra("mensaje1",dividirError[0]+".");
                intent.putExtra("mensaje2",dividirError[1]+".");
                intent.putExtra("boton", arrayMsgBotonError[MainFragment.indicadorIdioma]);
                intent.putExtra("razonError", "geo");
                intent.putExtra("infoserie", mSelectedMovie);
                intent.putExtra("marcadores", mMarcadores);

            }else{
                intent.putExtra("destino", "error");
                intent.putExtra("titulo", getString(R.string.app_name));
                intent.putExtra("mensaje1", arrayMsgPantallaError[MainFragment.indicadorIdioma]);
                intent.putExtra("mensaje2", "");
                intent.putExtra("boton", arrayMsgBotonError[MainFragment.indicadorIdioma]);
                intent.putExtra("razonError", "error");
            }
            startActivity(intent);
        }
    }

        /*
     *******************************************************************************
     *          CARGAR EL CAPÍTULO Y ARRANCAR LA REPRODUCCIÓN
     *******************************************************************************
     */
    public class AsyncTaskFunction extends AsyncTask<String, String, String> {


        protected void onPreExecute() {
            getFragmentManager().beginTransaction().add(R.id.details_fragment, mSpinnerFragment).commit();
        }

        @Override
        protected String doInBackground(String... args) {
            // getting JSON string from URL
            JSONObject json;
            try {
                // indexCapitulo refers to the filtered list of allowed chapters, not to
                // id_capitulo.
                json = JsonParser.readJsonFromUrl(url_capitulos + id_capituloPermitidos[indexCapitulo] + "/");
                namePlayList=json.getString("name_playlist");
                JSONArray m_jArry_web_media = json.getJSONArray("web_media");
                JSONObject jsonChildNode = m_jArry_web_media.getJSONObject(0);
                if ("ES".equals(jsonChildNode.getString("IDIOMA"))){
                    try{
                        descCapitulo= jsonChildNode.getString("SHORT_DESC_ES");
                    }catch(JSONException e){
                        try{
                            descCapitulo= jsonChildNode.getString("SHORT_DESC_EU");
                        }catch(JSONException e1){
                            descCapitulo=" ";
                        }
                    }
                }else{
                    try{
                        descCapitulo= jsonChildNode.getString("SHORT_DESC_EU");
                    }catch(JSONException e){
                        try{
                            descCapitulo= jsonChildNode.getString("SHORT_DESC_ES");
                        }catch(JSONException e1){
                            descCapitulo=" ";
                        }
                    }
                }
                // A literal "null" in ID marks a live or DVR entry, which uses BROADCST_DATE and
                // STR_HLS_URL instead of HLS_SURL. The == compare only matches the same string
                // instance.
                if(jsonChildNode.getString("ID")=="null"){
                    dvr=true;
                    broadcastDate = jsonChildNode.getString("BROADCST_DATE");
                    video_url = jsonChildNode.getString("STR_HLS_URL");
                }else{
                    dvr=false;
                    video_url = jsonChildNode.getString("HLS_SURL");
                }
                assetId = jsonChildNode.getString("ASSET_ID");
                productCode= jsonChildNode.getString("PRODUCT_CODE");
                chapter = jsonChildNode.getString("CHAPTER");
                lang = jsonChildNode.getString("AUDIO_LANG_ID");
                geo = jsonChildNode.getString("ID_GEO_TYPE");
                JSONObject jsonToken = JsonParser.readJsonFromUrl(url_token);
                token = jsonToken.getString("token");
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
        protected void onPostExecute(String api) {
            // Nothing opens when the user has left the screen before the answer.
            if (getActivity() == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commit();
            if (api != null) {
                new adquirirDatosPantallaError().execute("error");
                return;
            }
            //Dependiendo del ActionID se ejecuta una actividad u otra
            if (actionId == ACTION_PLAY_VIDEO) {
                //Arrancar video si se selecciona el primero de todos
                Boolean estadoSV = false;
                Integer tiempoSV = 0;
                mMarcadores.setIdWebMedia(Integer.parseInt(id_capituloPermitidos[indexCapitulo]));
                mMarcadores.setAssetId(assetId);
                mMarcadores.setProductCode(productCode);
                mMarcadores.setChapter(chapter);
                mMarcadores.setLang(lang);
                mMarcadores.setGeo(geo);
                if ((geo.equals("2")) && (MainFragment.permisoGeo)){
                    new adquirirDatosPantallaError().execute("geo");
                }else{
                    //Vídeo a reproducir
                    Movie movieVideoUrl=new Movie();
                    // With ordenContentPlaylist==1 the list was built in reverse, so the chapter
                    // to play is the last element. Its id replaces id_capitulo[0] so the SV lookup
                    // below finds it, also when the first chapter of the full list is not allowed.
                    if(mMarcadores.getOrdenContentPlaylist()!=1){
                        movieVideoUrl=mItemsMovie.get(0);
                    }else{
                        movieVideoUrl=mItemsMovie.get(mItemsMovie.size()-1);
                    }
                    id_capitulo[0]=String.valueOf(movieVideoUrl.getCapituloId());
                    //Primero comprueba que hay SV. Obtiene el tiempo a restar
                    if (conf.getUserSV() != null && !(conf.getUserSV()).equals("") && conf.getUserCantidadSV() > 0) {
                        Integer cantidadSV = conf.getUserCantidadSV();
                        // Saved positions are stored as "id@@milliseconds" entries joined by
                        // "///". The loop trusts getUserCantidadSV to match the number of entries.
                        String[] capituloSV = conf.getUserSV().split("///");
                        for (int i = 0; i < cantidadSV; i++) {
                            String[] array2 = capituloSV[i].split("@@");
                            if (array2[0].equals(id_capitulo[0])) {
                                //Capítulo tiene SV, luego se hace set del sv a true y establecer el tiempo a restar
                                estadoSV = true;
                                // The stored milliseconds become seconds. For example, 125000
                                // gives 125 s.
                                tiempoSV = (Integer.parseInt(array2[1]) / 1000);
                                break;
                            }
                        }
                    }
                    //Tengo que dar la vuelta al arrayList si hay orden
                    ArrayList<Movie> listaReproduccion = mItemsMovie;
                    if(mMarcadores.getOrdenContentPlaylist()==1) {
                        ArrayList<Movie> mItemsMovieInv = new ArrayList<>();
                        if (mMarcadores.getOrdenContentPlaylist() == 1) {
                            for (int i = 0; i < mItemsMovie.size(); i++) {
                                //Si sube guardar primero 0 y así sucesivamente
                                int vuelta = mItemsMovie.size() - i - 1;
                                Movie nuevoItem = new Movie();
                                nuevoItem = mItemsMovie.get(vuelta);
                                nuevoItem.setId(i);
                                mItemsMovieInv.add(i,nuevoItem);
                            }
                            //Guardar el arraylist para la siguiente pantalla; mItemsMovie sigue en su orden
                            listaReproduccion = mItemsMovieInv;
                        }
                    }

                    mMarcadores.setFormat("hls");
                    if (dvr) {
                        //Guardar el estado de mode en DVR
                        calcularTiempoDVRTranscurrido(movieVideoUrl.getDuracionCapitulo(),movieVideoUrl,mCalendar);
                        movieVideoUrl.setDvr(dvr);
                        movieVideoUrl.setCurrentTime(tiempoRestarHLS);
                        mMarcadores.setMode("dvr");
                    } else {
                        //Guardar el estado de mode en Vod y submod 0 (No)
                        movieVideoUrl.setDvr(false);
                        movieVideoUrl.setVideoUrl(video_url+"?hdnts="+token);
                        mMarcadores.setMode("vod");
                        mMarcadores.setSubmode("0");
                    }
                    //Si el capítulo tiene SV, no se reproduce directamente
                    if (estadoSV) {
                        //Estado de SV a true
                        sv2 = true;
                        mMarcadores.setSource("SV");
                        movieVideoUrl.setCurrentTime(tiempoSV);
                        movieVideoUrl.setPantallaBack("2");
                        // Progress is a percentage of the duration of the played chapter, which is
                        // in milliseconds. 125 s of a 1500000 ms chapter gives 8; none while that
                        // duration is unknown.
                        int duracionCapitulo = movieVideoUrl.getDuracionCapitulo();
                        movieVideoUrl.setProgress(duracionCapitulo > 0 ? (int) (tiempoSV * 100000L / duracionCapitulo) : 0);
                        movieVideoUrl.setNamePlaylist(namePlayList);
                        movieVideoUrl.setDescCapitulo(descCapitulo);
                        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Marcadores", mMarcadores);
                        intent.putExtra("MovieLista", listaReproduccion);
                        intent.putExtra("Movie", movieVideoUrl);
                        intent.putExtra("MovieSerie",mSelectedMovie);
                        getActivity().startActivity(intent);
                    } else {
                        mMarcadores.setSource("AZ");
                        //si no se pulsa un boton, que estaba colocado en SV  y se hace clic en cualquier otro episodio para pasar al vídeo no pueda entrar en el if de SV y tiene que mostrar el mensaje de "Aun no hemos visto ..."
                        sv2 = false;
                        botonAccion = ACTION_PLAY_VIDEO;
                    //Fragment estado
                    estadoVideoDetailsFragment=true;
                        // VOD always starts from 0. DVR keeps the offset set above.
                        if (!dvr) {
                            movieVideoUrl.setCurrentTime(0);
                        }
                        movieVideoUrl.setPantallaBack("2");
                        //No hay SV, se arranca el vídeo directamente
                        Intent intent = new Intent(getActivity(), PlaybackOverlayActivity.class);
                        intent.putExtra("MovieList", listaReproduccion);
                        intent.putExtra("Movie", movieVideoUrl);
                        intent.putExtra("MovieSerie",mSelectedMovie);
                        intent.putExtra("Marcadores", mMarcadores);
                        intent.putExtra(getResources().getString(R.string.should_start), true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        }
    }

     /*
      *******************************************************************************
      *          TAREA QUE CONSTRUYE LA FILA DE DETALLE DE LA SERIE
      *******************************************************************************
      */
    private class DetailsRowBuilderTask extends AsyncTask<Movie, Integer, DetailsOverviewRow> {

        /**
         * OBTENEMOS LA INFORMACIÓN DE LA SERIE
         *******************************************************************************
         * Con mSelectedMovie (constructor Movie.java), obtenemos la información que nos
         * proporciona la primera petición a MultiWeb Group.
         * Por otra parte, con id_group, obtenemos la información que nos
         * proporciona la segunda petición a MultiWeb Playlist.
         *******************************************************************************
         */
        String valorGeo="0";

        protected void onPreExecute() {

            getFragmentManager().beginTransaction().add(R.id.details_fragment, mSpinnerFragment).commit();
        }

        @Override protected DetailsOverviewRow doInBackground(Movie... params) {
            final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedMovie);
            try {
                String cardImageUrl = mSelectedMovie.getCardImageUrl();
                //Imagen de seleccionCanales al fondo
                if(mSelectedMovie.getSerieCardImageUrl().contains("http")){
                    cardImageUrl =  mSelectedMovie.getSerieCardImageUrl();
                }
                Bitmap poster = Picasso.with(getActivity()).load(cardImageUrl).
                        resize(Utils.convertDpToPixel(getActivity().getApplicationContext(), DETAIL_THUMB_WIDTH), Utils.convertDpToPixel(getActivity().getApplicationContext(), DETAIL_THUMB_HEIGHT)).
                        centerCrop().error(getActivity().getResources().getDrawable(R.drawable.androidtv_1920x1080_1a)).get();
                row.setImageBitmap(getActivity(), poster);
            } catch (IOException e) {
                Log.w(TAG, e.toString());
            }
            /*
             *******************************************************************************
             *          ASIGNAR LOS VALORES DEL OBJETO Movie mSelected A LAS VARIABLES
             *******************************************************************************
             */
            try {
                //Diferenciar entre las series a visualizar que son Favoritos y las que son propias
                identificadorSerie = mSelectedMovie.getSerieId();
                JSONObject json2;
                //Obtener ID de grupo
                if ((mSelectedMovie.getViewMode())==0&&!(mSelectedMovie.getPlaylistFav())) {
                    json2 = JsonParser.readJsonFromUrl(url_group + mMarcadores.getWebDestination()+"/" + identificadorSerie + "/");
                } else {
                    ordenContentPlaylist=mMarcadores.getOrdenContentPlaylist();
                    if(mSelectedMovie.getPlaylistFav()){
                        json2 = JsonParser.readJsonFromUrl(url_playlist+mSelectedMovie.getSerieId()+"/");
                    }else{
                        json2 = JsonParser.readJsonFromUrl(url_playlist + mSelectedMovie.getIdPlayList() + "/");
                    }
                }
                cantidadCapitulos =json2.getInt("num");

                JSONArray m_jArry_web_media=json2.getJSONArray("web_media");
                //Series Duracion Capis  Idioma Gen
                imagenCapituloUrl = new String[cantidadCapitulos];
                nombreCapituloCompleto = new String[cantidadCapitulos];
                duracionArray = new Integer[cantidadCapitulos];
                id_capitulo = new String[cantidadCapitulos];
                startDate = new String[cantidadCapitulos];
                endDate = new String[cantidadCapitulos];
                permiso = new boolean[cantidadCapitulos];
                arrayDVR = new boolean[cantidadCapitulos];
                // With order 1 the JSON is read from the last element back to the first, so index
                // i counts from the end.
                if (ordenContentPlaylist == 1) {
                    lastKap = cantidadCapitulos-1;
                } else {
                    lastKap = 0;
                }
                int r = lastKap;
                for (int i = 0; i < cantidadCapitulos; i++) {
                    // The loop reads "num" entries and assumes web_media holds at least that many.
                    JSONObject jsonChildNode = m_jArry_web_media.getJSONObject(r);

                    //Imagen del capítulo
                    imagenCapituloUrl[i]=jsonChildNode.getString("STILL_URL");
                    //Nombre del Capítulo
                    if(jsonChildNode.getString("IDIOMA").equals("ES")){
                        nombreCapituloCompleto[i]=jsonChildNode.getString("NAME_ES");
                    }else{
                        nombreCapituloCompleto[i]=jsonChildNode.getString("NAME_EU");
                    }
                //Duración del Capítulo
                    if (jsonChildNode.getString("ID")=="null")
                    {
                        arrayDVR[i]=true;
                        // DVR entries have no LENGTH. The duration comes from STR_END minus
                        // STR_START, taken as seconds and turned into milliseconds. A span of 1800
                        // gives 1800000.
                        duracionArray[i] = (jsonChildNode.getInt("STR_END")-jsonChildNode.getInt("STR_START"))*1000;
                    }
                    else
                    {
                        arrayDVR[i]=false;
                        duracionArray[i] = jsonChildNode.getInt("LENGTH");
                    }
                    startDate[i] = jsonChildNode.getString("START_DATE");
                    endDate[i] = jsonChildNode.getString("END_DATE");
                    //Identificador del Capítulo
                    id_capitulo[i]=jsonChildNode.getString("ID_WEB_MEDIA");
                    // Only the first chapter read decides the geo block of the "more chapters"
                    // button.
                    if(i==0){
                        valorGeo=jsonChildNode.getString("ID_GEO_TYPE");
                    }
                    if (ordenContentPlaylist == 1 ) {
                        r --;
                    } else {
                        r ++;
                    }
                }
                //Cargar Idioma General
                //Obtener los displayes de los nodos
                JSONObject json3 = JsonParser.readJsonFromUrl(urlConfig + mMarcadores.getWebDestination()+"/");
                JSONArray m_jArry_stringCaducidadNewArray = json3.getJSONArray("string_caducidad");
                // Every Config text array is indexed by language, with 0 for Euskara and 1
                // otherwise.
                JSONObject jsonNodeCaducidad = m_jArry_stringCaducidadNewArray.getJSONObject(indicadorIdioma);
                stringCaducidad7dias = jsonNodeCaducidad.getString("dias7");
                stringCaducidadHoy = jsonNodeCaducidad.getString("hoy");
                JSONArray m_jArry_menu1= json3.getJSONArray("menu_detalle_prog_android");
                JSONObject jsonMenu = m_jArry_menu1.getJSONObject(indicadorIdioma);
                JSONArray m_jArryAzkena= jsonMenu.getJSONArray("elemento_1");
                stringAzkena = new String[m_jArryAzkena.length()];
                List<String> listdata = new ArrayList<String>();
                for (int q = 0; q < m_jArryAzkena.length(); q++) {
                    listdata.add(m_jArryAzkena.getString(q));
                    stringAzkena[q]=listdata.get(q);
                }
                JSONArray m_jArryGehiago= jsonMenu.getJSONArray("elemento_2");
                stringGehiago = new String[m_jArryGehiago.length()];
                List<String> listdata2 = new ArrayList<String>();
                for (int q = 0; q < m_jArryGehiago.length(); q++) {
                    listdata2.add(m_jArryGehiago.getString(q));
                    stringGehiago[q] = listdata2.get(q);
                }
                JSONObject m_jArray_menu= jsonMenu.getJSONObject("elemento_3");
                JSONArray m_jArryFavOn= m_jArray_menu.getJSONArray("on");
                stringFavON = new String[m_jArryFavOn.length()];
                List<String> listdata3 = new ArrayList<String>();
                for (int q = 0; q < m_jArryFavOn.length(); q++) {
                    listdata3.add(m_jArryFavOn.getString(q));
                    stringFavON[q] = listdata3.get(q);
                }
                JSONArray m_jArryFavOff= m_jArray_menu.getJSONArray("off");
                stringFavOFF = new String[m_jArryFavOff.length()];
                List<String> listdata4 = new ArrayList<String>();
                for (int q = 0; q < m_jArryFavOff.length(); q++) {
                    listdata4.add(m_jArryFavOff.getString(q));
                    stringFavOFF[q] = listdata4.get(q);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return row;
        }
        @Override protected void onPostExecute(DetailsOverviewRow row) {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
            if (row == null) {
                new adquirirDatosPantallaError().execute("error");
                return;
            }
            //Comprobar Fecha
            comprobarFecha(0,cantidadCapitulos,startDate,endDate,fechaActual);
            //Primero di idCapitulo los valores que tengo
            arrayTitulo = new String[cantidadCapitulos];
            identificadorCapitulo=id_capitulo;
            nombreCapitulo = new String[cantidadCapitulos];
            //Dependiendo si hay una permiso fuera, así se limpiará un campo o no
            for (int i = 0; i < cantidadCapitulos; i++) {
                //Comprobar sin es DVR y si es así, comprobar si es posible hacer un DVR
                if ((!mSelectedMovie.getPermisoDVR())&&(arrayDVR[i])) {
                    permiso[i]=false;
                }
                if(permiso[i]){
                    // numeroCantidadPermisoTrue is never reset in this task, so it only counts
                    // correctly on the first run after onCreate.
                    numeroCantidadPermisoTrue=numeroCantidadPermisoTrue+1;
                    // A name such as "Serie (Capítulo 3)" shows only "Capítulo 3", the text
                    // between the first "(" and the next ")".
                    if(nombreCapituloCompleto[i].contains(")")&&(nombreCapituloCompleto[i].contains("("))){
                        String titulo1 = nombreCapituloCompleto[i].split("[(]")[1];
                        String titulo2 = titulo1.split("[)]")[0];
                        nombreCapitulo[i] = titulo2;
                        arrayTitulo[i] = nombreCapitulo[i];
                    }else{
                        nombreCapitulo[i]=nombreCapituloCompleto[i];
                        arrayTitulo[i] = nombreCapitulo[i];
                    }
                }
            }
            listaCantidadCapitulos=numeroCantidadPermisoTrue;
            String[] imagenCapituloUrl2 = new String[numeroCantidadPermisoTrue];
            String[] nombreCapituloCompleto2 = new String[numeroCantidadPermisoTrue];
            String[] nombreCapitulo2 = new String[numeroCantidadPermisoTrue];
            Integer[] duracionArray2 = new Integer[numeroCantidadPermisoTrue];
            id_capituloPermitidos = new String[numeroCantidadPermisoTrue];
            boolean[] arrayDVR2 = new boolean[numeroCantidadPermisoTrue];
            int capituloTemporal = 0;
            // Compacts the allowed chapters into the *2 arrays while keeping their order. Index k
            // of these arrays matches id_capituloPermitidos[k].
            for (int i = 0; i < cantidadCapitulos; i++) {
                if (permiso[i]==true) {
                    imagenCapituloUrl2[capituloTemporal] = imagenCapituloUrl[i];
                    nombreCapituloCompleto2[capituloTemporal] = nombreCapituloCompleto[i];
                    duracionArray2[capituloTemporal] = duracionArray[i];
                    id_capituloPermitidos[capituloTemporal] = id_capitulo[i];
                    arrayDVR2[capituloTemporal]=arrayDVR[i];
                    nombreCapitulo2[capituloTemporal] = nombreCapitulo[i];
                    capituloTemporal = capituloTemporal + 1;
                }
            }
            // From here on cantidadCapitulos counts only allowed chapters.
            cantidadCapitulos = listaCantidadCapitulos;

            /*
             *******************************************************************************
             *                          SI ES FAVORITO...
             *******************************************************************************
             */
            //Mostrar texto según Haya sido seleccionado o no como favorito el Programa
            favorito=mSelectedMovie.getFavorito();
            //Mostrar los dos tipos de botón: on  - off
            botonF=new String[2];
            if (favorito == 0) {
                botonF = stringFavOFF;
            } else {
                botonF = stringFavON;
            }
            //Boton Greenbutton: para Reproducir vídeos
            SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
            // With one chapter or none, the "more chapters" slot holds the favourite action
            // instead. Its id is FAVORITOS, so clicks still reach the favourite handler.
            if(cantidadCapitulos>1){
                adapter.set(ACTION_PLAY_VIDEO, new Action(ACTION_PLAY_VIDEO, stringAzkena[0], stringAzkena[1],
                        getActivity().getDrawable(R.drawable.ic_play_arrow_white_24dp)));
                //Dependiendo si hay un capítulo o más, se pondrá esta o no
                adapter.set(KAPITULO_GEHIAGO, new Action(KAPITULO_GEHIAGO, stringGehiago[0], stringGehiago[1],
                        getActivity().getDrawable(R.drawable.ic_add_white_24dp)));
                adapter.set(FAVORITOS, new Action(FAVORITOS, botonF[0], botonF[1],
                        getActivity().getDrawable(iconoFavorito[favorito])));
            }
            else{
                adapter.set(ACTION_PLAY_VIDEO, new Action(ACTION_PLAY_VIDEO, stringAzkena[0], stringAzkena[1],
                        getActivity().getDrawable(R.drawable.ic_play_arrow_white_24dp)));
                adapter.set(KAPITULO_GEHIAGO, new Action(FAVORITOS, botonF[0], botonF[1],
                        getActivity().getDrawable(iconoFavorito[favorito])));
            }
            // clasificacion picks the label shown as studio. Negative values are fixed lists, and
            // 0 to 6 are entries of MainFragment.arrayIdioma.
            switch (mSelectedMovie.getClasificacion()){
                case -3:
                    mSelectedMovie.setStudio(nombreFavorito);
                    break;
                case -2:
                    mSelectedMovie.setStudio("Top euskara");
                    break;
                case -1:
                    mSelectedMovie.setStudio("Top castellano");
                    break;
                case 0:
                    mSelectedMovie.setStudio(arrayIdioma[0]);
                    break;
                case 1:
                    mSelectedMovie.setStudio(arrayIdioma[1]);
                    break;
                case 2:
                    mSelectedMovie.setStudio(arrayIdioma[2]);
                    break;
                case 3:
                    mSelectedMovie.setStudio(arrayIdioma[3]);
                    break;
                case 4:
                    mSelectedMovie.setStudio(arrayIdioma[4]);
                    break;
                case 5:
                    mSelectedMovie.setStudio(arrayIdioma[5]);
                    break;
                case 6:
                    mSelectedMovie.setStudio(arrayIdioma[6]);
                    break;
            }
            row.setActionsAdapter(adapter);
            /*
             *******************************************************************************
             *              Limitar la cantidad de capítulos a 200
             *******************************************************************************
             */
            if(cantidadCapitulos>200){
                cantidadCapitulos=200;
            }

            for (int i = 0; i < cantidadCapitulos; i++) {
                //new objeto Movie para capis
                Movie movie = new Movie();
                movie.setId(i);
                movie.setCapituloId(Integer.parseInt(id_capituloPermitidos[i]));
                movie.setCapituloName(nombreCapitulo2[i]);
                movie.setNombreCompleto(nombreCapituloCompleto2[i]);
                movie.setNumeroCapitulo(i);
                movie.setTotalCapitulos(cantidadCapitulos);
                movie.setCardImageUrl(imagenCapituloUrl2[i]);
                movie.setSerieCardImageUrl(mSelectedMovie.getSerieCardImageUrl());
                movie.setDuracionCapitulo(duracionArray2[i]);
                movie.setDvr(arrayDVR2[i]);

                //Nombre del Programa que está el capítulo
                movie.setNombrePrograma(mSelectedMovie.getTitle());
                movie.setTitle(nombreCapitulo2[i]);
                // endDate here is indexed by position in the full list, not the filtered one. Once
                // chapters are filtered out, it can belong to a different chapter.
                movie.setEND_DATE(endDate[i]);

                movie.setSerieId(mSelectedMovie.getSerieId());
                // The studio line is left empty when the chapter title is the same as the
                // programme name.
                if((mSelectedMovie.getNombrePrograma()).equals(nombreCapitulo2[i])){
                    movie.setStudio("");
                }else{
                    movie.setStudio(mSelectedMovie.getNombrePrograma());
                }
                mItemsMovie.add(i,movie);
            }
            /*Se establece un event listener por defecto de los botones de mFwdorPresenter(DetailsRowV10) que se
            puede cambiar o definir con mFwdorPresenter.setOnActionClickedListener en cualquier funcion de su uso. */
            mFwdorPresenter.setOnActionClickedListener(new OnActionClickedListener() {
                @Override
                public void onActionClicked(Action action) {
                    //BOTON: Reproducir video
                    if (action.getId() == ACTION_PLAY_VIDEO) {
                        actionId = ACTION_PLAY_VIDEO;
                        // Play always opens the first or last allowed chapter depending on the
                        // order. cantidadCapitulos counts only allowed chapters here.
                        indexCapitulo = (ordenContentPlaylist == 1) ? cantidadCapitulos - 1 : 0;
                        new AsyncTaskFunction().execute("", "");
                    }
                    //BOTON: Más capítulos
                    if (action.getId() == KAPITULO_GEHIAGO) {
                        if((valorGeo.equals("2"))&& (MainFragment.permisoGeo)){
                            new adquirirDatosPantallaError().execute("geo");
                        }else{
                            Intent intent;
                            //Fragment estado
                            estadoVideoDetailsFragment=false;
                            intent = new Intent(getActivity(), VerticalGridActivity.class);
                            // The grid opens only when more than one allowed chapter exists.
                            if (cantidadCapitulos > 1) {
                                mMarcadores.setSource("KG");
                                intent.putExtra("MovieLista", mItemsMovie);
                                intent.putExtra("MovieSerie",mSelectedMovie);
                                intent.putExtra("Marcadores", mMarcadores);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                        }
                    }
                    //BOTON: Favorito
                    if (action.getId() == FAVORITOS) {

                        cantidadFavorito=MainFragment.cantidadCadenaFav;
                        Integer cantidadFavsPermitidos = MainFragment.maximoFavoritos;
                        // The limit is checked here as well as in añadirFavorito, so the local
                        // favorito flag and the icon stay unchanged when the list is full.
                        if (favorito == 0) {
                            //Si añadir el favorito no supera el límite, se añade
                            if (cantidadFavorito + 1 <= cantidadFavsPermitidos) {
                                mSelectedMovie.setFavorito(1);
                                favorito = 1;
                                añadirFavorito();
                            }else {
                                //Muestra un Toast indicando que no se pueden añadir más favoritos
                                favorito = 0;
                                Toast.makeText(getActivity(),"No se pueden añadir mas favoritos",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mSelectedMovie.setFavorito(0);
                            favorito = 0;
                            eliminarFavorito();
                        }
                        //Mostrar texto según Haya sido seleccionado o no como favorito el Programa
                        if (favorito == 0) {
                            botonF = stringFavOFF;
                        } else {
                            botonF = stringFavON;
                        }
                        // The actions are rebuilt with the same layout as the first build so the
                        // favourite text and icon follow the new state.
                        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
                        if(cantidadCapitulos>1){
                            adapter.set(ACTION_PLAY_VIDEO, new Action(ACTION_PLAY_VIDEO, stringAzkena[0], stringAzkena[1],
                                    getActivity().getDrawable(R.drawable.ic_play_arrow_white_24dp)));
                            //Dependiendo si hay un capítulo o más, se pondrá esta o no
                            adapter.set(KAPITULO_GEHIAGO, new Action(KAPITULO_GEHIAGO, stringGehiago[0], stringGehiago[1],
                                        getActivity().getDrawable(R.drawable.ic_add_white_24dp)));
                            adapter.set(FAVORITOS, new Action(FAVORITOS, botonF[0], botonF[1],
                                        getActivity().getDrawable(iconoFavorito[favorito])));
                        }
                        else{
                            adapter.set(ACTION_PLAY_VIDEO, new Action(ACTION_PLAY_VIDEO, stringAzkena[0], stringAzkena[1],
                                    getActivity().getDrawable(R.drawable.ic_play_arrow_white_24dp)));
                            adapter.set(KAPITULO_GEHIAGO, new Action(FAVORITOS, botonF[0], botonF[1],
                                    getActivity().getDrawable(iconoFavorito[favorito])));
                        }
                        row.setActionsAdapter(adapter);
                    }
                }
            });
            ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
            Log.e(TAG,"mFwdorPresenter.getInitialState: " + mFwdorPresenter.getInitialState());
            presenterSelector.addClassPresenter(DetailsOverviewRow.class, mFwdorPresenter);
            presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
            final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(presenterSelector);
            //Añadir elemento a la izquierda
            rowsAdapter.add(row);
            setAdapter(rowsAdapter);
        }
    }
    /*
     *******************************TITULAR FUNCIONALIDAD CUANDO SE CLICKA SOBRE UN ITEM***********************************************
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        public ItemViewClickedListener() {
        }

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }
}
