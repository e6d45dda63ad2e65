// Stand-in for Leanback's SearchFragment: a search box (edits and submits go to the result provider),
// a microphone button (the speech callback) and the rows of the provider's results adapter.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class SearchFragment extends Fragment {

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private final RowsList mRows = new RowsList();
    private SearchResultProvider mProvider;
    private SpeechRecognitionCallback mSpeechCallback;
    private EditText mSearchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        ImageButton mic = new ImageButton(getActivity());
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        mic.setOnClickListener(v -> {
            if (mSpeechCallback != null) {
                mSpeechCallback.recognizeSpeech();
            }
        });
        bar.addView(mic);
        mSearchBox = new EditText(getActivity());
        mSearchBox.setSingleLine(true);
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mProvider != null) {
                    mProvider.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called for the IME's search action and for Enter.
        mSearchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (mProvider != null) {
                mProvider.onQueryTextSubmit(v.getText().toString());
            }
            return true;
        });
        bar.addView(mSearchBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(bar);
        box.addView(mRows.createView(getActivity()));
        root.addView(box);
        return root;
    }

    public void setSearchResultProvider(SearchResultProvider provider) {
        mProvider = provider;
        mRows.setAdapter(provider.getResultsAdapter());
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mRows.clickedListener = listener;
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        mSpeechCallback = callback;
    }

    public Intent getRecognizerIntent() {
        // Only the language model is set here; Leanback's intent also asks for partial results and
        // passes the search bar's hint as the prompt.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        return intent;
    }

    /** Puts the first recognised text in the search box, and submits it if asked. */
    public void setSearchQuery(Intent data, boolean submit) {
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results == null || results.isEmpty()) {
            return;
        }
        String query = results.get(0);
        if (mSearchBox != null) {
            mSearchBox.setText(query);
        }
        if (submit && mProvider != null) {
            mProvider.onQueryTextSubmit(query);
        }
    }
}
