/*
 * Checks, under Robolectric, what the home screen's live and radio row does. A click on a TV
 * channel card must open PlaybackOverlayActivity with the programme that the channel's EPG day
 * file puts on air, and a click on a station must open RadioOverlayActivity on its stream.
 * Expected values are worked out from the same day file the app reads, against the main fragment's
 * clock; programmeAt overwrites that clock to pin a time of day. Shadowed transport controls only
 * record what the player asks for, so relayTransport passes play and skip-to-next on to the
 * player's media session before the video is checked.
 */
package eus.eitb.etbtv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.widget.ImageView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import eus.eitb.etbtv.AppTest;
import eus.eitb.etbtv.JsonParser;
import eus.eitb.etbtv.R;
import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;

/** Jobs J14 (live TV channel) and J15 (radio station) from the home screen's live + radio row. */
public class LiveRadioTest extends AppTest {

    private static final String ETB1_HLS = "http://live.broadcaster.example/etb1/index.m3u8";
    private static final String ETB1_DAY = "http://epg.broadcaster.example/datuak/json/parrilla/last7days/canal1_ETB1_last0.json";
    private static final String HERRI_STREAM = "http://live.broadcaster.example/herri/index.m3u8";

    @Test
    public void liveChannelPlaysProgrammeOnAirAndGoesOnAtItsEnd() throws Exception {
        MainActivity home = home("Euskara");
        // The fragment's own clock, read once home() has loaded it, so the expected programme and
        // offset use the instant the click uses.
        Calendar now = mainFragment(home).calendarNow;
        click(home, "ETB1");
        PlaybackOverlayActivity player = follow();

        // The programme on air: the last one of today's day file that has started by now.
        JSONArray epg = JsonParser.readJsonFromUrl(ETB1_DAY).getJSONArray("epg");
        // Minutes since midnight: 14:05 gives 14 * 60 + 5 = 845.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int k = 0;
        // Moves on while the next entry has started by now, so k ends on the last started entry,
        // given entries in start order. With starts 390 and 840 and minute 845, k becomes 1; if no
        // later entry has started, k stays 0.
        while (k + 1 < epg.length() && startMinute(epg.getJSONObject(k + 1)) <= minute) {
            k++;
        }
        JSONObject onAir = epg.getJSONObject(k);
        assertEquals(onAir.getString("title_baq"), ((Movie) player.getIntent().getSerializableExtra("Movie")).getTitle());
        assertEquals("live", ((Marcadores) player.getIntent().getSerializableExtra("Marcadores")).getMode());

        VideoView video = player.findViewById(R.id.videoView);
        // The player has asked to play through its transport controls; relaying that must start
        // the channel's HLS stream.
        relayTransport(player);
        assertEquals(ETB1_HLS, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        advance(300);
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) player.getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        int elapsed = overlay.getPlaybackControlsRow().getCurrentTime();
        // The programme's offset at the clicked instant: started 14:00, now 14:05:20 gives 5 *
        // 60000 + 20 * 1000 = 320000 ms. The check allows under one second more, which covers the
        // 300 ms advanced since.
        int expected = (minute - startMinute(onAir)) * 60000 + now.get(Calendar.SECOND) * 1000;
        assertTrue("elapsed " + elapsed + " vs " + expected, elapsed >= expected && elapsed < expected + 1000);

        // The stream reaches the programme's end: the overlay skips to the next one and the channel plays on.
        int length = k + 1 < epg.length() ? (startMinute(epg.getJSONObject(k + 1)) - startMinute(onAir)) * 60000 : onAir.getInt("duration");
        // Seeking forward by the time still left brings the overlay's elapsed time up to the
        // programme's end.
        video.seekTo(length - elapsed);
        advance(300);
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, shadowOf(player.getMediaController().getTransportControls()).getLastPerformedAction());
        // Relaying the skip must keep the same channel stream playing in this same activity, with
        // no other activity started.
        relayTransport(player);
        assertEquals(ETB1_HLS, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertTrue(!player.isFinishing() && !peekStarted());

        player.onBackPressed();
        assertStarted(MainActivity.class);
        assertTrue(player.isFinishing());
    }

    @Test
    public void programmeOnAirIsTheDayFileEntryStartedLastAtTheCurrentTime() {
        MainActivity home = home("Euskara");
        // 6:29 and 6:30 give different titles, so an entry is on air from its own start minute on;
        // 23:59 falls in the day's last entry.
        assertEquals("Basoa", programmeAt(home, "ETB1", 6, 29));
        assertEquals("Goiz berri", programmeAt(home, "ETB1", 6, 30));
        assertEquals("Sukaldean", programmeAt(home, "ETB1", 13, 59));
        assertEquals("Emisioaren amaiera", programmeAt(home, "ETB1", 23, 59));
        // ETB2 broadcasts in Spanish: its Spanish titles are shown.
        assertEquals("Buenos días", programmeAt(home, "ETB2", 10, 29));
    }

