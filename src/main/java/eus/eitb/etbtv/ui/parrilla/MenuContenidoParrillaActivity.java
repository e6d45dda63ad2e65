// MenuContenidoParrillaActivity: hosts
// MenuContenidoParrillaFragment (one day of one channel's guide).
package eus.eitb.etbtv.ui.parrilla;

import android.app.Activity;
import android.os.Bundle;

import eus.eitb.etbtv.R;

public class MenuContenidoParrillaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_contenido_parrilla);
        // Only on a fresh start; a recreated activity gets its fragment back from the fragment
        // manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_browse_fragment, new MenuContenidoParrillaFragment()).commit();
        }
    }
}
