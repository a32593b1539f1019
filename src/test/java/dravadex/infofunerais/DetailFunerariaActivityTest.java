/*
 * Drives DetailFunerariaActivity under Robolectric against the stub server that setUp starts. Each
 * test builds the extras a list row passes, then waits for the other-addresses card to become
 * visible before it asserts anything. The tests check, for the data of funeral homes 201, 202 and
 * 205, which cards and buttons are filled and which are set to GONE, and which intent each action
 * button starts. They also check that a call press is counted on the server, how the screen reacts
 * offline or with the server stopped, and that the contact form posts its fields.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import dravadex.infofunerais.activity.DetailFunerariaActivity;
import dravadex.infofunerais.activity.EnviaContactoFunerariaActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** A funeral home's detail screen and its contact form. */
@RunWith(RobolectricTestRunner.class)
public class DetailFunerariaActivityTest {

    /**
     * Runs before each test, so every test starts with the stub server started.
     */
    @Before
    public void setUp() {
        Screen.startServer();
    }

    /** The intent FunerariasActivity builds for a tapped row. */
    private static Intent home(String coduser, String nome, String latitude, String longitude, String sede, String id) {
        // All six extras are strings, coordinates included. A sede of "1" with a secondary id of
        // "0" opens the main address, while a sede of "0" with an id such as "11" opens that
        // secondary address.
        return new Intent(RuntimeEnvironment.getApplication(), DetailFunerariaActivity.class)
                .putExtra("coduser", coduser).putExtra("nome_funeraria", nome)
                .putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("sede", sede).putExtra("idmoradasecundaria", id);
    }

