/*
 * Launches the app's launcher activity through the package manager's launch intent, clicks each of
 * its four buttons in turn, and checks that each click starts the matching screen and that this
 * screen builds without finishing itself. Autostart requests are counted from the broadcasts the
 * application recorded. The count must be one after the first launch and must still be one after a
 * second launch built from the same intent.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import dravadex.infofunerais.activity.AlertasFunerariasActivity;
import dravadex.infofunerais.activity.FalecimentosActivity;
import dravadex.infofunerais.activity.FunerariasActivity;
import dravadex.infofunerais.activity.MainActivity;
import dravadex.infofunerais.activity.OFFAlertasActivity;
import dravadex.infofunerais.util.AutostartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's four entries, and the alerts started once on the first run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Each test starts the replacement server before anything else, because screens built here
        // may load from it while they set up.
        Screen.startServer();
    }

    @Test
    public void launcherOpensItsFourScreensAndAsksForAlertsOnlyOnTheFirstStart() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("dravadex.infofunerais");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        int[] buttons = {R.id.buttonFalecimentos, R.id.buttonFunerarias, R.id.buttonAlertasLocalidades,
                R.id.buttonAlertasFunerarias};
        Class<?>[] screens = {FalecimentosActivity.class, FunerariasActivity.class, OFFAlertasActivity.class,
                AlertasFunerariasActivity.class};
        // The two arrays are paired by index: button i must open screens[i], so reordering one
        // array without the other breaks the test.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded start, so each loop turn reads only the
            // intent that its own click produced.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(new ComponentName(app, screens[i]), next.getComponent());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
        assertEquals(1, autostartBroadcasts(app));

        // A second start of the app does not ask again
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(1, autostartBroadcasts(app));
    }

    /**
     * Counts the recorded broadcasts whose explicit component is AutostartService. A broadcast
     * with no component never matches, because equals is called on the built name.
     */
    private static int autostartBroadcasts(Application app) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (new ComponentName(app, AutostartService.class).equals(sent.getComponent())) {
                n++;
            }
        }
        return n;
    }
}
