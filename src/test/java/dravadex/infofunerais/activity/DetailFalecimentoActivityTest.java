/*
 * Opens DetailFalecimentoActivity with intents built the way the list or a notification builds
 * them, waits until its progress dialog closes, and lays out the window at a fixed 1080x1920 px
 * size so rows and visibility can be checked. The tests then read the shown texts through
 * Screen.text, check card and image visibility, inspect the map markers through fields visible in
 * this package, and click buttons. Each click's started intent is taken with
 * getNextStartedActivity. For the server-side effects of a click, the tests count clicks on
 * ReplacementServer. Connectivity is cut through the ConnectivityManager shadow for the offline
 * case.
 */
package dravadex.infofunerais.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import dravadex.infofunerais.R;
import dravadex.infofunerais.Screen;
import dravadex.infofunerais.util.FreguesiaDataSource;
import dravadex.infofunerais.util.SendNotificationsService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Reading a death notice and its buttons. In this package to see the map markers. */
@RunWith(RobolectricTestRunner.class)
public class DetailFalecimentoActivityTest {

    /**
     * The application context is used both to build intents and to reach system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screen.startServer();
    }

    /** The extras FalecimentosActivity.userItemClick puts (its list turns commas into dots). */
    private Intent notice(String cod, String nome, String funeraria, String... coords) {
        // The intent is explicit, so the detail activity can be built from it without the package
        // manager.
        Intent intent = new Intent(app, DetailFalecimentoActivity.class);
        intent.putExtra("codfalecimento", cod);
        intent.putExtra("nome_falecimento", nome);
        intent.putExtra("nome_funeraria_geral", funeraria);
        String[] keys = {"latitudevelorio", "longitudevelorio", "latitudefuneral", "longitudefuneral"};
        // coords must hold at least four values in key order: velorio latitude, velorio longitude,
        // funeral latitude, funeral longitude. Fewer values throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            intent.putExtra(keys[i], coords[i]);
        }
        return intent;
    }

    private Intent notice125() {
        return notice("125", "Natália Freitas Cunha", "Funerária Costa e Filhos", "38.7240", "-9.1740", "38.6980", "-9.4200");
    }

    private Intent notice124() {
        // With all coordinates at "0", the screen treats the notice as having no location, as
        // cardRules checks.
        return notice("124", "Rui Miguel Batista", "Funerária Costa e Filhos", "0", "0", "0", "0");
    }

    /** Builds the screen, waits for its four loads (the last one closes the progress dialog) and lays it out. */
    private static DetailFalecimentoActivity open(Intent intent) {
        DetailFalecimentoActivity activity = Robolectric.buildActivity(DetailFalecimentoActivity.class, intent).setup().get();
        // The latest dialog is the one still showing while the loads run, and it closes after the
        // last load, so waiting for it to close waits for every load.
        Screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View root = activity.getWindow().getDecorView();
        // An exact measure and layout lets RecyclerView create its rows, so
        // findViewHolderForAdapterPosition and isShown give real answers.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static boolean shown(Activity a, int id) {
        // Checks only the view's own visibility, not its parents' visibility as isShown does.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheNoticeOpenedFromTheList() {
        DetailFalecimentoActivity d = open(notice125());
        String text = Screen.text(d);
        // Each expected part is looked for in the full text of every shown TextView, so the order
        // and the line breaks between parts are not checked.
        for (String part : new String[] {"Natália Freitas Cunha", "88 anos", "25-01-1938 / 11-11-2026",
                "Residência: Avenida de Portugal, 27, Estoril", "Capela Mortuária de Estoril", "Chegada do corpo às 15:00 horas",
                "19:30", "Igreja Paroquial de Estoril / Estoril", "13-11-2026", "Cemitério: Cemitério de Cascais",
                "Funerária Costa e Filhos", "Missa de 7.º dia", "Missa de 30.º dia", "Rita Cunha", "Família Batista",
                "Teresa Antunes", "Sentidas condolências a toda a família."}) {
            assertTrue(part + " in\n" + text, text.contains(part));
        }
        assertTrue(d.map_wrapper.isShown() && d.map_wrapperFuneral.isShown());
        // Marker positions are doubles parsed from the extras' strings, so "38.7240" is compared
        // as 38.724 within a tolerance of 1e-6.
        assertEquals(38.724, d.mMarker.getPosition().latitude, 1e-6);
        assertEquals("Velório", d.mMarker.getTitle());
        assertEquals(-9.42, d.mMarkerFuneral.getPosition().longitude, 1e-6);
        assertEquals("Funeral", d.mMarkerFuneral.getTitle());
        // 2 candles and 1 flower: the spare images go
        int[] gone = {R.id.vela3_image, R.id.vela4_image, R.id.vela5_image, R.id.flor2_image, R.id.flor3_image, R.id.flor4_image, R.id.flor5_image};
        for (int id : gone) {
            assertFalse(shown(d, id));
        }
        // The second candle, the first flower and the tributes card stay visible. The notes card
        // is hidden because this notice has none.
        assertTrue(shown(d, R.id.vela2_image) && shown(d, R.id.flor1_image) && shown(d, R.id.detail_f_homenagens_card));
        assertFalse(shown(d, R.id.detail_f_notas_card));
    }

    @Test
    public void opensTheNoticeFromItsNotification() {
        FreguesiaDataSource db = new FreguesiaDataSource(app);
        db.open();
        // A stored funeral-home alert plus an earlier timestamp let one service run post
        // notifications. The first one posted is then opened.
        db.adicionaNotificacaoFuneraria("203");
        db.close();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("timestampLastService", "2026-11-01_00:00:00").commit();
        Robolectric.buildService(SendNotificationsService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service answers on the main looper, so the test polls until at least one
        // notification exists.
        Screen.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // This intent carries extras built by the service rather than by the list, and opening it
        // must still load the whole notice.
        DetailFalecimentoActivity d = open(intent);
        assertTrue(Screen.shows(d, "Natália Freitas Cunha") && Screen.shows(d, "Que descanse em paz."));
        // the server's "38,7240" reached the map as a number
        assertEquals(38.724, d.mMarker.getPosition().latitude, 1e-6);
    }

    @Test
    public void actsOnTheNotice() {
        DetailFalecimentoActivity d = open(notice125());
        // The server's click count for notice 125 is read first, so the call button is checked as
        // exactly one more click.
        int clicks = ReplacementServer.clicks("125");
        d.findViewById(R.id.detail_f_ligar_funeraria_button).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:214000203", dial.getDataString());
        // The click is sent to the server asynchronously, so the test waits for the count rather
        // than reading it at once.
        Screen.waitUntil(() -> ReplacementServer.clicks("125") == clicks + 1);

        d.findViewById(R.id.detail_f_funeraria_button).performClick();
        // The funeral-home button's intent is built into a real DetailFunerariaActivity, which
        // must load and show the home's description.
        DetailFunerariaActivity home = Robolectric.buildActivity(DetailFunerariaActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        Screen.waitUntil(() -> Screen.shows(home, "Serviço permanente 24 horas na linha de Cascais."));

        d.buttonObterDirecoes.performClick();
        Intent nav = shadowOf(d).getNextStartedActivity();
        // Directions use the extras' strings unchanged, and the intent names the maps app's
        // package.
        assertEquals("google.navigation:q=38.7240,-9.1740", nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        d.buttonObterDirecoesFuneral.performClick();
        assertEquals("google.navigation:q=38.6980,-9.4200", shadowOf(d).getNextStartedActivity().getDataString());

        d.findViewById(R.id.buttonPartilharFb).performClick();
        Intent fb = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        // Only the start of the share address is checked, up to the notice id; anything after it
        // may vary.
        assertTrue(fb.getDataString(), fb.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=http://www.obituary-portal.example/pt/funerais.html?id=125"));

        RecyclerView cerimonias = d.findViewById(R.id.recycler_view_cerimonias);
        // Row 0 is a ceremony with a link, and clicking its share view opens that link.
        cerimonias.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.c_partilha_cerimonia).performClick();
        assertEquals("https://www.facebook.com/events/125", shadowOf(d).getNextStartedActivity().getDataString());

        // Tapping the thumbnail opens the image viewer with the notice's large image address.
        d.thumbNail.performClick();
        Intent photo = shadowOf(d).getNextStartedActivity();
        assertEquals("http://www.obituary-portal.example/img/f125g.png", photo.getStringExtra("imagemurl"));
        ImageTiltDrag viewer = Robolectric.buildActivity(ImageTiltDrag.class, photo).setup().get();
        assertTrue(Screen.shows(viewer, "Natália Freitas Cunha"));
        // Volley's ImageLoader hands out images 100 ms after they arrive
        Screen.waitUntil(() -> {
            // Each poll moves the looper clock forward 100 ms, so the delayed image delivery runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) viewer.findViewById(R.id.imagem)).getDrawable() != null;
        });

        // For this notice the poster is an image, so the button opens ImageTiltDrag with the
        // poster's address.
        d.findViewById(R.id.buttonShowCartaz).performClick();
        Intent poster = shadowOf(d).getNextStartedActivity();
        assertEquals(ImageTiltDrag.class.getName(), poster.getComponent().getClassName());
        assertEquals("http://www.obituary-portal.example/img/cartaz125.png", poster.getStringExtra("imagemurl"));
    }

    @Test
    public void ceremonyWithoutLinkToastsAndPdfPosterWithoutViewerToasts() {
        DetailFalecimentoActivity d = open(notice125());
        RecyclerView cerimonias = d.findViewById(R.id.recycler_view_cerimonias);
        // Row 1 has no link, so the click starts nothing and a toast is shown instead.
        cerimonias.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.c_partilha_cerimonia).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("Informação não disponível", ShadowToast.getTextOfLatestToast());
        // the first ceremony's row, bound again to the second one, hides the second's empty text
        RecyclerView.ViewHolder row = cerimonias.findViewHolderForAdapterPosition(0);
        // Rebinding a row made for position 0 to position 1 checks that the adapter sets the
        // text's visibility for each item rather than keeping what row 0 left.
        cerimonias.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.c_texto).getVisibility());

        DetailFalecimentoActivity d124 = open(notice124());
        // Notice 124's poster opens MostrarCartazPdf. With no app to view PDF files, that activity
        // shows a toast and finishes itself.
        d124.findViewById(R.id.buttonShowCartaz).performClick();
        Intent pdf = shadowOf(d124).getNextStartedActivity();
        assertEquals(MostrarCartazPdf.class.getName(), pdf.getComponent().getClassName());
        MostrarCartazPdf viewer = Robolectric.buildActivity(MostrarCartazPdf.class, pdf).setup().get();
        assertTrue(viewer.isFinishing());
        assertEquals("Não foi encontrada nenhuma aplicação para abrir PDF.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardRules() {
        // no wake details and no coordinates: "to be defined" text, no maps, no notes
        DetailFalecimentoActivity d = open(notice124());
        // Without velorio details, the screen shows a fixed text in place of the place and the
        // hour.
        assertTrue(Screen.shows(d, "Velório a definir\nO local e a hora do velório ainda não foram definidos."));
        assertFalse(d.map_wrapper.isShown() || d.map_wrapperFuneral.isShown() || d.buttonObterDirecoes.isShown());
        // The notes card and the velorio day also stay hidden when the notice has none.
        assertFalse(shown(d, R.id.detail_f_notas_card) || shown(d, R.id.detail_f_diavelorio));

        // birth date "0": only the death date
        d = open(notice("103", "António Silva Pereira", "Funerária Estrela", "38.7020", "-9.1520", "38.7604", "-9.1603"));
        assertEquals("29-01-2026", d.datanascimentoobito.getText().toString());
        // its home has no phone: the home's name shows, the call button does not
        assertTrue(shown(d, R.id.detail_f_nome_funeraria) && Screen.shows(d, "Funerária Estrela"));
        assertFalse(shown(d, R.id.detail_f_ligar_funeraria_button));

        // notes, place within the chapel and funeral hour
        d = open(notice("102", "José Manuel Antunes", "Agência Funerária Santos", "38.7010", "-9.1510", "38.7604", "-9.1603"));
        // Notice 102 has notes, so the notes card shows. The place line joins chapel and room with
        // " / ", and the funeral line joins the date and the hour.
        assertTrue(shown(d, R.id.detail_f_notas_card) && Screen.shows(d, "Não se aceitam flores."));
        assertTrue(Screen.shows(d, "Capela Mortuária de Belém / Sala 2") && Screen.shows(d, "18-01-2026, pelas 11:00 horas"));
    }

    @Test
    public void offlineDetailToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at creation, the detail finishes at once and shows a toast,
        // before any load.
        shadowOf(cm).setActiveNetworkInfo(null);
        DetailFalecimentoActivity d = Robolectric.buildActivity(DetailFalecimentoActivity.class, notice125()).setup().get();
        assertTrue(d.isFinishing());
        assertEquals("Sem ligação à internet", ShadowToast.getTextOfLatestToast());
    }
}
