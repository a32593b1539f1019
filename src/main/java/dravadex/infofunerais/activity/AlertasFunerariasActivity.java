/*
 * Lists funeral homes (name and coduser) fetched from a server as a JSON array through Volley, and
 * lets the user narrow the list either by a location picked in an autocomplete backed by the local
 * FreguesiaDataSource or by a funeral home name picked in a second autocomplete whose suggestions
 * also come from the server. onCreate opens the database, wires both autocompletes and, when
 * online, loads the unfiltered list. A pick in either box goes through resetListWithIdFilter,
 * which empties funerariaList and calls loadListFunerariasWithIdFilter. Both load methods only
 * append to funerariaList, so every reload must clear it first. pDialog is shared by both loaders
 * and hidePDialog.
 */
package dravadex.infofunerais.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeFuneraria;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeLocalidade;
import dravadex.infofunerais.adapter.CustomAutoCompleteView;
import dravadex.infofunerais.adapter.CustomListAdapterAlertasFunerarias;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.model.Funeraria;
import dravadex.infofunerais.util.FreguesiaDataSource;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertasFunerariasActivity extends AppCompatActivity {

    // Alertas Funerarias
    private static final String url = "http://www.funeral-notices.example/get-funerarias-list-simple.php";

    private static final String TAG = OFFAlertasActivity.class.getSimpleName();

    private CustomListAdapterAlertasFunerarias adapter;

    /**
     * Start DataBase
     */
    private FreguesiaDataSource datasource;

    private RecyclerView recyclerView;
    public RecyclerView recyclerViewReference;

    public CustomAutoCompleteView autoCompleteFreguesia;
    public CustomAutoCompleteView autoCompleteNomeFuneraria;

    private ProgressDialog pDialog;
    /**
     * Filled only by network responses, which always append; resetList and resetListWithIdFilter
     * clear it before reloading.
     */
    private List<Funeraria> funerariaList = new ArrayList<Funeraria>();
    public List<Freguesia> freguesiasList = new ArrayList<Freguesia>();
    private RecyclerView.LayoutManager gLayoutManager;

    private int counter_general = 1;
    /**
     * Set to 1 by onCreate and setRecyclerView; the reset methods clear the old rows only when it
     * is 1.
     */
    private int loadedFirstTime = 0;
    private LocationManager locationManager;
    private LocationListener listener;
    private Location currentLocation;
    public ArrayAdapter array_adapter_search_freguesia;
    public ArrayAdapter array_adapter_search_nome;
    public TextView message_no_results;
    public String iddistrito;

    public LinearLayout search_wrapper;

    /**
     * Dropdown entries for the location autocomplete; the location click handler reads item[0] as
     * the chosen location, and it starts as a single space.
     */
    public String[] item = new String[]{" "};
    /**
     * Backs array_adapter_search_nome; getFunerariasNames clears it and refills it from the
     * server.
     */
    public List<String> listaFunerarias = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alertas_funerarias2);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Search on top
        search_wrapper = (LinearLayout) findViewById(R.id.search_wrapper);
        message_no_results = (TextView) findViewById(R.id.textMessageNoResults);

        // The database must be open before the autocomplete listeners below can query it.
        loadDB();

        // Search - Get Autocomplete View
        autoCompleteFreguesia = (CustomAutoCompleteView) findViewById(R.id.autosearchfreguesia);
        // Add the text changed listener
        autoCompleteFreguesia.addTextChangedListener(new CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeLocalidade(this));

        array_adapter_search_freguesia = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, item);
        autoCompleteFreguesia.setAdapter(array_adapter_search_freguesia);

        // set an onItemSelectedListener on the AutoCompleteTextView
        AdapterView.OnItemClickListener autoItemSelectedListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Clear search by NOME FUNERARIA
                autoCompleteNomeFuneraria.setText("");

                // let's get the selected location.
                String data = item[0];

                // An empty selection leaves the list unchanged.
                if (!data.isEmpty()) {

                    // Get selected object in ArrayAdapter on click
                    //Level 1.
                    String idClickedLocalidade = "";
                    datasource.open();
                    // Only the first matching row is used.
                    List<Freguesia> localidades = datasource.readLocalidadeIdBySearchTerm(data);

                    // The most specific level is chosen first: a value of "0" at a level moves the
                    // lookup to the next broader one, so a row with idfreguesia "0" and idconcelho
                    // "12" filters by idconcelho=12.
                    if (!localidades.get(0).getIdfreguesia().equals("0")) {
                        idClickedLocalidade = localidades.get(0).getIdfreguesia();
                        resetListWithIdFilter(idClickedLocalidade, "idfreguesia");
                    } else {
                        if (!localidades.get(0).getIdconcelho().equals("0")) {
                            idClickedLocalidade = localidades.get(0).getIdconcelho();
                            resetListWithIdFilter(idClickedLocalidade, "idconcelho");
                        } else {

                            if (!localidades.get(0).getIddistrito().equals("0")) {
                                idClickedLocalidade = localidades.get(0).getIddistrito();
                                resetListWithIdFilter(idClickedLocalidade, "iddistrito");
                            }
                        }
                    }

                }
            }
        };

        autoCompleteFreguesia.setOnItemClickListener(autoItemSelectedListener);

        // Search - Get Autocomplete View
        autoCompleteNomeFuneraria = (CustomAutoCompleteView) findViewById(R.id.autosearchnome);
        // Add the text changed listener
        autoCompleteNomeFuneraria.addTextChangedListener(new CustomAutoCompleteTextChangedListenerAlertasFunerariasNomeFuneraria(this));

        array_adapter_search_nome = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, listaFunerarias);
        autoCompleteNomeFuneraria.setAdapter(array_adapter_search_nome);

        // set an onItemSelectedListener on the AutoCompleteTextView
        AdapterView.OnItemClickListener autoItemSelectedListenerNomeFuneraria = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Clear search by NOME FREGUESIA
                autoCompleteFreguesia.setText("");

                // let's get the selected name.
                String data = parent.getItemAtPosition(position).toString();

                if (!data.isEmpty()) {

                    // Reset and change adapter methods with id filter
                    resetListWithIdFilter(data, "nomefuneraria");

                }
            }
        };

        autoCompleteNomeFuneraria.setOnItemClickListener(autoItemSelectedListenerNomeFuneraria);

        // Offline, only a toast is shown and no list request is made.
        if (isOnline()) {
            setRecyclerView();
            loadListFunerarias();
        } else {
            noInternetMessage();
        }

        // Runs whether or not the device is online, so the RecyclerView always gets a layout
        // manager.
        gLayoutManager = new GridLayoutManager(AlertasFunerariasActivity.this, 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadedFirstTime = 1;

        // Volley delivers responses later on the main thread, so this adapter exists by the time
        // the onResponse handler calls notifyDataSetChanged.
        adapter = new CustomListAdapterAlertasFunerarias(AlertasFunerariasActivity.this, funerariaList, this);
        recyclerView.setAdapter(adapter);

    }

    public boolean isOnline() {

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
        getMenuInflater().inflate(R.menu.menu_falecimentos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                // Refresh reloads the unfiltered list and consumes the event; home breaks out to
                // super.
                resetList();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Closed on pause; the click handler and getItemsFromDb call open before each query, so it
        // is reopened when needed.
        datasource.close();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, since the list may have changed while the activity was paused.
        adapter.notifyDataSetChanged();

    }

    private void hidePDialog() {
        // Repeated calls do nothing, because pDialog is set to null after the first dismiss.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    public void loadListFunerarias() {

        // A new dialog is created for each load and replaces the earlier reference.
        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest funerariasReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Show search form
                        search_wrapper.setVisibility(View.VISIBLE);

                        hidePDialog();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // Each element has its own try, so an element missing "nome" or
                            // "coduser" is skipped while the rest are still added.
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                Funeraria funeraria = new Funeraria();
                                funeraria.setNome(obj.getString("nome"));
                                funeraria.setCoduser(obj.getString("coduser"));

                                // adding funeraria to funerariaList
                                funerariaList.add(funeraria);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only logged and the dialog dismissed; funerariaList
                // keeps whatever it held.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(funerariasReq);

    }

    /**
     * **************************************************
     * START METHODS TO SEARCH LOCATION
     * ****************************************************
     */
    private void loadDB() {

        datasource = new FreguesiaDataSource(AlertasFunerariasActivity.this);
        datasource.open();
    }


    /**
     * Returns the full names of local rows that match searchTerm, one array entry per row (three
     * rows give a three-element array). An empty term is queried as a single space. The local
     * array hides the item field, which is not changed here.
     */
    public String[] getItemsFromDb(String searchTerm) {
        List<Freguesia> localidades;
        if (!searchTerm.isEmpty()) {
            datasource.open();

            localidades = datasource.readBySearchTerm(searchTerm);
        } else {
            datasource.open();

            localidades = datasource.readBySearchTerm(" ");
        }

        int rowCount = localidades.size();

        String[] item = new String[rowCount];
        int x = 0;

        //in this loop it populates the location names array.
        for (Freguesia record : localidades) {

            item[x] = record.getFullname();
            x++;
        }

        return item;
    }

    /**
     * Asks the server for funeral home names matching searchTerm to fill the name suggestions. NFD
     * splits accented letters into a base letter and a combining mark, the regex removes the
     * non-ASCII marks, and the result is lowercased, so "São José" becomes "sao jose".
     */
    public void getFunerariasNames(String searchTerm) {

        // Remove all diacritics
        String url_to_use = url + "?termo=" + Normalizer.normalize(searchTerm, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        // Only spaces and ampersands are escaped; an unescaped & in the term would start a new
        // query parameter. "sao jose" becomes "sao%20jose".
        url_to_use = url_to_use.replace(" ", "%20").replace("&", "%26");

        // Creating volley request obj
        JsonArrayRequest nomesReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Old suggestions are dropped so each response replaces the previous set
                        // instead of adding to it.
                        listaFunerarias.clear();
                        if (response.length() > 0) {

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);

                                    listaFunerarias.add(obj.getString("nome"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Clear list of options
                            listaFunerarias.clear();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // On error the suggestions are emptied rather than left from an earlier term.
                listaFunerarias.clear();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(nomesReq);

    }

    /***************************************************
     * END METHODS TO SEARCH LOCATION
     ****************************************************/

    /***************************************************
     * START RESET LISTS
     ****************************************************/

    public void setRecyclerView() {

        // Span count 1 gives a single vertical column, as in onCreate.
        gLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //RecyclerView First-time load
        loadedFirstTime = 1;
        //Remove Info Text
        message_no_results.setVisibility(View.GONE);

    }

    /**
     * Reloads the full list and empties both search boxes; when offline it shows a toast and
     * changes nothing.
     */
    public void resetList() {
        if (isOnline()) {
            //Check if it's already running
            //Clean list to reset State and reload
            if (loadedFirstTime == 1) {
                funerariaList.clear();
                adapter.notifyDataSetChanged();

                //Reset Recycler View and count
                recyclerView.clearOnScrollListeners();
                counter_general = 1;

                // Unlike resetListWithIdFilter, a full reset empties both search boxes.
                autoCompleteFreguesia.setText("");
                autoCompleteNomeFuneraria.setText("");
            }
            setRecyclerView();
            loadListFunerarias();
        } else {
            noInternetMessage();
        }
    }

    /**
     * tipo selects the query parameter in loadListFunerariasWithIdFilter; a value other than the
     * four it knows loads the unfiltered list.
     */
    public void resetListWithIdFilter(String id, String tipo) {
        if (isOnline()) {
            //Check if it's already running
            //Clean list to reset State and reload
            if (loadedFirstTime == 1) {
                funerariaList.clear();
                adapter.notifyDataSetChanged();

                //Reset Recycler View and count
                recyclerView.clearOnScrollListeners();
                counter_general = 1;
            }
            setRecyclerView();
            loadListFunerariasWithIdFilter(id, tipo);
        } else {
            noInternetMessage();
        }
    }

    public void noInternetMessage() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
    }

    /***************************************************
     * END RESET LISTS
     ****************************************************/

    public void loadListFunerariasWithIdFilter(String id, String tipo) {

        // CAMPOS
        String url_to_use = url;
        // The parameter name always matches tipo, and id is appended raw for the numeric levels.
        if (tipo.equals("idfreguesia")) {
            url_to_use = url + "?idfreguesia=" + id;
        } else if (tipo.equals("idconcelho")) {
            url_to_use = url + "?idconcelho=" + id;
        } else if (tipo.equals("iddistrito")) {
            url_to_use = url + "?iddistrito=" + id;
        } else if (tipo.equals("nomefuneraria")) {
            // Names are normalized the same way as in getFunerariasNames, so "Funerária X" is sent
            // as "funeraria x".
            url_to_use = url + "?nomefuneraria=" + Normalizer.normalize(id, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        }
        // Escaping runs on the whole URL after the filter is appended, so spaces, ampersands and
        // double quotes inside id are also escaped: "funeraria x" becomes "funeraria%20x".
        url_to_use = url_to_use.replace(" ", "%20").replace("&", "%26").replace("\"", "%22");

        // A new adapter over the same funerariaList is installed for each filtered load; the
        // response handler reads the adapter field when it runs, so it notifies this newest one.
        adapter = new CustomListAdapterAlertasFunerarias(this, funerariaList, this);
        recyclerView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest funerariasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The dialog is dismissed before parsing, so it closes even if parsing
                        // skips every element.
                        hidePDialog();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                Funeraria funeraria = new Funeraria();
                                funeraria.setNome(obj.getString("nome"));
                                funeraria.setCoduser(obj.getString("coduser"));

                                // adding funeraria to funerariaList
                                funerariaList.add(funeraria);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Only the filtered loader shows the no-results text on error; setRecyclerView
                // hides it again on the next load.
                message_no_results.setVisibility(View.VISIBLE);
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(funerariasReq);

    }
}
