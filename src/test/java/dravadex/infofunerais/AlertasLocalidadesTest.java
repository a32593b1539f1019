/*
 * Robolectric walk through the alerts by locality: districts, then concelhos, then freguesias.
 * Each screen is opened by tapping a row and building the activity from the intent that tap
 * started. Every toggle is checked through its toast and then against FreguesiaDataSource and its
 * url string. rows, row and toggle are also used by AlertasFunerariasActivityTest, so they must
 * keep working for any screen with recycler_view rows holding an active_on_off switch.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import dravadex.infofunerais.activity.AlertasConcelhosActivity;
import dravadex.infofunerais.activity.AlertasFreguesiasActivity;
import dravadex.infofunerais.activity.MainActivity;
import dravadex.infofunerais.activity.OFFAlertasActivity;
import dravadex.infofunerais.util.FreguesiaDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Alerts by locality, district -> concelho -> freguesia, each switch kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class AlertasLocalidadesTest {

    private FreguesiaDataSource db;

    @Before
    public void setUp() {
        Screen.startServer();
    }

    @Test
    public void switchesStoreAlertsAndShowThemAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAlertasLocalidades).performClick();
        ActivityController<OFFAlertasActivity> distritos =
                Robolectric.buildActivity(OFFAlertasActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        lists(distritos.get(), "Lisboa\nPorto\nÉvora\n");
        // Before any toggle, Lisboa's switch is off.
        assertFalse(row(distritos.get(), 0).isChecked());

        // Lisboa -> its concelhos; Cascais on
        AlertasConcelhosActivity concelhos = open(distritos.get(), 0, AlertasConcelhosActivity.class);
        // Pausing and stopping the districts screen lets restart().resume() later replay a return
        // to it, so its rows are read again.
        distritos.pause().stop();
        lists(concelhos, "Lisboa\nCascais\n");
        toggle(concelhos, 1, "Alerta ligado");
        assertEquals("110501_110502_||", url());

        // concelho Lisboa -> its freguesias; each on, Belém off and on again
        AlertasFreguesiasActivity freguesias = open(concelhos, 0, AlertasFreguesiasActivity.class);
        lists(freguesias, "Alvalade\nBelém\nEstrela\n");
        for (int i = 0; i < 3; i++) {
            toggle(freguesias, i, "Alerta ligado");
        }
        // Turning one freguesia off turns its concelho off; turning it back on with the other two
        // still on turns the concelho on again.
        toggle(freguesias, 1, "Alerta desligado");
        assertFalse(db().getNotificacaoFreguesiasEstado("110602"));
        assertFalse(db.getNotificacaoConcelhosEstado("1106"));
        toggle(freguesias, 1, "Alerta ligado");
        assertTrue(db().getNotificacaoConcelhosEstado("1106"));

        // back on the districts screen: Lisboa now has all its freguesias on
        distritos.restart().resume();
        // After the resume, Lisboa shows on because all of its freguesias are on, while Porto
        // stays off.
        assertTrue(row(distritos.get(), 0).isChecked());
        assertFalse(row(distritos.get(), 1).isChecked());

        // Lisboa off clears all; Porto on shows both its concelhos on when reopened
        toggle(distritos.get(), 0, "Alerta desligado");
        assertEquals("||", url());
        toggle(distritos.get(), 1, "Alerta ligado");
        AlertasConcelhosActivity porto = open(distritos.get(), 1, AlertasConcelhosActivity.class);
        lists(porto, "Porto\nVila Nova de Gaia\n");
        // Turning a district on also turns on each of its concelhos, so both show checked and the
        // url gains three codes.
        assertTrue(row(porto, 0).isChecked() && row(porto, 1).isChecked());
        assertEquals("131201_131202_131701_||", url());
    }

    /** The rows laid out, as the screen shows them after the looper ran. */
    static RecyclerView rows(Activity activity) {
        // Runs posted work such as adapter updates, so the rows match the current data before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay the list out by itself. A fixed 1080 by 4000 size binds enough
        // rows for findViewHolderForAdapterPosition, which returns null for rows outside the
        // laid-out area; row 5 in the other test must fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** The rows come first on the screen, the bar's title after them. */
    private static void lists(Activity activity, String rows) {
        String text = Screen.text(activity);
        // On failure, the message shows the whole screen text.
        assertTrue(text, text.startsWith(rows));
    }

    static Switch row(Activity activity, int position) {
        return (Switch) rows(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.active_on_off);
    }

    static void toggle(Activity activity, int position, String toast) {
        // The click flips the switch and runs its listener; the newest toast must match, so a
        // toggle that shows no toast fails here.
        row(activity, position).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Activity from, int position, Class<T> next) {
        rows(from).findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the row opened the expected screen before that screen is built from the
        // intent.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private FreguesiaDataSource db() {
        // Built once per test and opened again on each call.
        if (db == null) {
            db = new FreguesiaDataSource(RuntimeEnvironment.getApplication());
        }
        db.open();
        return db;
    }

    private String url() {
        return db().getUrlNotificacoes();
    }
}
