/*
 * Sends a condolence through the same path as the other forms: the death-notice code read from the
 * extras in onCreate goes out on each tap, followed by the three typed fields, through
 * EnviaRecomendacaoAmigoActivity.enviarFormulario. On success the shared post task closes this
 * screen; on failure it stays open with the text kept, so the user can try again.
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
 * Form that leaves a condolence message on the death notice whose code comes in the extra
 * "codfalecimento". Name and message are required, the email is not.
 */
public class DeixarMensagemActivity extends AppCompatActivity {

    /**
     * Condolence endpoint; it receives the pairs codfalecimento, nome, email and mensagem,
     * form-encoded.
     */
    private static final String url = "http://www.obituary-portal.example/app-insert-condolencia.php";

    public String codfalecimento;

    private EditText nome;
    private EditText email;
    private EditText mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deixar_mensagem);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.label_form_deixar_mensagem);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            codfalecimento = extras.getString("codfalecimento");
        }

        nome = (EditText) findViewById(R.id.nome);
        email = (EditText) findViewById(R.id.email);
        mensagem = (EditText) findViewById(R.id.mensagem);

        Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on each tap, since enviarFormulario appends the typed fields to it.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("codfalecimento", codfalecimento));
                // With messages {name, 0, message}, name and message are checked in that order, so
                // when both are empty only the name toast shows; a blank email is posted as an
                // empty string.
                EnviaRecomendacaoAmigoActivity.enviarFormulario(DeixarMensagemActivity.this, url, nameValuePairList,
                        new String[]{"nome", "email", "mensagem"},
                        new EditText[]{nome, email, mensagem},
                        new int[]{R.string.label_form_preencher_nome, 0, R.string.label_form_preencher_mensagem});
            }
        });
    }

    /**
     * Up finishes the form without sending anything.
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
