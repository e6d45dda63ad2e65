package eus.eitb.etbtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import eus.eitb.etbtv.ui.DetailsActivity;
import eus.eitb.etbtv.ui.MainActivity;
import stubserver.ContentServer;

/**
 * Base of the jobs' tests: the stand-in content server, the device's media metadata for the intro
 * videos, and the host's part of running the app (following the activities it starts, waiting for
 * its background tasks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CountedAsyncTask.class)
public abstract class AppTest {

    /**
     * AsyncTask as Robolectric runs it, counting each task from its hand-over to an executor until its
     * background work has ended and its result is posted (a pool's own counts miss a task being handed
     * to an idle thread).
     */
    @Implements(AsyncTask.class)
    public static class CountedAsyncTask<P, Q, R> extends ShadowPausedAsyncTask<P, Q, R> {
        /**
         * Raised when a task is handed to the executor and lowered after its run, so settle also
         * sees tasks queued but not started.
         */
        static final AtomicInteger PENDING = new AtomicInteger();

        @Implementation
        @Override
        protected AsyncTask<P, Q, R> executeOnExecutor(Executor exec, P... params) {
            // The count rises before exec.execute, so no gap shows zero between hand-over and
            // start.
            return super.executeOnExecutor(r -> {
                PENDING.incrementAndGet();
                exec.execute(() -> {
                    try {
                        r.run();
                    } finally {
                        PENDING.decrementAndGet();
                    }
                });
            }, params);
        }
    }

    public static final String CUBE = "http://images.broadcaster.example/multimedia/androidtv/CUBE.mp4";
    public static final String CHANNEL = "http://images.broadcaster.example/multimedia/androidtv/CHANNEL.mp4";
    public static final String SAMPLE = "http://vod.broadcaster.example/vod/geozone0/2018/01/08/0010901059/0010901059_768x432_1228800.mp4";

    /**
     * Before each test: the server starts at most once but is put back online, because a test may
     * leave it offline.
     */
    @Before
    public void startServer() {
        ContentServer.startOnce();
        ContentServer.setOffline(false);
        // Durations in ms: CUBE 3 s, CHANNEL 2 s, SAMPLE 60 s.
        setDuration(CUBE, 3000);
        setDuration(CHANNEL, 2000);
        setDuration(SAMPLE, 60000);
    }

    /** The device's media metadata: the duration of a video, in ms. */
    public static void setDuration(String url, int ms) {
        // Keyed by url with no headers; the app must open the same source for the duration to be
        // found.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Runs the main looper and waits for the app's background tasks until both are idle. */
    public static void settle() {
        // Gives up after 30 s without failing, even if work is still pending.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Needs three idle checks in a row, 20 ms apart. Any busy check resets the count, since
        // finished work may post more.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (CountedAsyncTask.PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            sleep(20);
        }
    }

    /** Lets the device's clock run for ms, settling as it goes. */
    public static void advance(long ms) {
        // Steps of at most 100 ms with a settle after each; 250 ms runs as 100, 100 and 50.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            settle();
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The home screen, loaded, with the language already chosen ("Euskara" or "Castellano"). */
    public static MainActivity home(String idioma) {
        // Stored before launch, so the app starts with the language already chosen.
        new configuracion(RuntimeEnvironment.getApplication()).setUserIdioma(idioma);
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Holds the app's background tasks, as a server that has not answered yet, until the latch is counted down. */
    public static CountDownLatch hold() {
        CountDownLatch answer = new CountDownLatch(1);
        // On the serial executor, so app tasks queued after it wait until the latch opens. Until
        // it opens they stay pending, and each settle waits out its 30 s.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return answer;
    }

    /** Whether the app asked to start an activity. */
    public static boolean peekStarted() {
        // Only peeks, so the intent stays queued for nextStarted or follow.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Starts the next activity the app asked for, as the device would, and waits for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() {
        // Takes the intent off the queue; the activity class comes from its component name.
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            return (T) launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, which must be of class cls. */
    public static Intent assertStarted(Class<? extends Activity> cls) {
        Intent intent = nextStarted();
        // A missing intent compares as null, so the failure names the expected class.
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The details screen of a series, opened from its first card on the Basque home screen. */
    public static Activity details(String series) {
        // Clicks the first view showing the series name.
        click(home("Euskara"), series);
        return launch(DetailsActivity.class, assertStarted(DetailsActivity.class));
    }

    /** The app's stored settings. */
    public static configuracion conf() {
        return new configuracion(RuntimeEnvironment.getApplication());
    }

    /** The shown views that show a text, in the order of the screen. */
    public static List<TextView> textViews(Activity activity) {
        List<TextView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView v : textViews(activity)) {
            out.add(v.getText().toString());
        }
        return out;
    }

    /** The shown view whose text is text. */
    public static View viewWithText(Activity activity, String text) {
        for (TextView v : textViews(activity)) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\" in " + texts(activity));
    }

    /** The view, or the clickable view that holds it. */
    public static View clickable(View v) {
        // Climbs to the first clickable ancestor; if there is none, returns the topmost view
        // reached.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the shown text, or the clickable view that holds it. */
    public static void click(Activity activity, String text) {
        clickable(viewWithText(activity, text)).performClick();
        settle();
    }

    /** The first view of class cls in the tree under v. */
    public static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, and v itself counts.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so they never shift list positions.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
