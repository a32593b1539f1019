/*
 * Holds the send pipeline behind the form screens: the static enviarFormulario checks a form on
 * the main thread, and SendPostReqAsyncTask posts it, parses the answer into DataObject with Gson,
 * and then either finishes the calling activity or leaves it open. The other form activities only
 * build the leading pairs and three parallel arrays (field names, EditTexts, message ids) and call
 * in here. Nothing is shared between calls; each tap builds its own list and its own task.
 */
package dravadex.infofunerais.activity;

import android.app.Activity;
import android.content.Context;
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
 * (name and email of the friend). Also holds the server answer shape (DataObject) and the send
 * method and post task that all the form screens use.
 */
public class EnviaRecomendacaoAmigoActivity extends AppCompatActivity {

    /**
     * This screen's own endpoint; the other forms pass theirs to enviarFormulario.
     */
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
                // A new list on each tap: enviarFormulario appends to it, so a shared list would
                // pile up the fields of earlier taps.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("codfalecimento", codfalecimento));
                // Both the friend's name and the email are required here, since neither message id
                // is 0.
                enviarFormulario(EnviaRecomendacaoAmigoActivity.this, url, nameValuePairList,
                        new String[]{"nome", "email"},
                        new EditText[]{nome, email},
                        new int[]{R.string.label_form_preencher_nome, R.string.label_form_preencher_email});
            }
        });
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
     * Sends a form screen: with no network, or with a required field left empty, it shows a toast
     * and posts nothing; else each field's trimmed text goes under its name after the pairs given,
     * to url. A field whose message is 0 may stay empty.
     */
    public static void enviarFormulario(Activity activity, String url, List<NameValuePair> nameValuePairList, String[] nomes, EditText[] campos, int[] mensagens) {
        // The offline check comes first, so with no network no field toast shows, even when fields
        // are empty.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null netInfo means there is no active network at all; a connection still being set up
        // counts as online.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        // nomes and mensagens are read at the same index as campos, so each needs at least
        // campos.length entries.
        for (int i = 0; i < campos.length; i++) {
            // The text is trimmed, so a field holding only spaces counts as empty, and text is
            // sent without its outer spaces: "  Ana " goes as "Ana".
            String texto = campos[i].getText().toString().trim();
            // Returning here leaves the pairs already appended in the caller's list; the callers
            // make a new list on each tap, so those pairs are dropped.
            if (texto.isEmpty() && mensagens[i] != 0) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(mensagens[i]), Toast.LENGTH_LONG).show();
                return;
            }
            nameValuePairList.add(new BasicNameValuePair(nomes[i], texto));
        }

        // The list is handed to the task by reference, not copied; doInBackground reads it later
        // on a worker thread.
        new SendPostReqAsyncTask(activity, url, nameValuePairList).execute();
    }

    /**
     * The server answers {"sucess":"1"} when it took the post, "0" otherwise.
     */
    public static class DataObject {
        /**
         * Gson fills this from the JSON key of the same name; a missing key leaves it null, which
         * counts as failure.
         */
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

        /**
         * Kept for the toasts and finish in onPostExecute, so the task holds the activity until it
         * ends.
         */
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
                // Encoded as UTF-8, so accented text reaches the server as its UTF-8 bytes; "João"
                // goes as Jo%C3%A3o.
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");

                httpPost.setEntity(urlEncodedFormEntity);

                try {
                    // The body is read whatever the HTTP status; only its JSON content decides
                    // success.
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    StringBuilder stringBuilder = new StringBuilder();

                    String bufferedStrChunk = null;

                    // readLine drops line breaks, so a multi-line answer is joined into one string
                    // before Gson parses it.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }
                    bufferedReader.close();
                    httpClient.getConnectionManager().shutdown();

                    return stringBuilder.toString();

                } catch (ClientProtocolException cpe) {
                    cpe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }

            // Reached after any caught exception; onPostExecute then shows the error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Gson gson = new Gson();
            // A null result gives a null obj from Gson, so a missing answer falls into the error
            // branch.
            DataObject obj = gson.fromJson(result, DataObject.class);

            // Only the exact string "1" counts; "0", a missing field or a null object all show the
            // error toast.
            if (obj != null && "1".equals(obj.getSucess())) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.label_form_envio_sucesso), Toast.LENGTH_LONG).show();
                // Closing the sender returns the user to the screen that opened the form.
                activity.finish();
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.label_form_envio_erro), Toast.LENGTH_LONG).show();
            }
        }
    }
}
