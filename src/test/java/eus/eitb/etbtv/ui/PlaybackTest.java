package eus.eitb.etbtv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import eus.eitb.etbtv.AppTest;
import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import stubserver.ContentServer;

/** Issue 8: on-demand playback, continue watching, next/previous episode, end of an episode, DVR episodes. */
@Config(shadows = PlaybackTest.RoutedSession.class)
public class PlaybackTest extends AppTest {

    private static final String TOKEN = "\\?hdnts=exp=\\d+~acl=/\\*~hmac=[0-9a-f]+";
    private static final String VIDEO2 = "http://mam.broadcaster.example/mam/REST/ServiceMultiweb/Video2/MULTIWEBTV/";

    /** What the session last published; the test hands it to the MediaController as the device's session service does. */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        static MediaMetadata metadata;
        static PlaybackState state;

        @Implementation
        protected void setMetadata(MediaMetadata m) {
            metadata = m;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState s) {
            state = s;
        }
    }

    @Before
    public void newProcess() {
        // The statics the app starts from in a new process (its returns to home kill the process).
        MainFragment.estadoUrlDvr = -1;
        MainFragment.sv1 = false;
        VideoDetailsFragment.sv2 = false;
        VideoDetailsFragment.videoFragment = false;
        VerticalGridFragment.sv3 = false;
        VerticalGridFragment.verticalFragment = false;
    }

    @Test
    public void playsTheEpisodeWithItsControls() {
        PlaybackOverlayActivity poa = play(details("Itsasargia"), "AZKENA");
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100104)) + TOKEN));
        assertEquals(ShadowVideoView.START, video(poa).getCurrentVideoState());
        assertTrue(texts(poa).containsAll(Arrays.asList("4. atala", "Itsasargia", "Pause")));

        session(poa).onPause();
        route(poa);
        assertEquals(ShadowVideoView.PAUSE, video(poa).getCurrentVideoState());
        assertTrue(texts(poa).contains("Play"));
        session(poa).onPlay();
        route(poa);
        assertEquals(ShadowVideoView.START, video(poa).getCurrentVideoState());

        TextView indicador = poa.findViewById(R.id.indicador);
        watch(poa, 60000);
        session(poa).onFastForward();
        session(poa).onFastForward();
        assertEquals("+ 30seg", indicador.getText().toString());
        assertEquals(View.VISIBLE, indicador.getVisibility());
        advance(5000);
        assertEquals(90000, position(poa));
        assertEquals(View.INVISIBLE, indicador.getVisibility());
        session(poa).onRewind();
        assertEquals("- 10seg", indicador.getText().toString());
        advance(5000);
        assertTrue(position(poa) <= 80000);
    }

    @Test
    public void theStopKeyAfterTheAppComesBackPlaysTheEpisodeAgain() {
        click(details("Itsasargia"), "AZKENA");
        ActivityController<PlaybackOverlayActivity> player = Robolectric.buildActivity(PlaybackOverlayActivity.class,
                assertStarted(PlaybackOverlayActivity.class)).setup();
        PlaybackOverlayActivity poa = player.get();
        String path = video(poa).getVideoPath();
        player.pause().stop().restart().start().resume(); // the app goes to the background and comes back
        session(poa).onStop();
        route(poa);
        assertEquals(path, video(poa).getVideoPath());
    }

    @Test
    public void backSavesThePositionAndHomeShowsIt() {
        PlaybackOverlayActivity poa = play(details("Itsasargia"), "AZKENA");
        watch(poa, 600000);
        back(poa, DetailsActivity.class);
        List<String> entry = Arrays.asList(conf().getUserSV().split("@@"));
        assertEquals(Arrays.asList("100104", "600000", "0"), entry.subList(0, 3));
        assertEquals(Arrays.asList("4. atala", "4", "1001"), entry.subList(4, 7));
        assertEquals(1, (int) conf().getUserCantidadSV());

        Activity home = home("Euskara");
        assertTrue(texts(home).contains("Ikusten jarraitu"));
        assertEquals(20, progress(home, "4. atala"));
    }

    @Test
    public void savesOnlyBetweenThreeAndAHalfAndNinetyNineAndAHalfPercent() {
        // 4. atala lasts 48 min; the rule takes whole percents of whole seconds. The end-of-episode
        // step stays off here (no metadata yet), so a position at 100 % can be left with Back.
        Activity details = details("Itsasargia");
        for (int seconds : new int[] {115, 2880}) {
            back(open(details, "AZKENA"), seconds * 1000, DetailsActivity.class);
            assertEquals("", sv());
        }
        back(open(details, "AZKENA"), 116000, DetailsActivity.class);
        assertTrue(sv().startsWith("100104@@116000@@"));
    }

    @Test
    public void continueWatchingFromTheHomeCard() {
        saveSV("100103@@600000@@1@@2099-12-31 23:59:00@@3. atala@@4@@1001");
        Activity home = home("Euskara");
        click(home, "3. atala");
        Activity guided = beforeTheServerAnswers(GuidedStepActivity.class);
        assertTrue(texts(guided).containsAll(Arrays.asList("JARRAITU IKUSTEN ( 10:00 min)", "HASIERATIK IKUSI",
                "EZABATU", "ITZULI")));
        PlaybackOverlayActivity poa = play(guided, "JARRAITU IKUSTEN ( 10:00 min)");
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100103)) + TOKEN));
        assertEquals(600000, position(poa));
        back(poa, 900000, MainActivity.class);
        assertTrue(sv().startsWith("100103@@900000@@"));

        ContentServer.setOffline(true);
        click(home, "3. atala");
        assertFalse(texts(follow()).contains("ITZULI")); // no list of episodes: the prompt offers nothing
    }

    @Test
    public void continueStartOverDeleteAndBackFromDetails() {
        saveSV("100104@@600000@@0@@2099-12-31 23:59:00@@4. atala@@4@@1001");
        Activity details = details("Itsasargia");
        String entry = sv();
        click(details, "AZKENA");
        Activity guided = follow();
        click(guided, "ITZULI");
        assertStarted(DetailsActivity.class);
        assertEquals(entry, sv());

        click(details, "AZKENA");
        guided = follow();
        click(guided, "EZABATU");
        assertStarted(DetailsActivity.class);
        assertEquals("", sv());

        saveSV(entry);
        click(details, "AZKENA");
        guided = follow();
        PlaybackOverlayActivity poa = play(guided, "HASIERATIK IKUSI");
        assertEquals("", sv());
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100104)) + TOKEN));
        assertEquals(0, position(poa));
    }

    @Test
    public void nextAndPreviousEpisode() {
        PlaybackOverlayActivity poa = play(details("Ibaiak"), "AZKENA");
        String first = video(poa).getVideoPath();
        watch(poa, 600000);
        session(poa).onSkipToPrevious();
        settle();
        assertTrue(sv().startsWith("100702@@600000@@"));
        poa = skipTo(poa, 100701);
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100701)) + TOKEN));
        assertNotEquals(first.split("hmac=")[1], video(poa).getVideoPath().split("hmac=")[1]);
        assertTrue(texts(poa).contains("Urola"));

        session(poa).onSkipToPrevious();
        settle();
        assertEquals("Ez dago bideo gehiagorik", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(peekStarted());

        // The newer episode has a saved position: the prompt comes first.
        session(poa).onSkipToNext();
        settle();
        assertEquals(100702, (int) ((Movie) assertStarted(GuidedStepActivity.class)
                .getSerializableExtra("Movie")).getCapituloId());

        // Without the server a skip shows the connection error screen.
        ContentServer.setOffline(true);
        session(poa).onSkipToPrevious();
        settle();
        assertEquals("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN", assertStarted(ErrorActivity.class).getStringExtra("mensaje1"));
    }

    @Test
    public void theEndMarksTheEpisodeWatchedAndGoesOn() {
        Activity details = details("Ibaiak");
        click(details, "ATAL GEHIAGO");
        Activity grid = follow();
        PlaybackOverlayActivity poa = play(grid, "Urola");
        ((VideoView) poa.findViewById(R.id.videoView)).seekTo(57 * 60000 - 50);
        advance(100); // one tick sees the end; on the device the skip it asks for comes before the next
        assertEquals("100701", conf().getUserHV());
        assertEquals(1, (int) conf().getUserCantidadHV());
        session(poa).onSkipToNext(); // the skip the overlay asks the session for at the end
        settle();
        assertEquals("", sv());
        poa = skipTo(poa, 100702);
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100702)) + TOKEN));

        back(poa, VerticalGridActivity.class); // singleTop: the grid already open comes back as it was
        grid.onBackPressed();
        assertStarted(DetailsActivity.class);
        destroy(grid);
        click(details, "ATAL GEHIAGO");
        assertEquals(100, progress(follow(), "Urola"));
    }

    @Test
    public void dvrEpisodesOnAirAndFinished() throws Exception {
        Activity details = details("ETB1 Grabaketak");
        JSONObject onAir = video2(100501);
        PlaybackOverlayActivity poa = play(details, "AZKENA");
        assertEquals(onAir.getString("STR_HLS_URL"), video(poa).getVideoPath());
        assertEquals("live", ((Marcadores) poa.getIntent().getSerializableExtra("Marcadores")).getSubmode());
        // The row shows the time since the broadcast began (less 30 s, so none in its first 30 s),
        // not the position in the stream.
        advance(300);
        long since = Math.max(0, System.currentTimeMillis() / 1000 - onAir.getLong("STR_START") - 30);
        assertEquals(since, find(poa.getWindow().getDecorView(), ProgressBar.class).getProgress() / 1000, 3);
        session(poa).onFastForward();
        assertEquals("Ezin da aurrera egin", ShadowToast.getTextOfLatestToast());
        back(poa, DetailsActivity.class);

        JSONObject done = video2(100502);
        click(details, "ATAL GEHIAGO");
        Activity grid = follow();
        String name = done.getString("NAME_EU");
        String card = name.substring(name.indexOf('(') + 1, name.indexOf(')'));
        poa = play(grid, card);
        String window = done.getString("STR_HLS_URL") + "?start=" + done.getLong("STR_START") + "&end=" + done.getLong("STR_END");
        assertEquals(window, video(poa).getVideoPath());
        // 20 min is over 3.5 % (in whole percent) of the longest slot, 6.5 h, at whatever hour the test runs.
        back(poa, 1200000, VerticalGridActivity.class);
        click(grid, card);
        poa = play(beforeTheServerAnswers(GuidedStepActivity.class), "JARRAITU IKUSTEN ( 20:00 min)");
        assertEquals(window, video(poa).getVideoPath());

        saveSV("100501@@600000@@0@@null@@" + onAir.getString("CHAPTER_EU") + "@@4@@1005");
        click(details, "AZKENA");
        // Still on air: the prompt offers what its actions do for a broadcast on air.
        assertTrue(texts(beforeTheServerAnswers(GuidedStepActivity.class)).contains("JARRAITU IKUSTEN zuzenean"));
    }

    @Test
    public void replayingAWatchedEpisodeThenPlayingTwoOthers() {
        conf().setUserHV("100104");
        conf().setUserCantidadHV(1);
        Activity details = details("Itsasargia");
        back(play(details, "AZKENA"), DetailsActivity.class);
        assertEquals("", conf().getUserHV());
        assertEquals(0, (int) conf().getUserCantidadHV());

        click(details, "ATAL GEHIAGO");
        Activity grid = follow();
        back(play(grid, "3. atala"), VerticalGridActivity.class);
        PlaybackOverlayActivity poa = play(grid, "2. atala");
        assertTrue(video(poa).getVideoPath().matches(Pattern.quote(vod(100102)) + TOKEN));
        assertEquals("", conf().getUserHV());
        assertEquals(0, (int) conf().getUserCantidadHV());
    }

    // ----- the user's path -----

    /** Clicks what starts the player and opens it; it has not played yet. */
    private static PlaybackOverlayActivity open(Activity from, String text) {
        click(from, text);
        return follow();
    }

    /**
     * Opens the screen the app started while the server has not answered yet, as on the device:
     * GuidedStepActivity is created before its tasks set the dvr flag of the chosen episode, and
     * it builds its actions once they have.
     */
    private static <T extends Activity> T beforeTheServerAnswers(Class<T> cls) {
        CountDownLatch answer = hold();
        T activity = Robolectric.buildActivity(cls, assertStarted(cls)).setup().get();
        answer.countDown();
        settle();
        return activity;
    }

    /** Opens the player and plays, as the overlay's play request reaches the session on the device. */
    private static PlaybackOverlayActivity play(Activity from, String text) {
        PlaybackOverlayActivity poa = open(from, text);
        session(poa).onPlay();
        route(poa);
        return poa;
    }

    /** After a skip: the player the app started for the episode, which replaces the current one. */
    private static PlaybackOverlayActivity skipTo(PlaybackOverlayActivity old, int capituloId) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(PlaybackOverlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(capituloId, (int) ((Movie) next.getSerializableExtra("Movie")).getCapituloId());
        destroy(old);
        PlaybackOverlayActivity poa = follow();
        session(poa).onPlay();
        route(poa);
        return poa;
    }

    /** Back in the player at position ms: the app returns to the screen `to`; the device reuses it. */
    private static void back(PlaybackOverlayActivity poa, int ms, Class<? extends Activity> to) {
        watch(poa, ms);
        back(poa, to);
    }

    private static void back(PlaybackOverlayActivity poa, Class<? extends Activity> to) {
        poa.onBackPressed();
        assertStarted(to);
        assertTrue(poa.isFinishing());
        destroy(poa);
    }

    /** The user watches up to ms: the player's position moves there and the overlay's clock runs. */
    private static void watch(Activity poa, int ms) {
        ((VideoView) poa.findViewById(R.id.videoView)).seekTo(ms);
        advance(300);
    }

    private static MediaSession.Callback session(PlaybackOverlayActivity poa) {
        MediaSession.Callback cb = poa.getPlaybackController().getMediaSessionCallback();
        return cb;
    }

    /** Delivers what the session published to the overlay's MediaController callback. */
    private static void route(Activity poa) {
        MediaController controller = poa.getMediaController();
        if (RoutedSession.metadata != null) {
            shadowOf(controller).executeOnMetadataChanged(RoutedSession.metadata);
        }
        if (RoutedSession.state != null) {
            shadowOf(controller).executeOnPlaybackStateChanged(RoutedSession.state);
        }
        RoutedSession.metadata = null;
        RoutedSession.state = null;
        settle();
    }

    /** The device destroys an activity that finished or was cleared. */
    private static void destroy(Activity activity) {
        Instrumentation device = ShadowInstrumentation.getInstrumentation();
        device.callActivityOnPause(activity);
        device.callActivityOnStop(activity);
        device.callActivityOnDestroy(activity);
        RoutedSession.metadata = null;
        RoutedSession.state = null;
        settle();
    }

    // ----- what the user sees and what the app stores -----

    private static ShadowVideoView video(Activity poa) {
        return shadowOf((VideoView) poa.findViewById(R.id.videoView));
    }

    private static int position(Activity poa) {
        return ((VideoView) poa.findViewById(R.id.videoView)).getCurrentPosition();
    }

    private static int progress(Activity activity, String card) {
        return find((View) viewWithText(activity, card).getParent(), ProgressBar.class).getProgress();
    }

    private static String vod(int id) {
        return "http://vod.broadcaster.example/vod/" + id + "/index.m3u8";
    }

    private static JSONObject video2(int id) throws Exception {
        return JsonParser.readJsonFromUrl(VIDEO2 + id + "/").getJSONArray("web_media").getJSONObject(0);
    }

    private static String sv() {
        return conf().getUserSV() == null ? "" : conf().getUserSV();
    }

    private static void saveSV(String entry) {
        conf().setUserSV(entry);
        conf().setUserCantidadSV(1);
    }
}
