package eus.eitb.etbtv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the device would: the stand-in content server, the manifest's LAUNCHER
 * activity, the intro, then every activity the app opens until the screen settles. Prints the
 * activity on screen and the texts it shows. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the LAUNCHER intent to the manifest's start activity, so the run begins where a
        // device would.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity screen = launch((Class<? extends Activity>) Class.forName(info.activityInfo.name), launcher);
        for (int i = 0; i < 60; i++) {
            advance(1000);
            if (peekStarted()) {
                screen = follow();
                // A newly opened screen restarts the count, so the loop ends only after about a
                // minute of simulated time in which nothing new opens.
                i = 0;
            }
        }
        System.out.println("On screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
