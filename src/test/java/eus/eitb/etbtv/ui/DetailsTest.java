/*
 * Exercises the series details screen and the screens it leads to: the episode grid, the resume
 * prompt, the playlist screen, the player and the error screen. Setup writes saved
 * continue-watching ("SV"), watched ("HV") and favourite strings into conf(). The tests then click
 * through the screens and check the started intents, the shown texts and how the saved strings
 * change. Several tests hold the content server's answer with a latch to leave or tear down a
 * screen before the answer arrives. They also cut the server to check that nothing opens or the
 * error screen appears. The helpers at the end read a card's icon, progress and label by child
 * position, so they depend on the card layout's child order.
 */
package eus.eitb.etbtv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import eus.eitb.etbtv.AppTest;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.playList.PlayListActivity;
import stubserver.ContentServer;

/** Issue 7: series details, all episodes, favourites, playlist series and geo-blocked content. */
public class DetailsTest extends AppTest {

    /**
     * Every playback URL checked here must continue with a query that starts with this prefix
     * after the .m3u8 path.
     */
    private static final String TOKEN = "?hdnts=exp=";

    @Test
    public void seriesCardOpensItsDetails() {
        // details("Itsasargia") gives a loaded details screen for that series.
        Activity details = details("Itsasargia");
        List<String> shown = texts(details);
        for (String s : new String[] {"Itsasargia", "Top euskara", "Itsasargi bateko familia baten istorioa.",
                "AZKENA", "Azken atala", "ATAL GEHIAGO", "Atal guztiak", "NIRE ZERRENDARA", "Gehitu"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // An unsaved series shows the empty-star icon on the favourite action.
        assertEquals(R.drawable.ic_star_border_white_18dp, icon(details, "NIRE ZERRENDARA"));
        // The poster is child 0 of the view three levels above the title text.
        ImageView poster = (ImageView) ((ViewGroup) viewWithText(details, "Itsasargia").getParent()
                .getParent().getParent()).getChildAt(0);
        assertNotNull(poster.getDrawable());
    }

    @Test
    public void allEpisodesGridPlaysOrOffersToResume() {
        Activity details = details("Itsasargia");
        // One partly watched entry for 100103 and one watched id, 100102, set up the three
        // progress states in the grid.
        conf().setUserSV("100103@@600000@@1@@2099-01-01 23:59:00@@3. atala@@4@@1001");
        conf().setUserCantidadSV(1);
        conf().setUserHV("100102");
        conf().setUserCantidadHV(1);
        click(details, "ATAL GEHIAGO");
        Intent toGrid = assertStarted(VerticalGridActivity.class);
        Activity grid = launch(VerticalGridActivity.class, toGrid);
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.containsAll(List.of("Itsasargia", "4. atala", "3. atala", "2. atala")));
        // The three cards read 0, a partial value and 100 for unwatched, saved and watched.
        assertEquals(0, progress(grid, "4. atala"));
        assertEquals(21, progress(grid, "3. atala"));
        assertEquals(100, progress(grid, "2. atala"));
        assertNull(label(grid, "4. atala"));
        assertEquals("5 egun barru iraungiko da", label(grid, "2. atala"));
        // Child 0 of the unwatched card's parent is visible.
        assertEquals(View.VISIBLE, ((ViewGroup) viewWithText(grid, "4. atala").getParent()).getChildAt(0).getVisibility());

        click(grid, "4. atala");
        // An episode with no saved point plays at once instead of prompting.
        Intent play = assertStarted(PlaybackOverlayActivity.class);
        Movie episode = (Movie) play.getSerializableExtra("Movie");
        assertTrue(episode.getVideoUrl(), episode.getVideoUrl().startsWith(
                "http://vod.broadcaster.example/vod/100104/index.m3u8" + TOKEN));
        assertEquals("3", episode.getPantallaBack());

        // An episode with a saved point opens the resume prompt instead of playing.
        click(grid, "3. atala");
        Intent resume = assertStarted(GuidedStepActivity.class);
        Activity prompt = launch(GuidedStepActivity.class, resume);
        // The resume time shown comes from the saved entry for 100103.
        assertTrue(texts(prompt).toString(), texts(prompt).contains("JARRAITU IKUSTEN ( 10:00 min)"));
        // The prompt's "back" returns to the grid, which the device brings back (singleTop).
        click(prompt, "ITZULI");
        assertStarted(VerticalGridActivity.class);

        grid.onBackPressed();
        Intent back = assertStarted(DetailsActivity.class);
        // Going back from the grid restarts the details of series 1001.
        assertEquals(1001, (int) ((Movie) back.getSerializableExtra("Movie")).getSerieId());
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheHomeRowEntry() {
        conf().setUserFavorito("1007");
        conf().setUserCantidadFavorito(1);
        Activity details = details("Itsasargia");
        click(details, "NIRE ZERRENDARA");
        // The series id is appended after the existing one with ":" and the count goes up by one.
        assertEquals("1007:1001", conf().getUserFavorito());
        assertEquals(2, (int) conf().getUserCantidadFavorito());
        // After adding, both the icon and the label change, and the action reads "Kendu".
        assertEquals(R.drawable.ic_star_rate_white_18dp, icon(details, "NIRE ZERRENDAN"));
        assertTrue(texts(details).contains("Kendu"));

        Activity home = home("Euskara");
        // The row follows the home screen's series order.
        assertEquals(List.of("Nire zerrenda", "Itsasargia", "Ibaiak"), texts(home).subList(0, 3));

        click(home, "Itsasargia");
        details = follow();
        click(details, "NIRE ZERRENDAN");
        // Removing deletes only this series' id and lowers the count back to 1.
        assertEquals("1007", conf().getUserFavorito());
        assertEquals(1, (int) conf().getUserCantidadFavorito());
        assertTrue(texts(details).contains("NIRE ZERRENDARA"));

        // With Itsasargia gone, Ibaiak leads the row and "Nabarmenduak" follows straight after.
        assertEquals(List.of("Nire zerrenda", "Ibaiak", "Nabarmenduak"), texts(home("Euskara")).subList(0, 3));
    }

    @Test
    public void favouritesStopAtEight() {
        // The list starts full: eight ids and a count of 8.
        conf().setUserFavorito("1002:1003:1004:1005:1006:1007:1008:2001");
        conf().setUserCantidadFavorito(8);
        Activity home = home("Euskara");
        List<String> shown = texts(home);
        assertEquals("Nire zerrenda", shown.get(0));
        // Index 0 is the row title and indexes 1 to 8 are the eight saved series, so "Gozoak" is
        // the eighth.
        assertEquals("Gozoak", shown.get(8));
        String saved = conf().getUserFavorito();
        assertEquals(8, saved.split(":").length);

        click(home, "Itsasargia");
        Activity details = follow();
        click(details, "NIRE ZERRENDARA");
        // Adding a ninth leaves the saved string, the count and the label as they were.
        assertEquals(saved, conf().getUserFavorito());
        assertEquals(8, (int) conf().getUserCantidadFavorito());
        assertTrue(texts(details).contains("NIRE ZERRENDARA"));
    }

    @Test
    public void playlistSeriesOpensPlaylistsThenTheLatestEpisodePlays() {
        Activity home = home("Euskara");
        // This series is a playlist series, so its card opens the playlist screen and not the
        // details.
        click(home, "Sukaldean");
        Intent toPlaylists = assertStarted(PlayListActivity.class);
        Activity playlists = launch(PlayListActivity.class, toPlaylists);
        assertTrue(texts(playlists).containsAll(List.of("Sukaldean", "Gozoak", "Arraina")));

        click(playlists, "Gozoak");
        Activity details = follow();
        List<String> shown = texts(details);
        assertTrue(shown.toString(), shown.containsAll(List.of("Gozoak", "Postreak eta gozokiak.", "AZKENA", "ATAL GEHIAGO")));

        click(details, "AZKENA");
        Activity player = follow();
        Movie episode = (Movie) player.getIntent().getSerializableExtra("Movie");
        // AZKENA plays episode 100404.
        assertEquals(100404, (int) episode.getCapituloId());
        String path = shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoPath();
        assertTrue(path, path.startsWith("http://vod.broadcaster.example/vod/100404/index.m3u8" + TOKEN));
        // The playlist's newest episode (100405) is not out yet; its markers and saved point are 100404's.
        assertEquals(100404, (int) ((Marcadores) player.getIntent().getSerializableExtra("Marcadores")).getIdWebMedia());
        // Once 100404 has a saved point, the same button opens the resume prompt instead of
        // playing.
        conf().setUserSV("100404@@300000@@0@@2099-01-01 23:59:00@@Txokolate tarta@@3@@1004");
        conf().setUserCantidadSV(1);
        click(details, "AZKENA");
        assertStarted(GuidedStepActivity.class);
    }

    @Test
    public void reverseOrderedPlaylistPlaysItsLatestEpisodeEachTime() {
        click(home("Euskara"), "Sukaldean");
        click(follow(), "Gozoak");
        Intent toDetails = assertStarted(DetailsActivity.class);
        // The Config's ordenContentPlaylist "inverso": the episodes are listed oldest first.
        ((Marcadores) toDetails.getSerializableExtra("Marcadores")).setOrdenContentPlaylist(1);
        Activity details = launch(DetailsActivity.class, toDetails);
        // A second press must pick the same episode, so the first press must not change which one
        // is latest.
        for (int press = 0; press < 2; press++) { // the second as on coming back from the player
            click(details, "AZKENA");
            Movie episode = (Movie) assertStarted(PlaybackOverlayActivity.class).getSerializableExtra("Movie");
            assertEquals(100404, (int) episode.getCapituloId());
        }
    }

    @Test
    public void deletingFromThePromptTwiceRemovesOnlyThatEpisode() {
        Activity details = details("Itsasargia");
        String third = "100103@@600000@@1@@2099-01-01 23:59:00@@3. atala@@4@@1001";
        // Two saved entries; AZKENA prompts for 100104, the first one.
        conf().setUserSV("100104@@600000@@0@@2099-01-01 23:59:00@@4. atala@@4@@1001///" + third);
        conf().setUserCantidadSV(2);
        click(details, "AZKENA");
        Activity prompt = follow();
        click(prompt, "EZABATU");
        // Both presses open the details, yet only the 100104 entry is removed; the second press
        // must not remove the next entry.
        click(prompt, "EZABATU"); // pressed again before the details come back
        assertEquals(third, conf().getUserSV());
        assertStarted(DetailsActivity.class);
        assertStarted(DetailsActivity.class);

        click(details, "ATAL GEHIAGO");
        click(follow(), "3. atala");
        prompt = follow();
        click(prompt, "EZABATU");
        click(prompt, "EZABATU");
        // Deleting the last entry leaves an empty saved string.
        assertEquals("", conf().getUserSV());
    }

    @Test
    public void leavingBeforeTheServerAnswers() {
        // The details screen stops while it loads: it shows its details when the user comes back.
        click(home("Euskara"), "Itsasargia");
        // The server's answer is held until the latch is counted down, so it arrives while the
        // screen is stopped.
        CountDownLatch answer = hold();
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class,
                assertStarted(DetailsActivity.class)).setup();
        screen.pause().stop();
        answer.countDown();
        settle();
        // The details must still show once the screen comes back, even though the answer came
        // while it was stopped.
        screen.restart().resume();
        settle();
        assertTrue(texts(screen.get()).contains("AZKENA"));

        // The episodes screen is left after a click before the server answers: nothing opens.
        click(screen.get(), "ATAL GEHIAGO");
        Activity grid = follow();
        answer = hold();
        // The card is clicked while the answer is held, then the grid is left and destroyed before
        // it arrives.
        clickable(viewWithText(grid, "4. atala")).performClick();
        grid.onBackPressed();
        Instrumentation device = ShadowInstrumentation.getInstrumentation();
        device.callActivityOnPause(grid);
        device.callActivityOnStop(grid);
        device.callActivityOnDestroy(grid);
        answer.countDown();
        settle();
        // Only the back press opened something; the held card click starts nothing after the grid
        // is gone.
        assertStarted(DetailsActivity.class);
        assertFalse(peekStarted());

        // The resume prompt is left while it loads: it offers its actions when the user comes back.
        conf().setUserSV("100104@@600000@@0@@2099-01-01 23:59:00@@4. atala@@4@@1001");
        conf().setUserCantidadSV(1);
        click(screen.get(), "ATAL GEHIAGO");
        click(follow(), "4. atala");
        answer = hold();
        ActivityController<GuidedStepActivity> prompt = Robolectric.buildActivity(GuidedStepActivity.class,
                assertStarted(GuidedStepActivity.class)).setup();
        // The prompt is stopped and its state saved while its answer is held, as the device does
        // on leaving.
        prompt.pause().stop().saveInstanceState(new Bundle());
        answer.countDown();
        settle();
        prompt.restart().resume();
        settle();
        // Its "ITZULI" action must appear after it restarts.
        assertTrue(texts(prompt.get()).contains("ITZULI"));

        // So is the details screen after play.
        answer = hold();
        clickable(viewWithText(screen.get(), "AZKENA")).performClick();
        // The details screen is destroyed with the play request held; once the answer arrives,
        // nothing is started.
        screen.pause().stop().destroy();
        answer.countDown();
        settle();
        assertFalse(peekStarted());
    }

    @Test
    public void aLostConnectionShowsTheErrorScreenOrOpensNothing() {
        Activity home = home("Euskara");
        click(home, "Itsasargia");
        Activity details = launch(DetailsActivity.class, assertStarted(DetailsActivity.class));
        click(details, "ATAL GEHIAGO");
        Activity grid = follow();
        conf().setUserSV("100104@@600000@@0@@2099-01-01 23:59:00@@4. atala@@4@@1001");
        conf().setUserCantidadSV(1);
        click(details, "AZKENA");
        // The prompt's intent and the grid are made while online; the server is cut only
        // afterwards.
        Intent toPrompt = assertStarted(GuidedStepActivity.class);
        ContentServer.setOffline(true);

        // The prompt and a card of the grid cannot fetch their episode: they offer or open nothing.
        assertFalse(texts(launch(GuidedStepActivity.class, toPrompt)).contains("ITZULI"));
        click(grid, "4. atala");
        // With the server cut, a grid card opens nothing at all.
        assertFalse(peekStarted());

        // Play, and details that cannot load: the error screen says the connection failed.
        click(details, "AZKENA");
        Activity error = launch(ErrorActivity.class, assertStarted(ErrorActivity.class));
        assertTrue(texts(error).toString(), texts(error).containsAll(List.of("ETB TV",
                "ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", "Irten")));
        click(home, "Itsasargia");
        launch(DetailsActivity.class, assertStarted(DetailsActivity.class));
        // Details that cannot load open the error screen with the connection message in its
        // "mensaje1" extra.
        assertEquals("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", assertStarted(ErrorActivity.class).getStringExtra("mensaje1"));
    }

    @Test
    public void geoBlockedEpisodeShowsTheGeoErrorAndReturnsToDetails() {
        Activity details = details("Basoa");
        click(details, "ATAL GEHIAGO");
        // For this series the grid request already leads to an error screen with "razonError" set
        // to "geo".
        assertEquals("geo", nextStarted().getStringExtra("razonError"));

        click(details, "AZKENA");
        Intent toError = nextStarted();
        assertEquals("geo", toError.getStringExtra("razonError"));
        Activity error = launch(ErrorActivity.class, toError);
        assertTrue(texts(error).containsAll(List.of("Basoa", "Eduki hau ez dago eskuragarri zure kokapenean.",
                " Barkatu eragozpenak.", "Itzuli")));
        click(error, "Itzuli");
        // The geo error's "Itzuli" goes back to the details of the same series.
        Activity back = follow();
        assertTrue(back instanceof DetailsActivity);
        assertTrue(texts(back).containsAll(List.of("Basoa", "AZKENA")));
    }

    @Test
    public void episodesOutsideTheirWindowAreNotOffered() {
        String[] now = {"2024", "3", "15", "12", "30", "0"};
        // Five windows: open now, not started yet, already ended, none ("null" for both), and one
        // ending three minutes after now.
        String[] start = {"2024-03-10 00:00:00", "2024-03-16 00:00:00", "2024-03-01 00:00:00", "null", "null"};
        String[] end = {"2024-03-20 23:59:00", "2024-03-30 23:59:00", "2024-03-14 23:59:00", "null", "2024-03-15 12:33:00"};
        // permiso is a static array that comprobarFecha fills by index from 0 up to 5, so it is
        // sized for five entries before the call.
        VideoDetailsFragment.permiso = new boolean[5];
        VideoDetailsFragment.comprobarFecha(0, 5, start, end, now);
        boolean[] offered = VideoDetailsFragment.permiso;
        assertTrue(offered[0]);
        assertFalse("not started yet", offered[1]);
        assertFalse("expired", offered[2]);
        assertTrue("no window", offered[3]);
        // An end only three minutes away counts as closed, since it is within five minutes of now.
        assertFalse("ends within 5 minutes", offered[4]);
    }

    // ----- helpers -----


    /** The resource of the icon shown on the action labelled label. */
    private static int icon(Activity activity, String label) {
        // The icon is child 0 of the label's parent; getCreatedFromResId gives the drawable
        // resource it was made from, or fails the cast if the layout changes.
        ImageView image = (ImageView) ((ViewGroup) viewWithText(activity, label).getParent()).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int progress(Activity grid, String title) {
        // The progress bar is child 2 of the card title's parent.
        return ((ProgressBar) ((ViewGroup) viewWithText(grid, title).getParent()).getChildAt(2)).getProgress();
    }

    private static String label(Activity grid, String title) {
        TextView label = (TextView) ((ViewGroup) viewWithText(grid, title).getParent()).getChildAt(3);
        // The label is child 3; a hidden label reads as null so tests can assert that there is no
        // label.
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }
}
