package dravadex.infofunerais.activity;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import dravadex.infofunerais.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Form that sends the death notice whose code comes in the extra "codfalecimento" to a friend
 * (name and email of the friend). Also holds the server answer shape (DataObject) and the post
 * task that all the form screens use.
 */
public class EnviaRecomendacaoAmigoActivity extends AppCompatActivity {

    private static final String url = "http://www.obituary-portal.example/app-envia-amigo.php";

    public String codfalecimento;

    private EditText nome;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_envia_recomendacao_amigo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.label_form_envia_amigo);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            codfalecimento = extras.getString("codfalecimento");
        }

        nome = (EditText) findViewById(R.id.nome);
        email = (EditText) findViewById(R.id.email);

        Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomeTexto = nome.getText().toString().trim();
                String emailTexto = email.getText().toString().trim();

                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
                } else if (nomeTexto.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_form_preencher_nome), Toast.LENGTH_LONG).show();
                } else if (emailTexto.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_form_preencher_email), Toast.LENGTH_LONG).show();
                } else {
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    nameValuePairList.add(new BasicNameValuePair("codfalecimento", codfalecimento));
                    nameValuePairList.add(new BasicNameValuePair("nome", nomeTexto));
                    nameValuePairList.add(new BasicNameValuePair("email", emailTexto));

                    new SendPostReqAsyncTask(EnviaRecomendacaoAmigoActivity.this, url, nameValuePairList).execute();
                }
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The server answers {"sucess":"1"} when it took the post, "0" otherwise.
     */
    public static class DataObject {
        private String sucess;

        public String getSucess() {
            return sucess;
        }
    }

    /**
     * Posts the pairs form-encoded to url. On "1" it shows a toast and closes the activity that
     * sent it; on anything else (or no answer) it shows an error toast and the form stays open.
     */
    public static class SendPostReqAsyncTask extends AsyncTask<Void, Void, String> {

        private Activity activity;
        private String url;
        private List<NameValuePair> nameValuePairList;

        public SendPostReqAsyncTask(Activity activity, String url, List<NameValuePair> nameValuePairList) {
            this.activity = activity;
            this.url = url;
            this.nameValuePairList = nameValuePairList;
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");

                httpPost.setEntity(urlEncodedFormEntity);

                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder stringBuilder = new StringBuilder();

                    String bufferedStrChunk = null;

                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }

                    return stringBuilder.toString();

                } catch (ClientProtocolException cpe) {
                    cpe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Gson gson = new Gson();
            DataObject obj = gson.fromJson(result, DataObject.class);

            if (obj != null && "1".equals(obj.getSucess())) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.label_form_envio_sucesso), Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.label_form_envio_erro), Toast.LENGTH_LONG).show();
            }
        }
    }
}
