/*
 * Checks the search screen reached from home with the search key. It covers the suggestion and
 * archive rows shown after a pause in typing, rows for a submitted query, playing a result and
 * going back through its grid, a suggestion's episode grid, and the error screen for an empty
 * suggestion or an unreachable server. It also covers a query typed while another search is still
 * running. type and submit drive the first EditText in the window: setting its text reports a
 * query change, and submit also fires the search editor action. Before each test the app's statics
 * are reset, because values left by an earlier test would otherwise change the navigation being
 * checked.
 */
package eus.eitb.etbtv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadata;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import eus.eitb.etbtv.AppTest;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.buscador.SearchActivity;
import stubserver.ContentServer;

/** Issue 11: search from the home screen (suggestions, archive results, playing, a suggestion's episodes, errors). */
public class SearchTest extends AppTest {

    /** The statics a fresh process starts with (the app kills its process on the way back home). */
    @Before
    public void freshProcess() {
        MainFragment.PantallaPrincipal = false;
        MainFragment.estadoUrlDvr = -1;
        MainFragment.sv1 = false;
        VideoDetailsFragment.sv2 = false;
        VideoDetailsFragment.videoFragment = false;
        VideoDetailsFragment.endDate = null;
        VerticalGridFragment.sv3 = false;
        VerticalGridFragment.verticalFragment = false;
    }

    @Test
    public void typingShowsSuggestionsAndArchiveRowsAfterAPause() {
        SearchActivity search = search("Euskara");
        // Timing of the pause: after "it", 600 ms pass, then "itsas" is typed. 600 ms after that
        // nothing is shown yet; 400 ms later, 1000 ms after the last edit, the rows for "itsas"
        // appear. The wait is therefore measured from the last edit, not the first.
        type(search, "it");
        advance(600);
        type(search, "itsas");
        advance(600);
        assertFalse(texts(search).contains("Fitxategi iradokizuna"));
        advance(400);
        List<String> shown = texts(search);
        assertTrue(shown.toString(), shown.containsAll(List.of("Fitxategi iradokizuna", "Itsasargia",
                "Fitxategi bilaketa", "Itsasargia (4. atala)", "Itsasargia (1. atala)")));
        assertFalse(shown.contains("sin resultado"));

        // A query with no match replaces every earlier row with the single no-result row.
        submit(search, "zzz");
        shown = texts(search);
        assertTrue(shown.toString(), shown.contains("sin resultado"));
        assertFalse(shown.contains("Itsasargia"));
        assertFalse(shown.contains("Fitxategi iradokizuna"));
    }

    @Test
    public void submittingShowsRowTitlesInSpanish() {
        SearchActivity search = search("Castellano");
        // With Castellano chosen, the same rows carry Spanish titles and no Basque ones.
        submit(search, "tarta");
        List<String> shown = texts(search);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sugerencias de archivo", "Busqueda en archivo")));
        assertFalse(shown.contains("Fitxategi bilaketa"));
    }

    @Test
    public void archiveResultPlaysAndEndOrBackReturnToItsGridThenSearch() {
        SearchActivity search = search("Euskara");
        submit(search, "itsas");
        click(search, "Itsasargia (4. atala)");
        Intent started = assertStarted(PlaybackOverlayActivity.class);
        Movie movie = (Movie) started.getSerializableExtra("Movie");
        // pantallaBack "buscador" and the vieneDeBusqueda flag are what route the player back to
        // search rather than home.
        assertEquals("buscador", movie.getPantallaBack());
        assertTrue(((Marcadores) started.getSerializableExtra("Marcadores")).getVieneDeBusqueda());
        // Only the started intent is checked above; the player is launched here so that its video
        // path can be read.
        PlaybackOverlayActivity player = launch(PlaybackOverlayActivity.class, started);
        String path = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        // The path must name the episode's id and carry the query part the test expects.
        assertTrue(path, path.contains("100104") && path.contains("?hdnts=exp="));

        // A 60 s video is driven to its end, which must start the episode grid.
        endVideo(player, 60000);
        Intent grid = assertStarted(VerticalGridActivity.class);
        assertFalse(peekStarted()); // once, though the player stays at the end
        // The grid receives a list holding only the one played episode.
        assertEquals(1, ((List<?>) grid.getSerializableExtra("MovieLista")).size());

        // Back from the player must also reach that grid, headed with the episode and a count of
        // one result.
        player.onBackPressed();
        settle();
        VerticalGridActivity episodes = follow();
        List<String> shown = texts(episodes);
        assertTrue(shown.toString(), shown.contains("Itsasargia (4. atala) - 1 emaitza"));
        assertTrue(shown.toString(), shown.contains("Itsasargia (4. atala)"));

        backToSearch(episodes);
    }

    @Test
    public void suggestionOpensGridOfItsVideosAndAnEpisodePlays() {
        SearchActivity search = search("Castellano");
        submit(search, "itsas");
        // A suggestion opens a grid of all its videos (four here) rather than a player.
        click(search, "Itsasargia");
        VerticalGridActivity episodes = follow();
        List<String> shown = texts(episodes);
        assertTrue(shown.toString(), shown.contains("Itsasargia - 4 resultados"));
        assertTrue(shown.toString(), shown.contains("Itsasargia (2. atala)"));

        click(episodes, "Itsasargia (2. atala)");
        Intent started = assertStarted(PlaybackOverlayActivity.class);
        PlaybackOverlayActivity player = launch(PlaybackOverlayActivity.class, started);
        String path = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        assertTrue(path, path.contains("100102") && path.contains("?hdnts=exp="));

        backToSearch(episodes);
    }