    /** Opens the detail and waits for both answers (details, then other addresses). */
    private static DetailFunerariaActivity open(Intent intent) {
        // setup() runs create, start and resume, which sends the requests. Waiting on the
        // other-addresses card rather than on the name means the later of the two answers has been
        // applied before any view is read.
        DetailFunerariaActivity activity = Robolectric.buildActivity(DetailFunerariaActivity.class, intent).setup().get();
        Screen.waitUntil(() -> activity.outras_moradas_card.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static DetailFunerariaActivity openSantos() {
        // Santos at its main address (sede "1", secondary id "0"), the case most tests start from.
        return open(home("201", "Agência Funerária Santos", "38.7530", "-9.1440", "1", "0"));
    }

    /**
     * Asserts visibility first because performClick still fires the listener on a GONE view, which
     * would hide a visibility bug. Returns the next intent the shadow recorded, or null if the
     * click started none.
     */
    private static Intent click(DetailFunerariaActivity activity, View button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Name, address, texts, more-info fields, other addresses, map and buttons. */
    @Test
    public void homeShowsItsDetailsAndButtonsAct() {
        DetailFunerariaActivity activity = openSantos();

        assertEquals("Agência Funerária Santos", activity.nome.getText().toString());
        assertEquals("Avenida da Igreja, 40, 1700-239 Lisboa", activity.endereco.getText().toString());
        assertTrue(Screen.shows(activity, "Ao serviço das famílias de Lisboa desde 1962."));
        assertTrue(Screen.shows(activity, "Agência familiar com três gerações"));
        assertTrue(Screen.shows(activity, "Funerais, cremações, trasladações, tratamento de documentação."));
        // Each label and its value are joined by one newline and every pair ends with a blank
        // line, so two pairs give "Horário\n9h às 19h\n\nFax\n210000201\n\n".
        assertEquals("Horário\n9h às 19h\n\nFax\n210000201\n\n", activity.mais_informacao.getText().toString());
        assertEquals(View.VISIBLE, activity.more_information_card.getVisibility());
        assertTrue(Screen.shows(activity, "Agência Funerária Santos - Belém"));
        assertTrue(Screen.shows(activity, "Avenida Marginal, 7, 2765-247 Estoril"));
        assertEquals(View.VISIBLE, activity.map_wrapper.getVisibility());

        // The count is read before the click, so the wait below expects exactly one new press
        // recorded for id 201, however many earlier tests added.
        int clicks = ReplacementServer.clicks("201");
        Intent dial = click(activity, activity.buttonLiguenos);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217000201", dial.getDataString());
        // The press is reported to the server after the dial intent starts, so the test waits for
        // the counter rather than asserting it at once.
        Screen.waitUntil(() -> ReplacementServer.clicks("201") == clicks + 1);

        Intent navigation = click(activity, activity.buttonObterDirecoes);
        // The navigation URI uses the coordinates exactly as passed in the extras, and the intent
        // is limited by package to the maps app.
        assertEquals("google.navigation:q=38.7530,-9.1440", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        Intent message = click(activity, activity.buttonEnviarMensagem);
        // The message button opens the contact form for the same coduser.
        // contactFormRefusesEmptyFieldThenSends uses this intent.
        assertEquals(EnviaContactoFunerariaActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("201", message.getStringExtra("coduser"));

        Intent facebook = click(activity, activity.buttonIrParaFacebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/agenciasantos", facebook.getDataString());
    }

    /** A secondary address shows that address; the main one is among the others. */
    @Test
    public void secondaryAddressShowsThatAddress() {
        // A sede of "0" with secondary id "11" asks for home 201's Belém address. The main address
        // then appears among the other addresses.
        DetailFunerariaActivity activity = open(home("201", "Agência Funerária Santos - Belém", "38.6970", "-9.2060", "0", "11"));

        assertEquals("Agência Funerária Santos - Belém", activity.nome.getText().toString());
        assertEquals("Rua de Belém, 12, 1300-085 Lisboa", activity.endereco.getText().toString());
        assertTrue(Screen.shows(activity, "Avenida da Igreja, 40, 1700-239 Lisboa"));
        assertTrue(Screen.shows(activity, "Avenida Marginal, 7, 2765-247 Estoril"));
    }

    /** Missing data hides its parts: no phone, no Facebook, empty campos, no coordinates. */
    @Test
    public void missingDataHidesItsParts() {
        // Estrela (202) has no phone, no social link and empty campos, so those parts go while the
        // presentation card and the message button stay.
        DetailFunerariaActivity estrela = open(home("202", "Funerária Estrela", "38.7130", "-9.1600", "1", "0"));
        assertEquals(View.GONE, estrela.buttonLiguenos.getVisibility());
        assertEquals(View.GONE, estrela.buttonIrParaFacebook.getVisibility());
        assertEquals(View.GONE, estrela.more_information_card.getVisibility());
        assertEquals(View.VISIBLE, estrela.presentation_card.getVisibility());
        assertEquals(View.VISIBLE, estrela.buttonEnviarMensagem.getVisibility());

        // São João: latitude "0" and no longitude; a campos part without "-----" is dropped; no services
        DetailFunerariaActivity saoJoao = open(home("205", "Funerária São João", "0", "", "1", "0"));
        // A latitude of "0" with an empty longitude counts as no coordinates, so both the map and
        // the directions button are hidden.
        assertEquals(View.GONE, saoJoao.map_wrapper.getVisibility());
        assertEquals(View.GONE, saoJoao.buttonObterDirecoes.getVisibility());
        assertEquals(View.GONE, saoJoao.services_card.getVisibility());
        assertEquals("Horário\n9h às 18h\n\n", saoJoao.mais_informacao.getText().toString());
        assertEquals(View.VISIBLE, saoJoao.buttonLiguenos.getVisibility());
    }

    /** Offline: a toast and the screen closes. */
    @Test
    public void offlineDetailClosesWithToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity check reads as offline. It must be set
        // before buildActivity because the check runs during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        DetailFunerariaActivity activity = Robolectric.buildActivity(DetailFunerariaActivity.class,
                home("201", "Agência Funerária Santos", "38.7530", "-9.1440", "1", "0")).setup().get();
        // The activity finishes itself during setup and shows the toast instead of sending a
        // request.
        assertTrue(activity.isFinishing());
        assertEquals("Sem ligação à internet", ShadowToast.getTextOfLatestToast());
    }

    /** The server down: the loading dialog closes, and the screen stays. */
    @Test
    public void failedDetailRequestClosesTheLoadingDialog() {
        // Stopping the server makes the detail request fail. The finally block restarts it even
        // when an assertion fails.
        ReplacementServer.stop();
        try {
            DetailFunerariaActivity activity = Robolectric.buildActivity(DetailFunerariaActivity.class,
                    home("202", "Funerária Estrela", "38.7130", "-9.1600", "1", "0")).setup().get();
            // The latest dialog is the loading dialog shown while the request runs. Waiting for it
            // to close shows that the failure path dismisses it.
            Screen.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Unlike the offline case, a failed request keeps the screen open.
            assertFalse(activity.isFinishing());
        } finally {
            Screen.startServer();
        }
    }

    /** The message button's form refuses an empty email, then sends the message. */
    @Test
    public void contactFormRefusesEmptyFieldThenSends() {
        DetailFunerariaActivity detail = openSantos();
        Intent form = click(detail, detail.buttonEnviarMensagem);
        EnviaContactoFunerariaActivity activity = Robolectric.buildActivity(EnviaContactoFunerariaActivity.class, form).setup().get();
        // The nanoTime suffix makes the name unique, so the checked post can be told apart from
        // posts made by earlier runs.
        String nome = "Contacto " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.nome)).setText(nome);
        ((EditText) activity.findViewById(R.id.mensagem)).setText("Pedido de orçamento");
        // Counting the posts first lets the assert after the refused click prove that nothing was
        // sent.
        int before = ReplacementServer.posts("app-envia-contacto.php").size();

        activity.findViewById(R.id.buttonEnviar).performClick();
        // With the name and message filled but the email empty, the form only shows a toast; it
        // neither posts nor closes.
        Screen.waitUntil(() -> "Por favor preencha o email.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ReplacementServer.posts("app-envia-contacto.php").size());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.email)).setText("ana@example.com");
        activity.findViewById(R.id.buttonEnviar).performClick();
        Screen.waitUntil(() -> activity.isFinishing());
        assertEquals("Enviado com sucesso. Obrigado.", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> posts = ReplacementServer.posts("app-envia-contacto.php");
        // The last post is taken because the server keeps every post to this script.
        Map<String, String> post = posts.get(posts.size() - 1);
        // The coduser comes from the detail screen's intent, 201, not from anything typed into the
        // form.
        assertEquals("201", post.get("coduser"));
        assertEquals(nome, post.get("nome"));
        assertEquals("ana@example.com", post.get("email"));
        assertEquals("Pedido de orçamento", post.get("mensagem"));
    }
}
