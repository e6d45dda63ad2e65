// SearchActivity: hosts SearchFragment.
package eus.eitb.etbtv.ui.buscador;

import android.app.Activity;
import android.os.Bundle;

import eus.eitb.etbtv.R;

public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No fragment is added in code; the layout brings in the search screen.
        setContentView(R.layout.activity_search);
    }
}
