/*
 * Runs a one-time start-up step and otherwise only routes: each button opens one screen with a
 * plain intent that carries no extras. The "autostart_iniciado" flag in the private "preferences"
 * file limits the broadcast to once per install, so clearing app data sends it again.
 */
package dravadex.infofunerais.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import dravadex.infofunerais.R;
import dravadex.infofunerais.util.AutostartService;

/**
 * Launcher: four buttons to the death notices, the funeral homes and the two kinds of alerts.
 * The first time the app runs it asks AutostartService to schedule the alerts service, so the
 * alerts work before the next reboot.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // A missing flag reads as false, so the first launch, and any launch after the app data is
        // cleared, sends the broadcast.
        if (!preferences.getBoolean("autostart_iniciado", false)) {
            // The intent is explicit, so it reaches only the AutostartService component of this
            // app.
            sendBroadcast(new Intent(this, AutostartService.class));
            // apply writes in the background; the flag is set right after the broadcast, whether
            // or not the scheduling worked.
            preferences.edit().putBoolean("autostart_iniciado", true).apply();
        }

        Button buttonFalecimentos = (Button) findViewById(R.id.buttonFalecimentos);
        buttonFalecimentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FalecimentosActivity.class));
            }
        });

        Button buttonFunerarias = (Button) findViewById(R.id.buttonFunerarias);
        buttonFunerarias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FunerariasActivity.class));
            }
        });

        Button buttonAlertasLocalidades = (Button) findViewById(R.id.buttonAlertasLocalidades);
        buttonAlertasLocalidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alerts by locality start at the district level.
                startActivity(new Intent(MainActivity.this, OFFAlertasActivity.class));
            }
        });

        Button buttonAlertasFunerarias = (Button) findViewById(R.id.buttonAlertasFunerarias);
        buttonAlertasFunerarias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AlertasFunerariasActivity.class));
            }
        });
    }
}
