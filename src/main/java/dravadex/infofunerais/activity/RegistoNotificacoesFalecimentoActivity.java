/*
 * Registers one email for news on a death notice by posting it with the codfalecimento extra
 * through EnviaRecomendacaoAmigoActivity.enviarFormulario, which does the network check, the
 * empty-field check and the background post. The screen finishes itself only when the server
 * answers with success.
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
 * Form that registers an email to receive the news of the death notice whose code comes in the
 * extra "codfalecimento".
 */
public class RegistoNotificacoesFalecimentoActivity extends AppCompatActivity {

    /**
     * Registration endpoint; it receives codfalecimento, then email.
     */
    private static final String url = "http://www.obituary-portal.example/app-registo-notificacoes.php";

    public String codfalecimento;

    /**
     * The only input on this screen, and it is required.
     */
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registo_notificacoes_falecimento);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.label_form_registo_notificacoes);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            codfalecimento = extras.getString("codfalecimento");
        }

        email = (EditText) findViewById(R.id.email);

        Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh on each tap, since the shared method appends the email to it.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("codfalecimento", codfalecimento));
                // A blank or spaces-only email shows the fill-email toast; the format is not
                // checked here, so any non-empty text is posted.
                EnviaRecomendacaoAmigoActivity.enviarFormulario(RegistoNotificacoesFalecimentoActivity.this, url, nameValuePairList,
                        new String[]{"email"},
                        new EditText[]{email},
                        new int[]{R.string.label_form_preencher_email});
            }
        });
    }

    /**
     * Up finishes the form without registering.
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
