/*
 * Fills and sends the four forms that open from the detail of notice 101. Each form is started by
 * clicking a detail button and built from the started intent. What the server received is then
 * checked through ReplacementServer.posts. For the tribute forms, the test goes back to the detail
 * and checks that a rebuilt detail shows the new entry. Names and emails carry a per-test unique
 * suffix, so posts kept from earlier runs cannot satisfy a check. A last test shows that empty
 * fields and a missing network each stop a send and keep the form open.
 */
package dravadex.infofunerais.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import dravadex.infofunerais.R;
import dravadex.infofunerais.Screen;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The notice forms, opened from the detail screen of a notice. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * The five candle image ids in layout order; candles counts those that are visible and filled.
     */
    private static final int[] VELAS = {R.id.vela1_image, R.id.vela2_image, R.id.vela3_image, R.id.vela4_image, R.id.vela5_image};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime value makes each test's names and emails distinct, so entries the server kept
     * from earlier tests do not match this test's checks.
     */
    private final String unique = Long.toString(System.nanoTime());

    @Before
    public void setUp() {
        Screen.startServer();
    }

    /** The detail of notice 101 as the list opens it, loaded and laid out. */
    private ActivityController<DetailFalecimentoActivity> detail() {
        Intent intent = new Intent(app, DetailFalecimentoActivity.class);
        intent.putExtra("codfalecimento", "101");
        intent.putExtra("nome_falecimento", "Maria da Conceição Ferreira");
        intent.putExtra("nome_funeraria_geral", "Agência Funerária Santos");
        intent.putExtra("latitudevelorio", "38.7000");
        intent.putExtra("longitudevelorio", "-9.1500");
        intent.putExtra("latitudefuneral", "38.7604");
        intent.putExtra("longitudefuneral", "-9.1603");
        // Setup plus loaded returns the controller rather than the activity, so back can later
        // drive its lifecycle.
        return loaded(Robolectric.buildActivity(DetailFalecimentoActivity.class, intent).setup());
    }

    private static ActivityController<DetailFalecimentoActivity> loaded(ActivityController<DetailFalecimentoActivity> c) {
        // The detail is ready once its progress dialog closes. The fixed layout lets the tributes
        // RecyclerView and the candle images be read.
        Screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View root = c.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return c;
    }

    /** Back from the form: the detail restarts itself with a new intent, built here. */
    private static DetailFalecimentoActivity back(ActivityController<DetailFalecimentoActivity> c) {
        // Pausing, stopping and restarting the detail makes it finish and start a fresh copy of
        // itself. That copy is built from the recorded intent and loaded here, so the refreshed
        // lists can be read.
        c.pause().stop().restart().resume();
        assertTrue(c.get().isFinishing());
        Intent again = shadowOf(c.get()).getNextStartedActivity();
        return loaded(Robolectric.buildActivity(DetailFalecimentoActivity.class, again).setup()).get();
    }

    /** Clicks a detail button and builds the form it starts. */
    private static <T extends Activity> T form(Class<T> type, DetailFalecimentoActivity d, int button) {
        d.findViewById(button).performClick();
        // The form must be the expected class, or the assertion fails before any form is built.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void send(Activity form) {
        form.findViewById(R.id.buttonEnviar).performClick();
        // A form finishes only after the server accepts the post, so polling isFinishing waits for
        // the send to complete.
        Screen.waitUntil(form::isFinishing);
        assertEquals("Enviado com sucesso. Obrigado.", ShadowToast.getTextOfLatestToast());
    }

    private static Map<String, String> last(String endpoint) {
        // Takes the newest post to the endpoint as field names mapped to values. If the endpoint
        // got no post, get throws.
        List<Map<String, String>> posts = ReplacementServer.posts(endpoint);
        return posts.get(posts.size() - 1);
    }

    private static int candles(Activity d) {
        int n = 0;
        for (int id : VELAS) {
            View v = d.findViewById(id);
            // A candle counts only when it is visible and has a background drawable.
            n += v.getVisibility() == View.VISIBLE && v.getBackground() != null ? 1 : 0;
        }
        return n;
    }

    private static int tributes(Activity d) {
        // Counts the tributes through the adapter's item count, whether or not each row is on
        // screen.
        return ((RecyclerView) d.findViewById(R.id.recycler_view_homenagens)).getAdapter().getItemCount();
    }

    @Test
    public void lightsACandle() {
        ActivityController<DetailFalecimentoActivity> c = detail();
        int before = tributes(c.get()), candlesBefore = candles(c.get());

        DeixarHomenagemActivity vela = form(DeixarHomenagemActivity.class, c.get(), R.id.buttonAcenderVela);
        assertEquals("Acender uma vela", vela.getTitle().toString());
        type(vela, R.id.nome, "Vela " + unique);
        send(vela);
        // tipo "1" marks a candle; the flower form carries "2", as
        // formsRefuseEmptyFieldsAndOffline checks.
        assertEquals("1", last("app-insert-homenagem.php").get("tipo"));

        DetailFalecimentoActivity d = back(c);
        // The rebuilt detail lists one more tribute and one more lit candle, capped at five
        // because there are only five candle images.
        assertEquals(before + 1, tributes(d));
        assertEquals(Math.min(candlesBefore + 1, 5), candles(d));
        assertTrue(Screen.shows(d, "Vela " + unique));
    }

    @Test
    public void leavesACondolence() {
        ActivityController<DetailFalecimentoActivity> c = detail();
        DeixarMensagemActivity form = form(DeixarMensagemActivity.class, c.get(), R.id.buttonDeixarMensagem);
        type(form, R.id.nome, "Amiga " + unique);
        type(form, R.id.mensagem, "Os meus sentimentos " + unique);
        send(form);

        DetailFalecimentoActivity d = back(c);
        assertTrue(Screen.shows(d, "Amiga " + unique) && Screen.shows(d, "Os meus sentimentos " + unique));
    }

    @Test
    public void sendsTheNoticeToAFriend() {
        // The friend form posts the typed email together with the notice code taken from the
        // detail.
        EnviaRecomendacaoAmigoActivity form = form(EnviaRecomendacaoAmigoActivity.class, detail().get(), R.id.buttonEnviaAmigo);
        type(form, R.id.nome, "Carlos");
        type(form, R.id.email, unique + "@example.com");
        send(form);
        Map<String, String> post = last("app-envia-amigo.php");
        assertEquals(unique + "@example.com", post.get("email"));
        assertEquals("101", post.get("codfalecimento"));
    }

    @Test
    public void subscribesToTheNotice() {
        RegistoNotificacoesFalecimentoActivity form = form(RegistoNotificacoesFalecimentoActivity.class, detail().get(), R.id.buttonRecebeNotificacoes);
        type(form, R.id.email, unique + "@example.com");
        send(form);
        // The subscription is recorded for notice 101 with the typed email.
        Map<String, String> post = last("app-registo-notificacoes.php");
        assertEquals(unique + "@example.com", post.get("email"));
        assertEquals("101", post.get("codfalecimento"));
    }

    @Test
    public void formsRefuseEmptyFieldsAndOffline() {
        String[] endpoints = {"app-insert-homenagem.php", "app-insert-condolencia.php", "app-envia-amigo.php", "app-registo-notificacoes.php"};
        // Post counts are taken per endpoint before any click, so every refused send can be shown
        // to leave its count unchanged.
        int[] before = new int[4];
        for (int i = 0; i < 4; i++) {
            before[i] = ReplacementServer.posts(endpoints[i]).size();
        }
        DetailFalecimentoActivity d = detail().get();

        DeixarHomenagemActivity flor = form(DeixarHomenagemActivity.class, d, R.id.buttonDeixarFlor);
        // The flower button opens the same activity as the candle button, but with tipo "2".
        assertEquals("2", flor.tipo);
        flor.findViewById(R.id.buttonEnviar).performClick();
        assertEquals("Por favor preencha o nome.", ShadowToast.getTextOfLatestToast());

        DeixarMensagemActivity mensagem = form(DeixarMensagemActivity.class, d, R.id.buttonDeixarMensagem);
        type(mensagem, R.id.nome, "Ana");
        mensagem.findViewById(R.id.buttonEnviar).performClick();
        assertEquals("Por favor escreva a mensagem.", ShadowToast.getTextOfLatestToast());

        EnviaRecomendacaoAmigoActivity amigo = form(EnviaRecomendacaoAmigoActivity.class, d, R.id.buttonEnviaAmigo);
        type(amigo, R.id.nome, "Ana");
        amigo.findViewById(R.id.buttonEnviar).performClick();
        assertEquals("Por favor preencha o email.", ShadowToast.getTextOfLatestToast());

        RegistoNotificacoesFalecimentoActivity registo = form(RegistoNotificacoesFalecimentoActivity.class, d, R.id.buttonRecebeNotificacoes);
        registo.findViewById(R.id.buttonEnviar).performClick();
        assertEquals("Por favor preencha o email.", ShadowToast.getTextOfLatestToast());

        // offline, a filled form is not sent either
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A name is now filled in, so the remaining check that refuses the send is the network.
        type(flor, R.id.nome, "Ana");
        flor.findViewById(R.id.buttonEnviar).performClick();
        assertEquals("Sem ligação à internet", ShadowToast.getTextOfLatestToast());

        // With a condition that is already true, waitUntil only idles the main looper, which lets
        // any queued request run before the counts are compared.
        Screen.waitUntil(() -> true);
        for (int i = 0; i < 4; i++) {
            // No endpoint's count has changed, so neither an empty field nor the offline check
            // reached the server.
            assertEquals(endpoints[i], before[i], ReplacementServer.posts(endpoints[i]).size());
        }
        // A refused send keeps each form open for the user to correct.
        assertFalse(flor.isFinishing() || mensagem.isFinishing() || amigo.isFinishing() || registo.isFinishing());
    }
}
