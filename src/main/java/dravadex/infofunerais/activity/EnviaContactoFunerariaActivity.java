/*
 * Sends a message to one funeral home through the shared
 * EnviaRecomendacaoAmigoActivity.enviarFormulario path, keyed by the coduser extra rather than by
 * a death-notice code. The post runs off the main thread, and the screen closes by itself only
 * when the server reports success.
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
 * Contact form sent to the funeral home whose code comes in the extra "coduser". Name, email and
 * message are required, the phone is not.
 */
public class EnviaContactoFunerariaActivity extends AppCompatActivity {

    /**
     * Funeral-home contact endpoint, on a different host from the death-notice forms.
     */
    private static final String url = "http://www.agency-directory.example/app-envia-contacto.php";

    /**
     * Stays null when the activity was started without extras, and is passed to the pair as it is.
     */
    public String coduser;

    private EditText nome;
    private EditText email;
    private EditText telefone;
    private EditText mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_envia_contacto_funeraria);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.label_form_contacto_funeraria);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            coduser = extras.getString("coduser");
        }

        nome = (EditText) findViewById(R.id.nome);
        email = (EditText) findViewById(R.id.email);
        telefone = (EditText) findViewById(R.id.telefone);
        mensagem = (EditText) findViewById(R.id.mensagem);

        Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list on each tap, because the shared method appends the typed fields to
                // it.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("coduser", coduser));
                // Fields are checked in the order nome, email, telefone, mensagem; a filled name
                // with an empty email stops at the email toast and posts nothing. The 0 for
                // telefone lets it stay empty.
                EnviaRecomendacaoAmigoActivity.enviarFormulario(EnviaContactoFunerariaActivity.this, url, nameValuePairList,
                        new String[]{"nome", "email", "telefone", "mensagem"},
                        new EditText[]{nome, email, telefone, mensagem},
                        new int[]{R.string.label_form_preencher_nome, R.string.label_form_preencher_email, 0, R.string.label_form_preencher_mensagem});
            }
        });
    }

    /**
     * Up closes the form without sending.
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
