/*
 * Hosts the language screen layout and creates a configuracion for this activity, keeping it in
 * the static conf field that PantallaIdiomaFragment reads when a language is clicked.
 */
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.os.Bundle;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;

public class PantallaIdiomaActivity extends Activity{

    private static final String TAG = "PantallaIdiomaActivity";

    static configuracion conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pantalla_idioma);
        config();

    }

    public void config(){
        conf = new configuracion(this);
    }

}
