/*
 * Robolectric test of the funeral-home alerts screen, reached from MainActivity as a user would.
 * open waits for the six homes answered by the server started in setUp. The test then narrows the
 * list by locality, then by name, and checks that the switch writes the alert to
 * FreguesiaDataSource. A second, fresh open shows the alert on, and turning it off clears it.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import dravadex.infofunerais.activity.AlertasFunerariasActivity;
import dravadex.infofunerais.activity.MainActivity;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alerts by funeral home, the homes from the server, filtered, each switch stored. */
@RunWith(RobolectricTestRunner.class)
public class AlertasFunerariasActivityTest {

    @Before
    public void setUp() {
        Screen.startServer();
    }

    @Test
    public void listFilterAndSwitch() {
        AlertasFunerariasActivity screen = open();
        // The rows come before any other text on the screen, so startsWith checks the first two
        // homes in order.
        assertTrue(Screen.text(screen).startsWith("Agência Funerária Santos\nFunerária Estrela\n"));

        // locality box: "cascais" suggests the concelho first, picking it leaves its one home
        screen.autoCompleteFreguesia.setText("cascais");
        assertEquals("Cascais - Lisboa", screen.autoCompleteFreguesia.getAdapter().getItem(0));
        pick(screen.autoCompleteFreguesia);
        showsOnly(screen, "Funerária Costa e Filhos");

        // name box: the server's names show on the next change, then one is picked
        screen.autoCompleteNomeFuneraria.setText("alent");
        // The first change builds the adapter before the answer arrives, so the test waits until
        // listaFunerarias holds it.
        Screen.waitUntil(() -> screen.listaFunerarias.equals(Arrays.asList("Funerária Alentejana")));
        // This second change builds a new adapter over the filled list, so pick finds the name at
        // item 0.
        screen.autoCompleteNomeFuneraria.setText("alente");
        pick(screen.autoCompleteNomeFuneraria);
        // Picking a name empties the locality box, so the list is filtered by name alone.
        assertEquals("", screen.autoCompleteFreguesia.getText().toString());
        showsOnly(screen, "Funerária Alentejana");

        // its switch stores the alert, a new visit shows it on, off clears it
        AlertasLocalidadesTest.toggle(screen, 0, "Alerta ligado");
        assertTrue(db().getNotificacaoFunerariaEstado("206"));
        // A new MainActivity and screen, so the checked switch can only come from the stored
        // state.
        AlertasFunerariasActivity again = open();
        int row = 5; // the server's sixth home
        // Confirms row 5 is that home before its switch is read and toggled.
        assertEquals("Funerária Alentejana", ((TextView) AlertasLocalidadesTest.rows(again)
                .findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.nome)).getText().toString());
        assertTrue(AlertasLocalidadesTest.row(again, row).isChecked());
        AlertasLocalidadesTest.toggle(again, row, "Alerta desligado");
        assertFalse(db().getNotificacaoFunerariaEstado("206"));
    }

    private static AlertasFunerariasActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAlertasFunerarias).performClick();
        // The screen is built from the exact intent MainActivity started, extras included.
        AlertasFunerariasActivity screen = Robolectric.buildActivity(AlertasFunerariasActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.waitUntil(() -> count(screen) == 6);
        return screen;
    }

    /** The user picks the first suggestion of the box's drop-down. */
    private static void pick(AutoCompleteTextView box) {
        // Idling the main looper lets the drop-down fill before item 0 is selected and written
        // into the box.
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        box.setListSelection(0);
        box.performCompletion();
    }

    private static int count(AlertasFunerariasActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static void showsOnly(AlertasFunerariasActivity screen, String name) {
        // Filtering is asynchronous, so the test waits for a single row before checking its name.
        Screen.waitUntil(() -> count(screen) == 1);
        assertTrue(Screen.shows(screen, name));
    }

    private static FreguesiaDataSource db() {
        // A separate data source on the test application, opened on each call, reads what the
        // screen stored.
        FreguesiaDataSource db = new FreguesiaDataSource(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }
}
