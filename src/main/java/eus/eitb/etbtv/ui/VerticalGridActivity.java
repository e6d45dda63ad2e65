package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eus.eitb.etbtv.AnalyticsApplication;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.buscador.SearchActivity;

/*
 * Esta clase se usa para crear la pantalla de seleccion de capitulos de una serie. Esta caracterizado por:
 *      Si se viene de la busqueda al pulsar el boton de atras lanza el menu de busqueda
 *      Si no se viene de la busqueda al pulsar el boton de atras lanza la pantalla de detalles de la serie
 * */

public class VerticalGridActivity extends Activity {
    private static final String TAG = "VerticalGridActivity";

    public static final String MOVIE = "Movie";
    public static final String MOVIELISTA = "MovieLista";
    public static final String MOVIESERIE = "MovieSerie";
    public static final String MARCADORES = "Marcadores";

    /**
     * Static, so the value is shared by every instance and replaced by the latest one created.
     */
    static String nombreSerie;
    String nombrePantalla;
    Movie mSerieInfo;
    Marcadores mMarcadores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vertical_grid);

        // Both extras are required: onCreate reads the series name and onBackPressed reads the
        // search flag without null checks.
        mSerieInfo = (Movie) getIntent().getSerializableExtra(MOVIESERIE);
        mMarcadores = (Marcadores) getIntent().getSerializableExtra(MARCADORES);

        nombreSerie = mSerieInfo.getNombrePrograma();
        // The screen name is built as name-id/KapituluGehiago; a series "X" with id 7 gives
        // "X-7/KapituluGehiago".
        nombrePantalla = nombreSerie + "-" + mSerieInfo.getSerieId() + "/KapituluGehiago";
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("AndroidTV_"+"EITB/"+nombrePantalla);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        if (mMarcadores.getVieneDeBusqueda()) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra(MARCADORES, mMarcadores);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, DetailsActivity.class);
            // CLEAR_TOP reuses an existing details screen lower in the task and drops the screens
            // above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MOVIE, mSerieInfo);
            intent.putExtra(MARCADORES, mMarcadores);
            startActivity(intent);
        }
        // After starting the next screen, the default back handling still runs and finishes this
        // activity, so it does not stay on the stack under the screen just launched.
        super.onBackPressed();
    }
}
