/*
 * Shows an error screen whose title, messages, button label and return destination all come from
 * intent extras set by the caller. onCreate reads the extras and fills the views. Extra series and
 * bookmark data are read only when the reason is "geo". The button then routes to the main screen,
 * the search screen or the details screen according to destino. Any key press instead returns to
 * the main screen and ends the process.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.buscador.SearchActivity;

public class ErrorActivity extends Activity {
    String razonError="";
    String msgError1,msgError2,titulo,destino,boton;
    Movie mSerieInfo;
    Marcadores mMarcadores;
    String[] mensajeError = {"ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN","FALLO DE LA CONEXION A INTERNET","THERE IS AN ISSUE WITH THE INTERNET CONNECTION"};
    String[] stringBotonesPantalla = {"Irten","Salir","Exit"};
    /**
     * Keys of the intent extras; callers must use these names, and every value except infoserie
     * and marcadores is read back as a String.
     */
    public static final String infoSerie = "infoserie";
    public static final String marcadores = "marcadores";
    public static final String stringRazonError = "razonError";
    public static final String stringTitulo = "titulo";
    public static final String stringDestino = "destino";
    public static final String stringMensaje1 = "mensaje1";
    public static final String stringMensaje2 = "mensaje2";

    public static final String stringBoton = "boton";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        /**
         * Obtencion de datos de la anterior pantalla
         */
        razonError = (String) getIntent().getSerializableExtra(stringRazonError);
        titulo = (String) getIntent().getSerializableExtra(stringTitulo);
        destino = (String) getIntent().getSerializableExtra(stringDestino);
        msgError1 = (String) getIntent().getSerializableExtra(stringMensaje1);

        boton = (String) getIntent().getSerializableExtra(stringBoton);

        /**
         * Datos adicionales cuando el error es de geolocalizacion
         */
        if(razonError.equals("geo")) {
            // Only the "geo" reason reads the second message and the series and bookmark objects;
            // for any other reason these three fields stay null.
            msgError2 = (String) getIntent().getSerializableExtra(stringMensaje2);
            mSerieInfo = (Movie) getIntent().getSerializableExtra(infoSerie);
            mMarcadores = (Marcadores) getIntent().getSerializableExtra(marcadores);
        }


        /**
         * Cambio de idioma de los textos de la pantalla
         */
        TextView tituloView = (TextView) findViewById(R.id.title);
        tituloView.setText(titulo);
        TextView mensasError1 = (TextView) findViewById(R.id.tituloError1);
        mensasError1.setText(msgError1);

        TextView mensasError2 = (TextView) findViewById(R.id.tituloError2);
        mensasError2.setText(msgError2);

        /**
         * Cambio de texto en el boton
         */
        Button btnVideoError = (Button) findViewById(R.id.botonError);
        btnVideoError.setText(boton);

        btnVideoError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules this screen to close, so the code below still runs and
                // starts the chosen activity from here.
                ErrorActivity.this.finish();
                Intent intent;

                /**
                 * Opciones para saber donde volver despues de dar a boton en la pantalla de error
                 */

                    switch (destino) {
                        case "main":
                            intent = new Intent(ErrorActivity.this, MainActivity.class);
                            startActivity(intent);
                            // After starting MainActivity the app's own process is killed, which
                            // discards all static state held by the app.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case "buscador":
                            intent = new Intent(ErrorActivity.this, SearchActivity.class);
                            startActivity(intent);
                            break;
                        case "descripcion":
                            intent = new Intent(ErrorActivity.this, DetailsActivity.class);
                            // Re-sends the series and bookmarks received with the "geo" error,
                            // under the keys the details screen is given here.
                            intent.putExtra("Movie", mSerieInfo);
                            intent.putExtra("Marcadores",mMarcadores);
                            startActivity(intent);
                            break;
                    }




            }
        });
    }

    /**
     * Onkeydown para volver a main si se pulsa cualquier tecla
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, whatever its code, leaves the error screen for MainActivity and kills the
        // process, as the "main" button route does.
        ErrorActivity.this.finish();
        Intent intent = new Intent(ErrorActivity.this, MainActivity.class);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        return super.onKeyDown(keyCode, event);
    }
}
