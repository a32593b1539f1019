package dravadex.infofunerais.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import dravadex.infofunerais.R;

/**
 * Hands the PDF poster at the extra "imagemurl" to the device's PDF viewer and closes; a toast
 * says so when no viewer is installed. The extra "titulofalecimento" is not needed here.
 */
public class MostrarCartazPdf extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imagemurl = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagemurl = extras.getString("imagemurl");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(imagemurl), "application/pdf");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_sem_leitor_pdf), Toast.LENGTH_LONG).show();
        }

        finish();
    }
}