    @Test
    public void lastProgrammeOfTheDayFileIsOnAirAfterItStarts() throws Exception {
        // The day file is copied with its last entry removed and num lowered to match, so another
        // entry becomes the last one. The app is then pointed at the copy.
        JSONObject day = JsonParser.readJsonFromUrl(ETB1_DAY);
        day.getJSONArray("epg").remove(day.getInt("num") - 1);
        day.put("num", day.getInt("num") - 1);
        Path file = Files.createTempFile("canal1_ETB1", ".json");
        Files.writeString(file, day.toString());
        MainActivity home = home("Euskara");
        // Set after home(), so it replaces the URL the fragment was built with; slot 0 is the one
        // the ETB1 click reads.
        mainFragment(home).urlProgramacion[0] = file.toUri().toString();
        // At 23:00 the new last entry has started, so it is on air even though no entry follows
        // it.
        assertEquals("Itsasargia", programmeAt(home, "ETB1", 23, 0));
    }

    @Test
    public void radioStationShowsItsImageAndPlays() {
        MainActivity home = home("Euskara");
        click(home, "Herri Irratia");
        RadioOverlayActivity radio = follow();
        VideoView video = radio.findViewById(R.id.videoView);
        assertEquals(HERRI_STREAM, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        ImageView image = radio.findViewById(R.id.radioImage);
        // Waits for the station image, at most 100 * 100 ms = 10 s of scheduler time, stopping as
        // soon as a drawable is set.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            advance(100);
        }
        assertTrue("station image shown", image.getDrawable() != null);

        radio.onBackPressed();
        assertStarted(MainActivity.class);
        assertTrue(radio.isFinishing());
    }

    /** A sandbox of its own, so the app's statics start from their declared values as in a fresh process. */
    @Test
    @Config(instrumentedPackages = "fresh.process")
    public void mediaKeysOnRadioWorkInAFreshProcess() {
        MainActivity home = home("Castellano");
        click(home, "Radio Costa");
        RadioOverlayActivity radio = follow();
        // The radio controller's session callback takes the place of the remote's media keys.
        MediaSession.Callback keys = radio.getRadioController().getMediaSessionCallback();
        keys.onSkipToNext();
        // On a radio, skip to next has nothing to go to, so only a toast is shown.
        assertEquals("Ez dago bideo gehiagorik", ShadowToast.getTextOfLatestToast());
        keys.onFastForward();
        // Fast forward moves the position 10 s on from the start.
        assertEquals(10000, ((VideoView) radio.findViewById(R.id.videoView)).getCurrentPosition());
        keys.onStop(); // the stop key plays the station again
        assertEquals("http://live.broadcaster.example/costa/index.m3u8", shadowOf((VideoView) radio.findViewById(R.id.videoView)).getVideoPath());
    }

    /** The title of the programme the app plays when the channel card is clicked at hh:mm today. */
    private static String programmeAt(MainActivity home, String channel, int hh, int mm) {
        MainFragment fragment = mainFragment(home);
        // A Madrid-zone calendar on today's date with seconds zeroed, so only hh:mm differs
        // between calls.
        Calendar now = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
        now.set(Calendar.HOUR_OF_DAY, hh);
        now.set(Calendar.MINUTE, mm);
        now.set(Calendar.SECOND, 0);
        // All three time fields are set, so they agree on hh:mm whichever one the click path
        // reads.
        fragment.calendarNow = now;
        fragment.hora = hh;
        fragment.minutos = mm;
        click(home, channel);
        Intent intent = assertStarted(PlaybackOverlayActivity.class);
        return ((Movie) intent.getSerializableExtra("Movie")).getTitle();
    }

    /** Hands the last transport action to the player's session, as the device would. */
    private static void relayTransport(PlaybackOverlayActivity player) {
        MediaSession.Callback session = player.getPlaybackController().getMediaSessionCallback();
        // Only play and skip to next are relayed; any other recorded action leaves the session
        // untouched.
        long action = shadowOf(player.getMediaController().getTransportControls()).getLastPerformedAction();
        if (action == PlaybackState.ACTION_PLAY) {
            session.onPlay();
        } else if (action == PlaybackState.ACTION_SKIP_TO_NEXT) {
            session.onSkipToNext();
        }
        settle();
    }

    private static MainFragment mainFragment(Activity home) {
        return (MainFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private static int startMinute(JSONObject entry) throws Exception {
        // Parses hours and minutes from the part of onairdate after the first space: a time part
        // of 06:30:00 gives 6 * 60 + 30 = 390. A value with no space throws.
        String[] t = entry.getString("onairdate").split(" ")[1].split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }
}
