package eus.eitb.etbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadata;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eus.eitb.etbtv.model.Marcadores;
import eus.eitb.etbtv.model.Movie;
import eus.eitb.etbtv.ui.ErrorActivity;
import eus.eitb.etbtv.ui.MainActivity;
import eus.eitb.etbtv.ui.MainFragment;
import eus.eitb.etbtv.ui.PlaybackOverlayActivity;
import eus.eitb.etbtv.ui.parrilla.MenuContenidoParrillaActivity;
import eus.eitb.etbtv.ui.parrilla.MenuContenidoParrillaFragment;
import stubserver.ContentServer;

/** Issue 10: the programme guide, from the home screen's guide row to the player and back. */
public class GuideTest extends AppTest {

    /**
     * Guide times are Madrid wall time; expected dates and epochs are computed in this zone.
     */
    private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    private static final String ETB1 = "http://live.broadcaster.example/etb1/index.m3u8";
    private static final String ETB2 = "http://live.broadcaster.example/etb2/index.m3u8";

    /** ETB1: the 8 days; yesterday's past programme as its DVR window until the player ends; today's on-air one as the live restart; a future one; back home. */
    @Test
    public void etb1DayProgrammePlay() {
        Activity days = days("ETB1");
        List<String> t = texts(days);
        assertEquals(18, t.size()); // guidance, 8 days (label + weekday), back action
        // Days come in pairs from index 1, label then weekday: today at 1, yesterday at 3; the
        // back action is at 17.
        assertEquals("Gaur", t.get(1));
        assertEquals("Atzo", t.get(3));
        assertEquals("Nahieran", t.get(17));

        Activity grid = open(days, "Atzo");
        // A past day has no Zuzenean row, only the three eight-hour rows.
        assertEquals("[00:00 - 08:00, 08:00 - 16:00, 16:00 - 24:00]", rows(grid).keySet().toString());
        View card = card(grid, "Goiz berri");
        // Child 3 is the label holding the start time; child 0 is the image.
        assertEquals("06:30", ((TextView) ((ViewGroup) card).getChildAt(3)).getText().toString());
        assertEquals(View.VISIBLE, ((ImageView) ((ViewGroup) card).getChildAt(0)).getVisibility());
        card.performClick();
        settle();
        Intent play = nextStarted();
        LocalDate yesterday = LocalDate.now(MADRID).minusDays(1);
        // The DVR window, in epoch seconds, runs from the programme's start to where the next one
        // starts: yesterday 06:30 to 09:30, Madrid time.
        String url = ETB1 + MainFragment.bandwDirecto + "?start=" + epoch(yesterday, "06:30") + "&end=" + epoch(yesterday, "09:30");
        assertEquals(url, ((Movie) play.getSerializableExtra("Movie")).getVideoUrl());
        assertEquals("dvr nolive", mode(play));
        ActivityController<PlaybackOverlayActivity> player = player(play);
        assertEquals(url, path(player.get()));
        // Three hours in ms, the length of the 06:30 to 09:30 window.
        endOfItem(player.get(), 3 * 3600 * 1000);
        player.pause().stop().destroy(); // CLEAR_TOP ends the player
        Intent back = nextStarted();
        // Exactly one start: the way back to the guide.
        assertNull(nextStarted());
        assertEquals(MenuContenidoParrillaActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        grid = launch(MenuContenidoParrillaActivity.class, back);
        assertTrue(texts(grid).contains("Goiz berri"));
        // Yesterday's day file is last1.
        assertTrue(MenuContenidoParrillaFragment.urlEnteraParrilla.endsWith("_ETB1_last1.json"));
        card(grid, "Emisioaren amaiera").performClick(); // the day's last: its window ends where the next day's file starts
        settle();
        assertEquals(ETB1 + MainFragment.bandwDirecto + "?start=" + epoch(yesterday, "23:59") + "&end=" + epoch(yesterday.plusDays(1), "00:00"),
                ((Movie) nextStarted().getSerializableExtra("Movie")).getVideoUrl());

        grid = open(days, "Gaur");
        Map<String, List<String>> rows = rows(grid);
        // HH:mm on the Madrid clock. String comparison works because times are zero-padded.
        String now = LocalTime.now(MADRID).toString().substring(0, 5);
        String onAir = null;
        String future = null;
        List<String> times = new ArrayList<>();
        for (String row : new String[] {"00:00 - 08:00", "08:00 - 16:00", "16:00 - 24:00"}) {
            times.addAll(rows.get(row));
        }
        // onAir ends as the latest start not after now, future as the first start after it; this
        // relies on times being in row order.
        for (String time : times) {
            if (time.compareTo(now) <= 0) {
                onAir = time;
            } else if (future == null) {
                future = time;
            }
        }
        assertEquals("Zuzenean", rows.keySet().iterator().next());
        assertEquals(List.of(onAir), rows.get("Zuzenean"));
        if (!onAir.equals(times.get(0))) { // a past programme played first
            clickTime(grid, times.get(0));
            assertStarted(PlaybackOverlayActivity.class);
        }
        View live = cardUnder(grid, "Zuzenean");
        live.performClick();
        settle();
        play = nextStarted();
        Movie movie = (Movie) play.getSerializableExtra("Movie");
        assertEquals(ETB1 + MainFragment.bandwDirecto, movie.getVideoUrl());
        assertEquals("dvr live", mode(play));
        // The live restart offset is the time since onAir began; two minutes of slack cover the
        // run time and minute rounding.
        long elapsed = java.time.Duration.between(LocalTime.parse(onAir), LocalTime.now(MADRID)).toMillis();
        assertTrue(Math.abs(elapsed - MenuContenidoParrillaFragment.tiempoTranscurrido) < 120000);
        player = player(play);
        assertEquals(ETB1 + MainFragment.bandwDirecto, path(player.get()));
        back(player);

        if (future != null) { // none from 23:59 on
            clickTime(grid, future);
            assertNull(nextStarted());
            assertEquals("Ez dago bahimenik eduki hay ikusteko", ShadowToast.getTextOfLatestToast());
        }

        click(days, "Nahieran");
        assertStarted(MainActivity.class);
    }

    /** ETB3: a programme plays its on-demand video (Video/{id} and a token). */
    @Test
    public void etb3PlaysOnDemand() {
        Activity grid = open(days("ETB3"), "Atzo");
        card(grid, "Sukaldean").performClick();
        settle();
        Intent play = nextStarted();
        Movie movie = (Movie) play.getSerializableExtra("Movie");
        // The token changes per request, so only the prefix is checked.
        assertTrue(movie.getVideoUrl(), movie.getVideoUrl().startsWith("http://vod.broadcaster.example/vod/100402/index.m3u8?hdnts=exp="));
        // 21 minutes in ms.
        assertEquals(21 * 60000, (int) movie.getDuracionCapitulo());
        assertEquals("vod 0", mode(play));
        ActivityController<PlaybackOverlayActivity> player = player(play);
        assertEquals(movie.getVideoUrl(), path(player.get()));
        back(player);
    }

    /** Rule: every programme of the day file is shown once, in the row of its start time. */
    @Test
    public void programmesSitInTheRowOfTheirStartTime() throws Exception {
        Activity grid = open(days("ETB4"), "Atzo");
        JSONArray epg = JsonParser.readJsonFromUrl(MenuContenidoParrillaFragment.urlEnteraParrilla).getJSONArray("epg");
        Map<String, List<String>> expected = new LinkedHashMap<>();
        for (String row : new String[] {"00:00 - 08:00", "08:00 - 16:00", "16:00 - 24:00"}) {
            expected.put(row, new ArrayList<String>());
        }
        for (int i = 0; i < epg.length(); i++) {
            // Characters 11 to 15 of onairdate hold the HH:mm.
            String time = epg.getJSONObject(i).getString("onairdate").substring(11, 16);
            int hour = Integer.parseInt(time.substring(0, 2));
            // Rows split at hours 8 and 16: 07:59 falls in the first row, 08:00 in the second.
            expected.get(hour < 8 ? "00:00 - 08:00" : hour < 16 ? "08:00 - 16:00" : "16:00 - 24:00").add(time);
        }
        assertEquals(expected, rows(grid));
    }

    /** Rule: the oldest day (7 days back) loads its own day file, last7. */
    @Test
    public void oldestDayLoadsItsOwnDayFile() {
        Activity days = days("ETB2");
        List<String> t = texts(days);
        // Third from last: the oldest day's label, followed by its weekday and the back action.
        String oldest = t.get(t.size() - 3);
        // The label ends in the day of the month.
        assertTrue(oldest, oldest.endsWith(" " + LocalDate.now(MADRID).minusDays(7).getDayOfMonth()));
        Activity grid = open(days, oldest);
        assertTrue(MenuContenidoParrillaFragment.urlEnteraParrilla, MenuContenidoParrillaFragment.urlEnteraParrilla.endsWith("canal2_ETB2_last7.json"));
        assertFalse(rows(grid).containsKey("Zuzenean"));
        assertEquals(3, rows(grid).size());
    }

    /** Rule: the day's last programme plays until the next day's first one, also on a day with a programme at a row's end hour (shown in both rows). */
    @Test
    public void lastProgrammeOfADayWithAProgrammeAtARowsEndHour() {
        Activity grid = open(days("ETB2"), "Atzo");
        card(grid, "Fin de la emisión").performClick();
        settle();
        LocalDate yesterday = LocalDate.now(MADRID).minusDays(1);
        assertEquals(ETB2 + MainFragment.bandwDirecto + "?start=" + epoch(yesterday, "23:59") + "&end=" + epoch(yesterday.plusDays(1), "00:00"),
                ((Movie) nextStarted().getSerializableExtra("Movie")).getVideoUrl());
    }

    /** Rule: with the server unreachable, a day, the day's last programme or an on-demand one shows the connection error screen, whose button goes home. */
    @Test
    public void unreachableServerShowsTheConnectionErrorScreen() {
        Activity days = days("ETB1");
        // Offline only after the day list has loaded, so only opening the day fails.
        ContentServer.setOffline(true);
        open(days, "Atzo");
        connectionError();
        ContentServer.setOffline(false);
        Activity grid = open(days, "Atzo");
        ContentServer.setOffline(true);
        card(grid, "Emisioaren amaiera").performClick();
        settle();
        connectionError();

        ContentServer.setOffline(false);
        grid = open(days("ETB3"), "Atzo");
        ContentServer.setOffline(true);
        card(grid, "Sukaldean").performClick();
        settle();
        connectionError();
    }

    // ----- helpers -----

    private static void connectionError() {
        Activity error = follow();
        assertEquals(ErrorActivity.class, error.getClass());
        assertTrue(texts(error).toString(), texts(error).contains("ARAZO BAT DAGO INTERNETERAKO KONEXIOREKIN"));
        error.findViewById(R.id.botonError).performClick();
        assertStarted(MainActivity.class);
    }

    /** The home screen's guide row card of the channel, clicked: the day list. */
    private static Activity days(String channel) {
        MainActivity home = home("Euskara");
        List<TextView> views = textViews(home);
        // Guide cards are looked for only after the Programazioa header, since a channel name may
        // also show earlier.
        int header = indexOf(views, "Programazioa");
        for (TextView v : views.subList(header, views.size())) {
            if (v.getText().toString().equals(channel)) {
                clickable(v).performClick();
                settle();
                return follow();
            }
        }
        throw new AssertionError("no guide card " + channel);
    }

    private static Activity open(Activity days, String day) {
        click(days, day);
        return follow();
    }

    /** The player the intent starts; its controller, to finish it where the device would. */
    private static ActivityController<PlaybackOverlayActivity> player(Intent play) {
        assertEquals(PlaybackOverlayActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<PlaybackOverlayActivity> player = Robolectric.buildActivity(PlaybackOverlayActivity.class, play).setup();
        settle();
        return player;
    }

    /** Back in the player: it finishes (and is destroyed) without starting a screen, so the guide day below it shows again. */
    private static void back(ActivityController<PlaybackOverlayActivity> player) {
        player.get().onBackPressed();
        settle();
        assertTrue(player.get().isFinishing());
        assertNull(nextStarted());
        player.pause().stop().destroy();
    }

    private static String path(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
    }

    private static String mode(Intent play) {
        Marcadores m = (Marcadores) play.getSerializableExtra("Marcadores");
        return m.getMode() + " " + m.getSubmode();
    }

    private static long epoch(LocalDate day, String time) {
        // Epoch seconds of that Madrid wall time.
        return LocalDateTime.of(day, LocalTime.parse(time)).atZone(MADRID).toEpochSecond();
    }

    /** Lets a player reach the end of an item of the given length, as the device would report it. */
    private static void endOfItem(Activity player, long duration) {
        // The duration reaches the player as session metadata, then playback seeks 50 ms short of
        // the end. Up to five 100 ms steps run until the player asks for a start.
        shadowOf(player.getMediaController()).executeOnMetadataChanged(
                new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, duration).build());
        ((VideoView) player.findViewById(R.id.videoView)).seekTo((int) duration - 50);
        for (int i = 0; i < 5 && !peekStarted(); i++) {
            advance(100);
        }
    }

    /** The rows shown: header → the start times of its cards. */
    private static Map<String, List<String>> rows(Activity grid) {
        Map<String, List<String>> rows = new LinkedHashMap<>();
        List<String> row = null;
        for (String text : texts(grid)) {
            // Zuzenean or an "HH:mm - HH:mm" text opens a row. Later "HH:mm" texts are its cards'
            // start times, and texts before the first header are ignored.
            if (text.equals("Zuzenean") || text.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d")) {
                row = new ArrayList<>();
                rows.put(text, row);
            } else if (row != null && text.matches("\\d\\d:\\d\\d")) {
                row.add(text);
            }
        }
        return rows;
    }

    /** The card whose title is title (the first one shown). */
    private static View card(Activity grid, String title) {
        return clickable(viewWithText(grid, title));
    }

    /** The first card under the header. */
    private static View cardUnder(Activity grid, String header) {
        List<TextView> views = textViews(grid);
        // The first text after the header belongs to the first card under it.
        return clickable(views.get(indexOf(views, header) + 1));
    }

    /** Clicks the card of the time-range rows that shows the start time. */
    private static void clickTime(Activity grid, String time) {
        List<TextView> views = textViews(grid);
        // Searching from the first time-range header skips the Zuzenean row, which repeats the
        // on-air time.
        for (TextView v : views.subList(indexOf(views, "00:00 - 08:00"), views.size())) {
            if (v.getText().toString().equals(time)) {
                clickable(v).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no card at " + time);
    }

    private static int indexOf(List<TextView> views, String text) {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getText().toString().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }
}
