/*
 * Drives FunerariasActivity against the stub server, which returns eight funeral home rows. Some
 * tests grant location permissions and plant a last known location in Porto before building the
 * activity, so the list sorts nearest first with a distance per row; without a fix the server's
 * order stays. rows lays out a tall RecyclerView so every row gets a view holder, and the helpers
 * read row texts and parse the distance. The tests cover filtering by locality and name, the call,
 * directions and row-tap intents, re-sorting on a new location, a refused permission and the
 * offline start.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import dravadex.infofunerais.activity.DetailFunerariaActivity;
import dravadex.infofunerais.activity.FunerariasActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The funeral homes list, its filters and row buttons. */
@RunWith(RobolectricTestRunner.class)
public class FunerariasActivityTest {

    private static final String SANTOS = "Agência Funerária Santos";

    @Before
    public void setUp() {
        Screen.startServer();
    }

    /** Opens the list as MainActivity does; with a fix the device stands in Porto (Bonfim). */
    private static FunerariasActivity open(boolean fixInPorto, int rows) {
        Context app = RuntimeEnvironment.getApplication();
        if (fixInPorto) {
            // The permissions and the planted network location are set before buildActivity,
            // because the order of the list at open depends on them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(41.15, -8.61));
        }
        FunerariasActivity activity = Robolectric.buildActivity(FunerariasActivity.class,
                new Intent(app, FunerariasActivity.class)).setup().get();
        // Waits for the expected row count, so the server answer has been applied before the test
        // reads any row.
        Screen.waitUntil(() -> rows(activity).size() == rows);
        return activity;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix's time is set to now; otherwise a new Location has a time of 0.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The rows as laid out on the screen. */
    private static List<View> rows(FunerariasActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        // Returns an empty list while no adapter is set, as in the offline case.
        if (rv.getAdapter() == null) {
            return rows;
        }
        // A height of 8000 px lays out all eight rows, so findViewHolderForAdapterPosition finds
        // each one. Positions that are not laid out return null and are skipped.
        layOut(rv, 8000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    private static void layOut(View view, int height) {
        // Views here have no size until they are measured, so this measures with an exact 1080 px
        // width and the given height before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(FunerariasActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.nome));
        }
        return names;
    }

    private static View row(FunerariasActivity activity, String nome) {
        for (View row : rows(activity)) {
            if (text(row, R.id.nome).equals(nome)) {
                return row;
            }
        }
        // Throwing rather than returning null makes a missing row fail with its name.
        throw new AssertionError("no row " + nome);
    }

    private static float km(View row) {
        String shown = text(row, R.id.f_distancia);
        // The text must read "Distância: <number> km", where the number may use a comma or a dot.
        assertTrue(shown, shown.matches("Distância: [0-9.,]+ km"));
        // Keeps only digits and separators and turns a comma into a dot, so "Distância: 2,3 km"
        // parses to 2.3.
        return Float.parseFloat(shown.replaceAll("[^0-9.,]", "").replace(',', '.'));
    }

    /** The list fills from the server; with a fix, nearest first with distances. */
    @Test
    public void listFillsNearestFirstWithDistances() {
        FunerariasActivity activity = open(true, 8);
        List<View> rows = rows(activity);

        assertEquals(View.VISIBLE, activity.search_wrapper.getVisibility());
        // With the Porto fix, Portuense on Rua do Bonfim comes first, less than 5 km away.
        assertEquals("Agência Funerária Portuense", text(rows.get(0), R.id.nome));
        assertEquals("Rua do Bonfim, 210, 4000-139 Porto", text(rows.get(0), R.id.f_endereco));
        assertTrue(km(rows.get(0)) < 5);
        // Rows 1 to 6 are each compared with the row above. Row 7 has no distance and is checked
        // separately.
        for (int i = 1; i < 7; i++) {
            assertTrue("row " + i + " nearer than the one above", km(rows.get(i)) >= km(rows.get(i - 1)));
        }
        // São João has latitude "0" and no longitude: last, without a distance or directions
        assertEquals("Funerária São João", text(rows.get(7), R.id.nome));
        assertEquals("Distância: sem informação", text(rows.get(7), R.id.f_distancia));
        assertEquals(View.GONE, rows.get(7).findViewById(R.id.buttonObterDirecoes).getVisibility());
    }

    /** A picked locality, then a picked name, leave only the matching homes. */
    @Test
    public void localityAndNameBoxesFilterTheList() {
        FunerariasActivity activity = open(false, 8);

        activity.autoCompleteFreguesia.setText("Cascais");
        // Setting the text fills item at once, so the first suggestion can be picked without
        // opening the drop-down.
        assertEquals("Cascais - Lisboa", activity.item[0]);
        // Calling the item click listener with position 0 acts like a tap on the first suggestion;
        // both view arguments are null.
        activity.autoCompleteFreguesia.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Cascais leaves only the Estoril address of Santos and Costa e Filhos.
        Screen.waitUntil(() -> names(activity).equals(Arrays.asList(SANTOS + " - Estoril", "Funerária Costa e Filhos")));
        // the pick empties the name box, whose suggestions become all six names
        Screen.waitUntil(() -> activity.listaFunerarias.size() == 6);

        activity.autoCompleteNomeFuneraria.setText("S");
        // The answer to "S" holds five names.
        Screen.waitUntil(() -> activity.listaFunerarias.size() == 5);
        // "Sã" shows the answer to "S"; its fourth row is tapped after the answer to "Sã", two
        // names, has arrived
        activity.autoCompleteNomeFuneraria.setText("Sã");
        activity.autoCompleteNomeFuneraria.showDropDown();
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        Screen.waitUntil(() -> {
            // The drop-down list is laid out by hand on each poll so that its children exist to be
            // counted.
            layOut(dropDown.getListView(), 1000);
            // Five children remain from the "S" answer, while listaFunerarias already holds the
            // two names of the "Sã" answer.
            return dropDown.getListView().getChildCount() == 5 && activity.listaFunerarias.size() == 2;
        });
        assertEquals("Agência Funerária Portuense", ((TextView) dropDown.getListView().getChildAt(3)).getText().toString());
        // Row 3 exists only in the displayed "S" list, and the list narrows to Portuense, so the
        // tapped row's text decides the filter.
        assertTrue(dropDown.performItemClick(3));

        Screen.waitUntil(() -> names(activity).equals(Arrays.asList("Agência Funerária Portuense")));
        // A name pick clears the locality box.
        assertEquals("", activity.autoCompleteFreguesia.getText().toString());
    }

    /** Call and directions buttons of a row; a tap on a row opens its detail. */
    @Test
    public void rowButtonsDialNavigateAndTapOpensDetail() {
        FunerariasActivity activity = open(true, 8);
        // Read before the click, so the wait below expects exactly one more press recorded for
        // 203.
        int clicks = ReplacementServer.clicks("203");

        row(activity, "Funerária Costa e Filhos").findViewById(R.id.buttonLigar).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:214000203", dial.getDataString());
        Screen.waitUntil(() -> ReplacementServer.clicks("203") == clicks + 1);

        row(activity, "Funerária Costa e Filhos").findViewById(R.id.buttonObterDirecoes).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The coordinates keep their four decimals as the server sent them.
        assertEquals("google.navigation:q=38.6910,-9.3350", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        // Estrela has no phone
        assertEquals(View.GONE, row(activity, "Funerária Estrela").findViewById(R.id.buttonLigar).getVisibility());

        // The Belém row is a secondary address: sede "0", id "11", and its own coordinates rather
        // than those of the main address.
        row(activity, SANTOS + " - Belém").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailFunerariaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra("coduser"));
        assertEquals(SANTOS + " - Belém", detail.getStringExtra("nome_funeraria"));
        assertEquals("38.6970", detail.getStringExtra("latitude"));
        assertEquals("-9.2060", detail.getStringExtra("longitude"));
        assertEquals("0", detail.getStringExtra("sede"));
        assertEquals("11", detail.getStringExtra("idmoradasecundaria"));
    }

    /** Without a fix the server order stays, no distances; a later move of the device re-sorts. */
    @Test
    public void proximityOrderFollowsTheFix() {
        FunerariasActivity noFix = open(false, 8);
        // Without a fix Santos stays first, in the server's order.
        assertEquals(SANTOS, names(noFix).get(0));
        for (View row : rows(noFix)) {
            assertEquals("Distância: sem informação", text(row, R.id.f_distancia));
            assertEquals(View.GONE, row.findViewById(R.id.buttonObterDirecoes).getVisibility());
        }
        // the user refuses the location: the screen does not ask again at once
        ShadowActivity.PermissionsRequest asked = shadowOf(noFix).getLastRequestedPermission();
        // Request code 10 and the results go straight to the callback. assertSame then shows that
        // the callback made no new permission request.
        noFix.onRequestPermissionsResult(10, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertSame(asked, shadowOf(noFix).getLastRequestedPermission());

        // A second activity in the same test, this time with the Porto fix.
        FunerariasActivity moving = open(true, 8);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers a new fix to the registered listeners, so the list re-sorts
        // without being reopened.
        shadowOf(lm).simulateLocation(at(38.5660, -7.9200)); // Évora
        Screen.waitUntil(() -> names(moving).get(0).equals("Funerária Alentejana"));
        List<View> rows = rows(moving);
        assertTrue(km(rows.get(0)) < 5);
        // The Porto homes are now more than 100 km away, and São João stays last because it has no
        // coordinates.
        assertTrue(km(rows.get(6)) > 100);
        assertEquals("Funerária São João", text(rows.get(7), R.id.nome));
    }

    /** Offline: a toast, and nothing is loaded. */
    @Test
    public void offlineStartShowsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline before the build means no request is sent, the list gets no adapter and
        // the search boxes stay hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        FunerariasActivity activity = Robolectric.buildActivity(FunerariasActivity.class).setup().get();
        // The toast is waited for rather than asserted right after setup.
        Screen.waitUntil(() -> "Sem ligação à internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(View.GONE, activity.search_wrapper.getVisibility());
    }
}
