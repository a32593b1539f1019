package dravadex.infofunerais.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomListAdapterDistritos;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts by locality, first level: the districts of the local database, each with its alert
 * switch; a tap on a district opens its concelhos (AlertasConcelhosActivity).
 */
public class OFFAlertasActivity extends AppCompatActivity {

    private RecyclerView.Adapter adapter;

    /**
     * Start DataBase
     */
    protected FreguesiaDataSource datasource;

    private RecyclerView recyclerView;
    public RecyclerView.LayoutManager gLayoutManager;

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

        gLayoutManager = new GridLayoutManager(OFFAlertasActivity.this, 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Fills freguesiasList with this level's rows and gives the adapter that shows them: here the
     * districts; AlertasConcelhosActivity gives the concelhos of one district.
     */
    protected RecyclerView.Adapter createAdapter() {
        getItemsFromDb();
        return new CustomListAdapterDistritos(OFFAlertasActivity.this, freguesiasList, this, "lista_inactivos");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switches are read again from the database, as a lower level may have changed them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        datasource.close();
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

    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }

    public void getItemsFromDb() {

        freguesiasList.clear();

        datasource.open();
        freguesiasList.addAll(datasource.getAllDistritos());
    }
}
