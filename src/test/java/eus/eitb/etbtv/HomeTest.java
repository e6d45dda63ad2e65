/*
 * Drives the intro, the first-run language choice, the home rows, the language switch and the
 * connection-error paths through Robolectric activities. Each test launches a screen and acts on
 * it through inherited helpers. It then asserts on the intent that screen started, the texts it
 * shows and the settings saved in conf(). The failure test queues its own tasks on
 * AsyncTask.SERIAL_EXECUTOR around the home load, so the server can be cut after each background
 * step in turn. Before every pass it writes the saved lists back.
 */
package eus.eitb.etbtv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Semaphore;

import eus.eitb.etbtv.ui.ErrorActivity;
import eus.eitb.etbtv.ui.MainActivity;
import eus.eitb.etbtv.ui.PantallaIdiomaActivity;
import stubserver.ContentServer;

/** Issue 6: intro, first-run language, home rows, language change and the connection error. */
public class HomeTest extends AppTest {

    /**
     * A continue-watching entry whose fields are joined by "@@"; the third field, "1", is what the
     * failure test checks is left unchanged.
     */
    private static final String SV_KEPT = "100103@@600000@@1@@2099-01-01 23:59:00@@3. atala@@4@@1001";

    @Test
    public void introPlaysBothVideosThenOpensHome() {
        // The intro must start on the first video and be playing at once; the clock is then moved
        // in two steps so the switch and the hand-off can be seen apart.
        OnboardingActivity intro = launch(OnboardingActivity.class, new Intent());
        VideoView video = (VideoView) intro.findViewById(R.id.videoView);
        assertEquals(CUBE, Shadows.shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        advance(3500);
        assertEquals(CHANNEL, Shadows.shadowOf(video).getVideoPath());
        // At 3500 ms only the second video has started; opening home this early would fail here.
        assertFalse(peekStarted());
        advance(2500);
        // After 6000 ms in all, the intro has handed off to home.
        assertStarted(MainActivity.class);
    }

    /** Left early, the intro opens nothing; opened again, it loads every list once, a one-image series too. */
    @Test
    public void introLeftEarlyOpensNothingAndLoadsItsListsAgainWhenReopened() {
        // A first intro is set up and then torn down before its timers run out; its lists are
        // filled while it is alive.
        ActivityController<OnboardingActivity> left = Robolectric.buildActivity(OnboardingActivity.class).setup();
        settle();
        left.pause().stop().destroy();
        // 6000 ms covers the whole intro timing, so anything the destroyed intro still had
        // scheduled would have fired by now.
        advance(6000);
        assertFalse(peekStarted());
        launch(OnboardingActivity.class, new Intent());
        // The static lists hold 8 ids after a second launch, so the reopened intro did not add to
        // what the first one left behind.
        assertEquals(8, OnboardingFragment.arrayIds.length);
        assertArrayEquals(new String[] {"Mendiko Etxea", "Ibaiak"}, OnboardingFragment.nombreKutunak);
    }

    @Test
    public void firstRunAsksTheLanguageAndSavesIt() {
        // With no saved language, home starts the language picker instead of loading its rows.
        launch(MainActivity.class, new Intent());
        Activity picker = launch(PantallaIdiomaActivity.class, assertStarted(PantallaIdiomaActivity.class));
        assertTrue(texts(picker).containsAll(List.of("Hizkuntza", "Euskara", "Castellano")));
        click(picker, "Castellano");
        // The choice is written to conf() before home is started again.
        assertEquals("Castellano", conf().getUserIdioma());
        assertStarted(MainActivity.class);
    }

    @Test
    public void homeShowsItsRowsInOrderInTheChosenLanguage() {
        // home("Euskara") gives a fully loaded home with that language saved; texts() lists every
        // shown text, row titles and cards alike, in screen order.
        MainActivity home = home("Euskara");
        assertEquals(List.of("Nabarmenduak", "Itsasargia", "Sukaldean", "ETB1 Grabaketak",
                "Gaztelaniaz", "Basoa", "Herri Kirolak", "Eguraldia",
                "Fikzioa", "Itsasargia", "Mendiko Etxea", "Basoa",
                "Bizimodua", "Sukaldean", "Ibaiak", // Herri Kirolak is restricted
                "Informazioa", "ETB1 Grabaketak", // Eguraldia is a Castellano programme; Kirolak is empty
                "Zuzenean", "ETB1", "ETB2", "Herri Irratia", "Radio Costa",
                "Programazioa", "ETB1", "ETB2", "ETB3", "ETB4",
                "Hizkuntza", "Euskara", "Gaztelania"), texts(home));
        // The loading spinner's image is hidden once the rows are in.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.imgParaSpinnerMain).getVisibility());
    }

    @Test
    public void languageRowReloadsHomeInTheOtherLanguage() {
        // "Gaztelania" is the language row's card for the other language; clicking it saves
        // "Castellano".
        click(home("Euskara"), "Gaztelania");
        assertEquals("Castellano", conf().getUserIdioma());
        Intent again = assertStarted(MainActivity.class);
        // The restart carries FLAG_ACTIVITY_CLEAR_TOP so the new home replaces the old one instead
        // of being stacked on it.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        List<String> shown = texts(launch(MainActivity.class, again));
        assertTrue(shown.toString(), shown.containsAll(List.of("Destacados", "En castellano", "Ficción",
                "Estilo de vida", "Información", "Eguraldia", "En directo", "Programación", "Idioma")));
        // No Euskara row title may remain after the reload.
        assertFalse(shown.contains("Nabarmenduak"));
    }

    @Test
    public void unreachableServerShowsTheErrorWhoseButtonLeadsHome() {
        // The server is cut before home loads, so the very first request fails.
        ContentServer.setOffline(true);
        home("Euskara");
        Intent error = assertStarted(ErrorActivity.class);
        // The "destino" extra "main" is where the error screen's button leads; clicking "Irten"
        // below must start MainActivity.
        assertEquals("main", error.getStringExtra("destino"));
        Activity screen = launch(ErrorActivity.class, error);
        assertTrue(texts(screen).contains("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN"));
        click(screen, "Irten");
        assertStarted(MainActivity.class);
    }

    /** The server lost when a live channel is opened. */
    @Test
    public void serverLostWhenALiveChannelOpensShowsTheConnectionError() {
        MainActivity home = home("Euskara");
        // Home has loaded; only the channel's own request meets the dead server.
        ContentServer.setOffline(true);
        click(home, "ETB1");
        assertEquals("main", assertStarted(ErrorActivity.class).getStringExtra("destino"));
    }

    /** The server lost at any later step of the home load: the error screen, and no saved entry lost or changed. */
    @Test
    public void serverLostAtAnyLaterStepShowsTheConnectionErrorAndKeepsTheSavedLists() {
        conf().setUserIdioma("Euskara");
        // Ten passes cut the server after 0 to 9 answered steps of the load.
        for (int step = 0; step < 10; step++) {
            // Each pass starts from the same saved lists and an online server, so a pass cannot
            // inherit what the last one wrote or cut.
            conf().setUserFavorito("1002:2001");
            conf().setUserCantidadFavorito(2);
            conf().setUserSV(SV_KEPT);
            conf().setUserCantidadSV(1);
            ContentServer.setOffline(false);
            Semaphore firstAnswer = new Semaphore(0);
            // This blocking task goes first on the serial executor, so every task the new home
            // queues waits behind it until firstAnswer is released.
            AsyncTask.SERIAL_EXECUTOR.execute(firstAnswer::acquireUninterruptibly);
            Robolectric.buildActivity(MainActivity.class).setup();
            // Queued while the first task still blocks, so the cut is placed in line after the
            // load's tasks already queued.
            dropServerAfter(step);
            firstAnswer.release();
            settle();
            assertEquals("main", assertStarted(ErrorActivity.class).getStringExtra("destino"));
            // Only one screen is opened: the single error screen, with no second error or home
            // after it.
            assertFalse(peekStarted());
            assertEquals("1002:2001", conf().getUserFavorito());
            // The third "@@" field of the continue-watching entry stays "1".
            assertEquals("1", conf().getUserSV().split("@@")[2]);
        }
    }

    /** Drops the server once the home load's first task and then step more have answered. */
    private static void dropServerAfter(int step) {
        // At step 0 the cut is queued at once. Otherwise a task is queued that posts
        // dropServerAfter(step - 1) to the main thread, so each level lands behind the tasks that
        // main-thread callbacks queued in the meantime. For step 2: the first hop runs after the
        // current queue, the second after what was queued next, then the cut.
        AsyncTask.SERIAL_EXECUTOR.execute(step == 0 ? () -> ContentServer.setOffline(true)
                : () -> new Handler(Looper.getMainLooper()).post(() -> dropServerAfter(step - 1)));
    }

    /** Saved favourites and continue-watching entries both come back on every load. */
    @Test
    public void favouritesAndContinueWatchingSurviveAReload() {
        conf().setUserFavorito("1002:1004");
        conf().setUserCantidadFavorito(2);
        conf().setUserSV(SV_KEPT);
        conf().setUserCantidadSV(1);
        // The first load stores the lists; the second, checked below, must show them neither
        // doubled nor lost.
        home("Euskara");
        List<String> shown = texts(home("Euskara"));
        assertEquals(List.of("Nire zerrenda", "Mendiko Etxea", "Sukaldean", "Ikusten jarraitu", "3. atala",
                "Nabarmenduak"), shown.subList(0, 6));
        // The counts stay at 2 and 1 after two loads, so no entry was added twice.
        assertEquals(2, (int) conf().getUserCantidadFavorito());
        assertEquals(1, (int) conf().getUserCantidadSV());
    }

    @Test
    public void expiredContinueWatchingEntryIsDropped() {
        // Entries are joined by "///"; the second one's end time has already passed.
        conf().setUserSV(SV_KEPT + "///100102@@600000@@2@@2020-01-01 23:59:00@@2. atala@@4@@1001");
        conf().setUserCantidadSV(2);
        List<String> shown = texts(home("Euskara"));
        assertEquals(List.of("Ikusten jarraitu", "3. atala", "Nabarmenduak"), shown.subList(0, 3));
        // The expired entry is removed from the saved string, not only hidden.
        assertFalse(conf().getUserSV().contains("100102@@"));
    }
}
