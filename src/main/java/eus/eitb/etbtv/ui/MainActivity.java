// MainActivity: the home screen hosting MainFragment.
package eus.eitb.etbtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import eus.eitb.etbtv.R;
import eus.eitb.etbtv.configuracion;
import eus.eitb.etbtv.ui.buscador.SearchActivity;

public class MainActivity extends Activity {

    private static final String TAG_MAIN = "main";

    // Read by MainFragment, VerticalGridFragment, PlaybackController and RadioController.
    public static configuracion conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before MainFragment is added, so the static conf is ready when the fragment
        // reads it.
        conf = new configuracion(this);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the tagged fragment is restored, and
        // findFragmentByTag below still finds it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_browse_fragment, new MainFragment(), TAG_MAIN).commit();
        }
    }

    // The only way into search from the home screen.
    @Override
    public boolean onSearchRequested() {
        MainFragment fragment = (MainFragment) getFragmentManager().findFragmentByTag(TAG_MAIN);
        Intent intent = new Intent(this, SearchActivity.class);
        // The home fragment's mMarcadores go to search as the "Marcadores" extra.
        intent.putExtra("Marcadores", fragment.mMarcadores);
        startActivity(intent);
        // True tells the system the search request was handled here.
        return true;
    }
}
