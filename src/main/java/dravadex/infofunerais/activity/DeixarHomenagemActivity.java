/*
 * Gathers the tribute the user fills in and hands it to
 * EnviaRecomendacaoAmigoActivity.enviarFormulario, which checks the network and the fields and
 * then posts them in the background. The two extras are read once in onCreate and sent again on
 * every tap, ahead of the typed fields, so the server gets codfalecimento, tipo, nome and email in
 * that order.
 */
package dravadex.infofunerais.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dravadex.infofunerais.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Form that lights a candle (extra tipo "1") or leaves a flower (tipo "2") for the death notice
 * whose code comes in the extra "codfalecimento". The name is required, the email is not.
 */
public class DeixarHomenagemActivity extends AppCompatActivity {

    /**
     * One endpoint serves both kinds of tribute; the kind travels in the "tipo" pair, not in the
     * address.
     */
    private static final String url = "http://www.obituary-portal.example/app-insert-homenagem.php";

    public String codfalecimento;
    public String tipo;

    private EditText nome;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deixar_homenagem);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            codfalecimento = extras.getString("codfalecimento");
            tipo = extras.getString("tipo");
        }

        // Any tipo other than "2", a missing extra included, gets the candle title, yet the raw
        // tipo value is still what gets posted.
        if ("2".equals(tipo)) {
            setTitle(R.string.label_form_deixar_flor);
        } else {
            setTitle(R.string.label_form_acender_vela);
        }

        nome = (EditText) findViewById(R.id.nome);
        email = (EditText) findViewById(R.id.email);

        Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is built on each tap because enviarFormulario appends the fields to
                // it; reusing one list would send the fields of earlier taps again.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("codfalecimento", codfalecimento));
                nameValuePairList.add(new BasicNameValuePair("tipo", tipo));
                // The last array pairs with the fields: the name's message makes it required,
                // while 0 lets the email stay empty.
                EnviaRecomendacaoAmigoActivity.enviarFormulario(DeixarHomenagemActivity.this, url, nameValuePairList,
                        new String[]{"nome", "email"},
                        new EditText[]{nome, email},
                        new int[]{R.string.label_form_preencher_nome, 0});
            }
        });
    }

    /**
     * The Up arrow just finishes, back to whatever screen started this form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
