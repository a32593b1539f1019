/*
 * Shows a one-column list of the freguesias that belong to the concelho whose id comes in the
 * intent extra "idconcelho", read from the local database through FreguesiaDataSource. onCreate
 * opens the data source, reads the extra, fills freguesiasList through getItemsFromDb, and only
 * then builds the adapter (in "lista_inactivos" mode) over that list. The data source is closed
 * again in onPause and onDestroy.
 */
package dravadex.infofunerais.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomListAdapterFreguesias;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.util.ArrayList;
import java.util.List;

public class AlertasFreguesiasActivity extends AppCompatActivity  {

    private static final String TAG = OFFAlertasActivity.class.getSimpleName();

    private CustomListAdapterFreguesias adapter;

    /**
     * Stays null when the activity starts without extras, and that null is then passed to
     * getFreguesiasById.
     */
    public String idconcelho;
    /**
     * Start DataBase
     */
    private FreguesiaDataSource datasource;

    private RecyclerView recyclerView;
    public RecyclerView.LayoutManager gLayoutManager;

    /**
     * One list instance is kept for the life of the activity; getItemsFromDb clears and refills it
     * rather than replacing it.
     */
    public List<Freguesia> freguesiasList = new ArrayList<Freguesia>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alertas_freguesias);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        /**
         * START DATABASE
         */
        datasource = new FreguesiaDataSource(this);
        datasource.open();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idconcelho = extras.getString("idconcelho");
        }

        // Runs before the adapter is created, so the adapter's first layout already has the rows.
        getItemsFromDb(idconcelho);

        // A span count of 1 makes the grid behave as a plain vertical list.
        gLayoutManager = new GridLayoutManager(AlertasFreguesiasActivity.this, 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        adapter = new CustomListAdapterFreguesias(AlertasFreguesiasActivity.this, freguesiasList, this, "lista_inactivos");
        recyclerView.setAdapter(adapter);

    }

    public boolean isOnline() {

        // With no active network netInfo is null and the result is false, while a network still
        // connecting counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        datasource.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating a menu, so the bar shows no items beyond the up arrow
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate just closes the activity; the call still falls
                // through to super.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void noInternetMessage() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    public void getItemsFromDb(String searchTerm) {

        // Clearing first makes a repeated call replace the rows instead of appending duplicates.
        freguesiasList.clear();

        List<Freguesia> freguesias;
        // Reopened here because onPause closes the data source.
        datasource.open();

        freguesias = datasource.getFreguesiasById(searchTerm);

        //in this loop it populates the freguesias list.
        for (Freguesia record : freguesias) {
            // Each record is copied field by field into a new Freguesia, so the list holds its own
            // objects rather than those returned by the query.
            Freguesia freguesia = new Freguesia();
            freguesia.setId(record.getId());
            freguesia.setFullname(record.getFullname());
            freguesia.setDistrito(record.getDistrito());
            freguesia.setConcelho(record.getConcelho());
            freguesia.setFreguesia(record.getFreguesia());
            freguesia.setIddistrito(record.getIddistrito());
            freguesia.setIdconcelho(record.getIdconcelho());
            freguesia.setIdfreguesia(record.getIdfreguesia());

            freguesiasList.add(freguesia);

        }

    }
}
