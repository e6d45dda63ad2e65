/*
 * Lets the viewer pick one of the last eight days for a channel's programme schedule, then opens
 * the schedule screen for that day. onCreate reads the selected channel and the Marcadores object
 * from the launching intent and maps the channel title to a channel number and an index into the
 * schedule URL list. It then fills static arrays with day labels and weekday numbers and adds
 * FirstStepFragment. The fragment has no fields of its own: it reads those static values, so the
 * activity's onCreate must run before it builds its actions. A click stores the chosen day and URL
 * in static fields and starts MenuContenidoParrillaActivity.
 */
package eus.eitb.etbtv.ui.parrilla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.AnalyticsApplication;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.MainActivity;
import eus.eitb.etbtv.ui.MainFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ParrillaActivity extends Activity          {

    private static final String TAG = ParrillaActivity.class.getSimpleName();
    public final static String MOVIE = "Movie";
    public static final String MARCADORES = "Marcadores";
    /**
     * Action ids double as "days before today": id 0 is today and id 7 is seven days ago. The
     * click handler writes the id into the schedule file name, so changing these values changes
     * which file is requested.
     */
    private static final int ACTION_DIA0 = 0;
    private static final int ACTION_DIA1 = 1;
    private static final int ACTION_DIA2 = 2;
    private static final int ACTION_DIA3 = 3;
    private static final int ACTION_DIA4 = 4;
    private static final int ACTION_DIA5 = 5;
    private static final int ACTION_DIA6 = 6;
    private static final int ACTION_DIA7 = 7;
    private static final int ACTION_BACK = 8;


    /**
     * These fields are static so the static nested FirstStepFragment can read them without an
     * activity reference. They are overwritten on every onCreate, so the last activity created
     * decides their values.
     */
    static Integer numeroSemana[];
    static String stringAction[];
    static String stringSemana[];
    static String urlParrilla;
    static boolean parrilla;
    static Integer identificadorParrilla;
    static Integer idJson;
    static String nombreCanal;
    static Integer canal;
    static Movie mSelectedMovie;

    Calendar calendarNow;
    Integer diaDelMes[];
    Integer mesDelAño[];
    static Marcadores mMarcadores;

    /**
     * Eight entries: index 0 is seven days ago and index 7 is today.
     */
    Integer diasSemana = 8; // hoy y los siete días anteriores
    String stringSemanaEU[] = {"Igandea", "Astelehena", "Astartea", "Asteazkena", "Osteguna", "Ostirala", "Larunbata"};
    String stringSemenaES[] = {"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
    String stringMesEU[] = {"Urtarrilak","Otsailak","Martxoak","Apirilak","Maiatzak","Ekainak","Uztailak","Abustuak","Irailak","Urriak","Azaroak","Abenduak"};
    String stringMesES[] = {"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto", "Septiempre", "Octubre", "Noviembre", "Diciembre"};

    Date fechaInicioC;
    static String msgBack;
    static String msgPresentacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        stringSemana = new String[diasSemana];
        stringAction = new String[diasSemana];
        mSelectedMovie = (Movie) getIntent().getSerializableExtra(MOVIE);
        mMarcadores = (Marcadores) getIntent().getSerializableExtra(MARCADORES);
        // The lowercased title, for example "etb1", becomes the channel key stored in Marcadores.
        mMarcadores.setChannel(mSelectedMovie.getTitle().toLowerCase());

        // A title outside these four leaves canal and identificadorParrilla as they were: null on
        // a first run, or the previous channel's values.
        switch (mSelectedMovie.getTitle()) {
            case "ETB1":
                canal=1;
                identificadorParrilla=0;
                break;
            case "ETB2":
                canal=2;
                identificadorParrilla=1;
                break;
            case "ETB3":
                canal=7;
                identificadorParrilla=2;
                break;
            case "ETB4":
                canal=8;
                identificadorParrilla=3;
                break;
        }

        calendarNow = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));

        fechaInicioC = new Date();
        // Guardar el día actual
        Calendar calendar = java.util.Calendar.getInstance();
        // Rellenar array con dia del mes desde hace siete días hasta hoy
        diaDelMes = new Integer[diasSemana];
        mesDelAño = new Integer[diasSemana];
        numeroSemana = new Integer[diasSemana];
        // Builds the eight days in order from oldest to newest, stepping one shared Calendar
        // forward a day at a time.
        for (int i = 0; i < diasSemana ; i++) {
            if(i == 0){
                // The first pass moves back diasSemana-1 = 7 days; each later pass adds one day,
                // so the last pass lands on today. If today is Wednesday 10 March, index 0 is
                // Wednesday 3 March.
                calendar.add(java.util.Calendar.DATE, -(diasSemana -1));
            }else{
                calendar.add(java.util.Calendar.DATE, 1);
            }
            diaDelMes[i] = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            mesDelAño[i] = calendar.get(java.util.Calendar.MONTH);
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the fragment subtracts 1 to index
            // the name arrays, which start on Sunday.
            numeroSemana[i] = calendar.get(java.util.Calendar.DAY_OF_WEEK);
            if (MainFragment.idioma.equals("Euskara")){
                stringAction[i] = stringMesEU[calendar.get(java.util.Calendar.MONTH)] + " " + calendar.get(java.util.Calendar.DAY_OF_MONTH);
                // The last two labels are replaced on every pass, so after the loop index 7 reads
                // today and index 6 reads yesterday, whatever date text was written there.
                stringAction[diasSemana-1] = "Gaur"; // Hoy
                stringAction[diasSemana-2] = "Atzo"; // Ayer
            }else{
                stringAction[i] = calendar.get(java.util.Calendar.DAY_OF_MONTH) + " de " + stringMesES[calendar.get(java.util.Calendar.MONTH)];
                stringAction[diasSemana-1] = "Hoy";
                stringAction[diasSemana-2] = "Ayer";
            }
        }

        // The weekday array is swapped for the whole language array, replacing the one allocated
        // above; the button and prompt texts follow the same language choice.
        if (MainFragment.idioma.equals("Euskara")){
            stringSemana = stringSemanaEU;
            msgBack = "Nahieran";
            msgPresentacion = "Zein eguneko programazioa ikusi nahi duzu?";

        }else{
            stringSemana = stringSemenaES;
            msgBack= "A la carta";
            msgPresentacion= "¿La programación de que día deseas ver?";
        }
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Set screen name.
        String nombreScreen = "AndroidTV_EITB/Parrilla/"+mSelectedMovie.getTitle();
        mTracker.setScreenName(nombreScreen);
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // On recreation the fragment manager restores the guided step itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Lanzar el primer fragment
            GuidedStepFragment.add(getFragmentManager(), new FirstStepFragment());
        }
    }

    /**
     * Builds a GuidedAction whose id is later read back in onGuidedActionClicked to pick the day
     * or the back action.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Back opens MainActivity and then ends the whole app process instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onBackPressed();
    }

    public static class FirstStepFragment extends GuidedStepFragment {

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = msgPresentacion;
            String breadcrumb = "";
            String description = "";
            Drawable icon = getActivity().getDrawable(R.drawable.calendar_white);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Lists days newest first: action id 0 takes index 7 (today) and id 7 takes index 0
            // (seven days ago). The description is the weekday name, looked up as numeroSemana -
            // 1.
            addAction(actions, ACTION_DIA0, stringAction[7], stringSemana[numeroSemana[7]-1]);
            addAction(actions, ACTION_DIA1, stringAction[6], stringSemana[numeroSemana[6]-1]);
            addAction(actions, ACTION_DIA2, stringAction[5], stringSemana[numeroSemana[5]-1]);
            addAction(actions, ACTION_DIA3, stringAction[4], stringSemana[numeroSemana[4]-1]);
            addAction(actions, ACTION_DIA4, stringAction[3], stringSemana[numeroSemana[3]-1]);
            addAction(actions, ACTION_DIA5, stringAction[2], stringSemana[numeroSemana[2]-1]);
            addAction(actions, ACTION_DIA6, stringAction[1], stringSemana[numeroSemana[1]-1]);
            addAction(actions, ACTION_DIA7, stringAction[0], stringSemana[numeroSemana[0]-1]);
            addAction(actions, ACTION_BACK, msgBack, "");
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Any id other than 8 is a day choice.
            if ((int) action.getId() != ACTION_BACK) {
                parrilla = true;
                // Converts the long id to an Integer day offset, 0 to 7.
                idJson = Integer.parseInt(String.valueOf(action.getId()));
                nombreCanal =mSelectedMovie.getTitle();
                String[] urlParrillaLista = mMarcadores.getUrlParrillaLista();
                // Appends "last" + offset + ".json" to this channel's base URL. With
                // identificadorParrilla 1 and id 2, the URL is entry 1 of the list followed by
                // "last2.json". Marcadores keeps only the base URL without the file name.
                urlParrilla = urlParrillaLista[identificadorParrilla]+"last"+String.valueOf(action.getId())+".json";
                mMarcadores.setUrlParrilla(urlParrillaLista[identificadorParrilla]);
                Intent playListIntent = new Intent(getActivity(), MenuContenidoParrillaActivity.class);
                playListIntent.putExtra(MARCADORES,mMarcadores);
                // CLEAR_TOP reuses an existing schedule activity in the task and clears the
                // activities above it.
                playListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(playListIntent);
            }else{
                // Volver a mostrar el menu
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                // Same exit path as the activity's onBackPressed: open the main screen, then end
                // the process.
                startActivity(mainIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