    @Test
    public void emptySuggestionOrUnreachableServerShowErrorWhoseButtonReturnsToSearch() {
        SearchActivity search = search("Euskara");
        // "grabak" yields the suggestion "ETB1 Grabaketak", which has no content, so clicking it
        // opens the unavailable-content error.
        submit(search, "grabak");
        click(search, "ETB1 Grabaketak");
        errorBackToSearch("EDUKI HAU EZ DAGO ESKURAGARRI");

        // With the server offline, the submit itself must fail over to the connection error.
        ContentServer.setOffline(true);
        submit(search, "itsas");
        errorBackToSearch("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN");
        ContentServer.setOffline(false);
        // Back online, the same query works again, which shows the offline state did not stick in
        // the app.
        submit(search, "itsas");
        assertTrue(texts(search).toString(), texts(search).contains("Itsasargia (4. atala)"));
        // Offline once more, so that opening a suggestion is what fails, not the search.
        ContentServer.setOffline(true);
        click(search, "Itsasargia"); // a suggestion
        errorBackToSearch("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN");
    }

    /** Text typed while a search runs waits for its end, and that search keeps its own text. */
    @Test
    public void textTypedWhileASearchRunsIsSearchedAfterIt() {
        SearchActivity search = search("Castellano");
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add); // the search's stages run when the test says
        submit(search, "tarta");
        // Runs only the first queued stage of the "tarta" search, leaving that search half done.
        tasks.remove(0).run();
        // "itsas" is typed and a full 1000 ms pause passes while the earlier search is still
        // pending.
        type(search, "itsas");
        advance(1000);
        // Drains the queue in order, settling after each task, so stages the tasks queue
        // themselves also run.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            settle();
        }
        // The finished search shows the rows for "tarta" and nothing for "itsas", so the text
        // typed meanwhile did not replace its query.
        assertTrue(texts(search).toString(), texts(search).contains("Busqueda en archivo"));
        assertFalse(texts(search).contains("Itsasargia"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the normal executor back, the waiting "itsas" search now runs and shows its rows.
        advance(1000);
        assertTrue(texts(search).toString(), texts(search).containsAll(List.of("Itsasargia", "Itsasargia (4. atala)")));
    }

    @Test
    public void emptyQueryOrNilStartsNoSearch() {
        SearchActivity search = search("Euskara");
        // "nil" is typed and submitted as well as "", and 1500 ms pass, well over the pause that
        // starts a search.
        type(search, "itsas");
        type(search, "nil");
        advance(1500);
        submit(search, "");
        submit(search, "nil");
        advance(1500);
        assertFalse(peekStarted());
        // The only text on screen is the box's own "nil", so no row was ever added.
        assertEquals(List.of("nil"), texts(search));
    }

    /** The loaded home screen, then the search key. */
    private static SearchActivity search(String idioma) {
        MainActivity main = home(idioma);
        // The loaded home screen must accept the search key, which starts SearchActivity.
        assertTrue(main.onSearchRequested());
        return follow();
    }

    /**
     * Depth-first search in child order for the first EditText; null when none exists, which makes
     * type and submit throw.
     */
    private static EditText box(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = box(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity search, String text) {
        box(search.getWindow().getDecorView()).setText(text);
        // The text change reaches the provider at once, but any delayed search only runs when the
        // test advances time.
        settle();
    }

    private static void submit(Activity search, String text) {
        EditText box = box(search.getWindow().getDecorView());
        box.setText(text);
        // Fires the search action on the box, which submits the text now in it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The player reaches the end of a video of the given length (the device's metadata and position). */
    private static void endVideo(PlaybackOverlayActivity player, long ms) {
        // The controller callbacks learn the video's length first, so the player can tell when the
        // end is reached.
        shadowOf(player.getMediaController()).executeOnMetadataChanged(
                new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, ms).build());
        ((VideoView) player.findViewById(R.id.videoView)).seekTo((int) ms - 50);
        advance(200);
    }

    /** Back on the episode grid returns to the search screen, which SearchActivity (singleTask) brings back. */
    private static void backToSearch(VerticalGridActivity episodes) {
        episodes.onBackPressed();
        settle();
        Intent back = assertStarted(SearchActivity.class);
        // The intent that brings search back must carry the came-from-search flag.
        assertTrue(((Marcadores) back.getSerializableExtra("Marcadores")).getVieneDeBusqueda());
        assertTrue(episodes.isFinishing());
    }

    /** ErrorActivity "buscador" shows the message; its button returns to the search screen. */
    private static void errorBackToSearch(String message) {
        // The error screen must be the next activity started.
        Activity error = follow();
        assertEquals(ErrorActivity.class, error.getClass());
        assertTrue(texts(error).toString(), texts(error).contains(message));
        error.findViewById(R.id.botonError).performClick();
        settle();
        assertStarted(SearchActivity.class);
        assertTrue(error.isFinishing());
    }
}
