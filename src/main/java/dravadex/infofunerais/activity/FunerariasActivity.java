/*
 * Shows a list of funeral homes fetched as a JSON array from a web service, sorted by distance
 * from the device when a location fix exists, and filtered by a place or by name chosen in two
 * autocomplete boxes. onCreate wires the views, the local place database and a network location
 * listener, then loadListFunerarias or loadListFunerariasWithIdFilter fill the shared
 * funerariaList through Volley callbacks. Every refresh or filter first clears that list, resets
 * the page counter and rebuilds the adapter. orderListByProximity writes a distance into each
 * entry, sorts the list and redraws it. Row buttons call back through MyMediatorInterface to open
 * details, directions or the dialer.
 */
package dravadex.infofunerais.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedListener;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedListenerNomeFuneraria;
import dravadex.infofunerais.adapter.CustomAutoCompleteView;
import dravadex.infofunerais.adapter.CustomListAdapterFunerarias;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.model.Funeraria;
import dravadex.infofunerais.util.FreguesiaDataSource;
import dravadex.infofunerais.util.MyMediatorInterface;
import dravadex.infofunerais.util.SortFunerarias;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunerariasActivity extends AppCompatActivity implements MyMediatorInterface {

    // Log tag
    private static final String TAG = FunerariasActivity.class.getSimpleName();

    // Funerarias json url
    private static final String url = "http://www.listing-service.example/get-funerarias-list.php";
    /**
     * Loading dialog for the current request; hidePDialog nulls it so that a second dismiss does
     * nothing.
     */
    private ProgressDialog pDialog;
    /**
     * Single backing list shared by every adapter built here, by the sorter and by the row click
     * handlers, which index it by adapter position.
     */
    private List<Funeraria> funerariaList = new ArrayList<Funeraria>();

    private RecyclerView.LayoutManager gLayoutManager;
    private RecyclerView recyclerView;
    private CustomListAdapterFunerarias adapter;
    /**
     * Page number for the next unfiltered load: 1 means the bare URL, and each load adds one, so
     * the second call asks for page 2.
     */
    private int counter_general = 1;
    /**
     * Set to 1 by setRecyclerView; while it is 0 the reset methods skip clearing, because no
     * adapter exists yet to notify.
     */
    private int loadedFirstTime = 0;

    public TextView message_no_results;
    public LinearLayout search_wrapper;

    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * Starts at latitude and longitude 0, which the response handlers read as "no fix yet" and
     * then skip the proximity sort.
     */
    private Location currentLocation;

    private FreguesiaDataSource datasource;
    public CustomAutoCompleteView autoCompleteFreguesia;
    public ArrayAdapter array_adapter_search_freguesia;

    /**
     * Holds a single blank entry as the first adapter data; the place click handler reads its
     * first element as the chosen place.
     */
    public String[] item = {" "};


    public CustomAutoCompleteView autoCompleteNomeFuneraria;

    public ArrayAdapter array_adapter_search_nome;

    /**
     * Names returned by getFunerariasNames; the name dropdown adapter is built on this same list.
     */
    public List<String> listaFunerarias = new ArrayList<String>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funerarias);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        search_wrapper = (LinearLayout) findViewById(R.id.search_wrapper);

        message_no_results = (TextView) findViewById(R.id.textMessageNoResults);

        // Placeholder at (0,0) so distanceTo in the listener always has a starting point before
        // any real fix arrives.
        currentLocation = new Location(" ");
        currentLocation.setLatitude(0);
        currentLocation.setLongitude(0);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Reacts to network location updates; registered only in configure_button once a location
        // permission is held.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (currentLocation!=null) {
                    // The first real fix is usually far from (0,0), so it passes the check and
                    // triggers the first sort; later fixes count only after a move of more than
                    // 200 m.
                    float distance = currentLocation.distanceTo(location);
                    if (distance > 200) {
                        // Keep the new location and reorder the list by proximity
                        currentLocation.setLatitude(location.getLatitude());
                        currentLocation.setLongitude(location.getLongitude());
                        // Writing into the existing object, rather than swapping the reference,
                        // keeps the value that the response handlers compare against 0.
                        orderListByProximity();

                    }
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
                // Sends the user to the system location settings whenever the network provider is
                // switched off.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        };

        // Must run before the autocomplete setup and before the log line at the end, since both
        // use datasource.
        loadDB();

        //initialize CustomAutoCompleteView
        autoCompleteFreguesia = (CustomAutoCompleteView) findViewById(R.id.autosearchfreguesia);


        //add the listener so it will tries to suggest while the user types
        autoCompleteFreguesia.addTextChangedListener(new CustomAutoCompleteTextChangedListener(this));


        //Basic array adapter
        array_adapter_search_freguesia = new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, item);
        autoCompleteFreguesia.setAdapter(array_adapter_search_freguesia);

        // Picks the most specific non-zero id of the chosen place: a freguesia id first, then
        // concelho, then distrito. For example a row with idfreguesia "0" and idconcelho "12"
        // filters by concelho 12; if all three are "0", nothing is reloaded.
        AdapterView.OnItemClickListener autoItemSelectedListener = new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the name box so the name search and the place search never show at the
                // same time.
                autoCompleteNomeFuneraria.setText("");

                // the selected localidade is taken from item[0]
                String data = item[0];
                if (!data.isEmpty()) {
                    datasource.open();
                    // Looks up the place record again by its display text, because the dropdown
                    // gives only a string.
                    List<Freguesia> localidades = datasource.readLocalidadeIdBySearchTerm(data);
                    if (!localidades.get(0).getIdfreguesia().equals("0")) {
                        String idClickedLocalidade = localidades.get(0).getIdfreguesia();
                        resetListWithIdFilter(idClickedLocalidade,"idfreguesia");


                    }
                    else {
                        if (!(localidades.get(0).getIdconcelho().equals("0"))){
                            String idClickedLocalidade = localidades.get(0).getIdconcelho();
                            resetListWithIdFilter(idClickedLocalidade,"idconcelho");


                        }
                        else {
                            if (!(localidades.get(0).getIddistrito().equals("0"))){
                                String idClickedLocalidade = localidades.get(0).getIddistrito();
                                resetListWithIdFilter(idClickedLocalidade,"iddistrito");


                            }

                        }
                    }
                }
            }
        };

        autoCompleteFreguesia.setOnItemClickListener(autoItemSelectedListener);


        /*********
         * Setup search by funeraria name
         */

        //initialize CustomAutoCompleteView
        autoCompleteNomeFuneraria = (CustomAutoCompleteView) findViewById(R.id.autosearchnome);


        //add the listener so it will tries to suggest while the user types
        autoCompleteNomeFuneraria.addTextChangedListener(new CustomAutoCompleteTextChangedListenerNomeFuneraria(this));


        //Basic array adapter
        array_adapter_search_nome = new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, listaFunerarias);
        autoCompleteNomeFuneraria.setAdapter(array_adapter_search_nome);

        AdapterView.OnItemClickListener autoItemSelectedListenerNomeFuneraria = new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the place box, mirroring the place handler, then filters by the selected
                // name.
                autoCompleteFreguesia.setText("");


                String data = parent.getItemAtPosition(position).toString();
                if (!data.isEmpty()) {
                    resetListWithIdFilter(data,"nomefuneraria");
                }
            }
        };

        autoCompleteNomeFuneraria.setOnItemClickListener(autoItemSelectedListenerNomeFuneraria);





        // Both the adapter and the first load are skipped when offline, so later code that touches
        // adapter must first pass isOnline.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        if (isOnline()) {
            setRecyclerView();
            loadListFunerarias();
            //Check if the permissions are granted for location manager
            configure_button();

        }
        else {
            noInternetMessage();
        }


        // Debug log of the row count of the local notification table; it relies on loadDB having
        // opened datasource.
        Log.d("dbsize", "notificacoes size: " + datasource.getAllNotificacoes().size());

    }
    /**
     * Reports true while a network is connected or connecting, and false when the system has no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity if a request is
        // still pending.
        hidePDialog();

        // Closed here after loadDB opened it; the click handler and getItemsFromDb reopen it on
        // each use.
        datasource.close();

        //Remove the listener you previously added
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission, request it again
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                        , android.Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.INTERNET
                }, 10);
            }


        }
        else {
            locationManager.removeUpdates(listener);
        }


    }

    /**
     * Safe to call more than once: the null check and reset make repeat calls do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


    //Function to retrieve the data
    public void loadListFunerarias(){
        //Use this to load different urls, depending of the number of the counter general
        // first time load the url without the counter, then increment the counter
        String url_to_use = url;
        // check if there is a counter to alter the url
        if (counter_general>1) {
            url_to_use = url+"?page="+counter_general;
        }
        counter_general++;

        // A new adapter over the same list is attached on every load, so rows already in
        // funerariaList stay visible while the request runs.
        adapter = new CustomListAdapterFunerarias(this, funerariaList,this);
        recyclerView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();


        JsonArrayRequest funerariasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Show hidden search wrapper
                        FunerariasActivity.this.search_wrapper.setVisibility(View.VISIBLE);

                        // Hide the progress dialog
                        hidePDialog();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // A missing key makes getString throw, so only that entry is skipped
                            // and the rest of the array is still added.
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Funeraria funeraria = new Funeraria();
                                funeraria.setNome(obj.getString("nome"));
                                funeraria.setEndereco(obj.getString("endereco"));
                                funeraria.setImagem(obj.getString("imagem"));
                                funeraria.setCoduser(obj.getString("coduser"));

                                funeraria.setLatitude(obj.getString("latitude"));
                                funeraria.setLongitude(obj.getString("longitude"));
                                // Distance starts at "0"; orderListByProximity fills it in only
                                // when a location fix exists.
                                funeraria.setDistance("0");
                                funeraria.setSede(obj.getString("sede"));
                                funeraria.setIdmoradasecundaria(obj.getString("idmoradasecundaria"));
                                funeraria.setTelefoneapp(obj.getString("telefoneapp"));

                                // adding funeraria to the list
                                funerariaList.add(funeraria);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Latitude exactly 0 marks the placeholder from onCreate, so the list is
                        // only redrawn; any other value means a real fix and the list is sorted
                        // first.
                        if (currentLocation!=null) {
                            if (currentLocation.getLatitude()==0) {
                                adapter.notifyDataSetChanged();

                            }
                            else {
                                orderListByProximity();

                            }
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is hidden; the search boxes stay hidden and nothing
                // is added to the list.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // hide the progress dialog
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(funerariasReq);
    }


    /**
     * Sets a one-column grid, marks the first setup done and hides the no-results message, so a
     * previous empty-filter message is cleared on each reload.
     */
    public void setRecyclerView(){
        gLayoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(gLayoutManager);

        //Set animator for the scroller
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Set flag
        loadedFirstTime = 1;
        message_no_results.setVisibility(View.GONE);
    }

    /**
     * Full refresh from the menu: once set up, it empties the list, resets paging to the first
     * page and clears both search boxes before loading again; offline it only shows a toast.
     */
    public void resetList(){
        if (isOnline()) {
            // The list is only cleared after a first successful setup, and the adapter is told
            // that its rows are gone.
            if (loadedFirstTime == 1) {
                funerariaList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.clearOnScrollListeners();
                counter_general = 1;
                autoCompleteFreguesia.setText("");
                autoCompleteNomeFuneraria.setText("");
            }
            setRecyclerView();
            loadListFunerarias();
        }
        else {
            noInternetMessage();
        }
    }

    /**
     * Same reset as resetList but keeps the search box text, since the click handlers already
     * cleared the other box, then loads with a filter.
     */
    public void resetListWithIdFilter(String idClickedLocalidade, String tipo){
        if (isOnline()) {
            if (loadedFirstTime == 1) {
                funerariaList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.clearOnScrollListeners();
                counter_general = 1;
            }
            setRecyclerView();
            loadListFunerariasWithIdFilter(idClickedLocalidade, tipo);
        }
        else {
            noInternetMessage();
        }
    }

    /**
     * Builds a filtered URL from tipo, where an unknown tipo falls back to the unfiltered URL,
     * then loads and parses as loadListFunerarias does, without paging.
     */
    public void loadListFunerariasWithIdFilter(String idClickedLocalidade, String tipo){
        String url_to_use = url;

        if (tipo.equals("idfreguesia")) {
            url_to_use = url+"?idfreguesia="+idClickedLocalidade;
        }
        else {
            if (tipo.equals("idconcelho")) {
                url_to_use = url+"?idconcelho="+idClickedLocalidade;
            }
            else {
                if (tipo.equals("iddistrito")) {
                    url_to_use = url+"?iddistrito="+idClickedLocalidade;
                }
                else {
                    if (tipo.equals("nomefuneraria")) {
                        // Decomposes accented letters and drops the non-ASCII marks, then
                        // lowercases: "São João" becomes "sao joao".
                        String nomeSearch = Normalizer.normalize(idClickedLocalidade, Normalizer.Form.NFD);
                        nomeSearch = nomeSearch.replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                        url_to_use = url+"?nomefuneraria="+nomeSearch;
                    }
                }
            }
        }

        // Only spaces, ampersands and double quotes are percent-encoded, so "sao joao" is sent as
        // "sao%20joao" and an ampersand in a name cannot start a new query parameter.
        url_to_use = url_to_use.replace(" ", "%20");
        url_to_use = url_to_use.replace("&", "%26");
        url_to_use = url_to_use.replace("\"", "%22");



        adapter = new CustomListAdapterFunerarias(this, funerariaList,this);
        recyclerView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();


        // Unlike the unfiltered load, this success path does not touch the search wrapper, which
        // is already visible after the first load.
        JsonArrayRequest funerariasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        // Hide the progress dialog
                        hidePDialog();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Funeraria funeraria = new Funeraria();
                                funeraria.setNome(obj.getString("nome"));
                                funeraria.setEndereco(obj.getString("endereco"));
                                funeraria.setImagem(obj.getString("imagem"));
                                funeraria.setCoduser(obj.getString("coduser"));

                                funeraria.setLatitude(obj.getString("latitude"));
                                funeraria.setLongitude(obj.getString("longitude"));
                                funeraria.setDistance("0");
                                funeraria.setSede(obj.getString("sede"));
                                funeraria.setIdmoradasecundaria(obj.getString("idmoradasecundaria"));
                                funeraria.setTelefoneapp(obj.getString("telefoneapp"));

                                // adding funeraria to the list
                                funerariaList.add(funeraria);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        if (currentLocation!=null) {
                            if (currentLocation.getLatitude()==0) {
                                adapter.notifyDataSetChanged();

                            }
                            else {
                                orderListByProximity();

                            }
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Shows the no-results text only when the request fails; an empty array leaves the
                // list empty with no message.
                FunerariasActivity.this.message_no_results.setVisibility(View.VISIBLE);
                // hide the progress dialog
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(funerariasReq);
    }


/* Refresh Button*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_falecimentos, menu);
        return true;
    }

    /**
     * Home closes the activity; refresh reloads the full list from the first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return super.onOptionsItemSelected(item);
            case R.id.action_refresh:
                resetList();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void noInternetMessage() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();

    }

    //Buttons Click Handler
    @Override
    public void userItemClick(int pos, String tipo) {

        Intent intent = new Intent(getApplicationContext(),DetailFunerariaActivity.class);
        intent.putExtra("coduser", funerariaList.get(pos).getCoduser());
        intent.putExtra("nome_funeraria",funerariaList.get(pos).getNome());
        intent.putExtra("latitude",funerariaList.get(pos).getLatitude());
        intent.putExtra("longitude",funerariaList.get(pos).getLongitude());

        intent.putExtra("sede",funerariaList.get(pos).getSede());
        intent.putExtra("idmoradasecundaria",funerariaList.get(pos).getIdmoradasecundaria());

        startActivity(intent);

    }

    //Buttons Click Handler
    public void userItemClickObterDireccoes(int pos) {

        if (!(funerariaList.get(pos).getLatitude().isEmpty()) && !(funerariaList.get(pos).getLatitude().equals("0")) && !(funerariaList.get(pos).getLongitude().isEmpty()) && !(funerariaList.get(pos).getLongitude().equals("0"))) {

            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + funerariaList.get(pos).getLatitude() + "," + funerariaList.get(pos).getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Setting the package limits the intent to the maps app that handles this navigation
            // URI scheme.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);

        } else {

            //indicar erro ao utilizador
            Toast.makeText(this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();

        }

    }



    //Buttons Click Handler
    public void userItemClickLigar(int pos) {
        if (!funerariaList.get(pos).getTelefoneapp().isEmpty()) {
            if (isOnline()) {
                sendPostRequest(funerariaList.get(pos).getCoduser());
            }
            // abrir o telefone para indicar o numero correcto
            Intent callIntent = new Intent(Intent.ACTION_DIAL);

            callIntent.setData(Uri.parse("tel:" + funerariaList.get(pos).getTelefoneapp()));

            startActivity(callIntent);
        } else {
            //indicar erro ao utilizador
            Toast.makeText(this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
        }

    }




    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull  String[] permissions,  @NonNull  int[] grantResults)
    {
        // Runs only when a location permission was granted; a denial is not asked again here.
        if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED))
            configure_button();
    }

    /**
     * Asks for location permissions when neither is held; otherwise it seeds currentLocation from
     * the last known network fix and registers the listener.
     */
    void configure_button(){
        // first check for permissions
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission, request it
            if (Build.VERSION.SDK_INT >= 23) {
                // Runtime requests exist only from API 23, so on older versions nothing happens
                // here and updates are never registered.
                requestPermissions(new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                        , android.Manifest.permission.ACCESS_FINE_LOCATION
                        , android.Manifest.permission.INTERNET
                }, 10);
            }


        } else {
            //Check if current location is set
            if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!=null) {
                //Get current location from previous data
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }

            //Update current location
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 5, listener);

        }
    }

    /*
    * Order the main list to show the nearest funerarias first
    * */
    void orderListByProximity(){
        LatLng locationCurrent = new LatLng( currentLocation.getLatitude() , currentLocation.getLongitude() );

        for (Funeraria agencia : funerariaList) {
            if (!(agencia.getLatitude().isEmpty()) && !(agencia.getLatitude().equals("0")) && !(agencia.getLongitude().isEmpty()) && !(agencia.getLongitude().equals("0"))) {
                //get Distance between current Location and this place
                String distance = distance(currentLocation.getLatitude(),currentLocation.getLongitude(),Double.parseDouble(agencia.getLatitude()),Double.parseDouble(agencia.getLongitude()));

                //add this distance info to agencia
                agencia.setDistance(distance);
            }
            else {
                agencia.setDistance("0");
            }
        }

        Collections.sort(funerariaList, new SortFunerarias(locationCurrent));
        adapter.notifyDataSetChanged();

    }

    /* Distance between two points in latitude and longitude,
     returned in kilometers formatted with two decimals */
    public String distance(double lat1, double lon1, double lat2, double lon2) {

        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);


        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        float distanceInMeters =  loc1.distanceTo(loc2);

        //Transform to kilometers
        distanceInMeters = distanceInMeters/1000;
        // String.format uses the default locale, so the decimal separator may be a comma, such as
        // "1,53".
        return String.format("%.2f", distanceInMeters);
    }


/********************************* TEXTVIEW *******************************/
    /*
     * Loads the database, and gets the list of the items
     */
    private void loadDB() {
        datasource = new FreguesiaDataSource(this);
        datasource.open();
        getItemsFromDb(" ");
    }

    /*
    * This will retrieve the Items from the database
     */
    public String[] getItemsFromDb(String searchTerm){
        // add items on the array dynamically
        List<Freguesia> localidades;
        if (!searchTerm.isEmpty()) {
            datasource.open();
            localidades = datasource.readBySearchTerm(searchTerm);
        }
        else {
            datasource.open();
            localidades = datasource.readBySearchTerm(" ");
        }
        int rowCount = localidades.size();

        // This local array shadows the item field, so the field is not changed by this method.
        String[] item = new String[rowCount];
        int x = 0;

        for (Freguesia record : localidades) {

            item[x] = record.getFullname();
            x++;
        }

        return item;

    }


    /*********************************************************************************/
    //ajax
    public void getFunerariasNames(String searchTerm) {
        String nomeSearch = Normalizer.normalize(searchTerm, Normalizer.Form.NFD);
        nomeSearch = nomeSearch.replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        String url_to_use = url+"?termo="+nomeSearch;
        url_to_use = url_to_use.replace(" ", "%20");
        // Only spaces and ampersands are encoded here, unlike the filter URL, which also encodes
        // double quotes.
        url_to_use = url_to_use.replace("&", "%26");


        JsonArrayRequest nomesReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Each response replaces the earlier suggestions rather than adding to
                        // them, so replies to earlier keystrokes do not pile up.
                        listaFunerarias.clear();

                        if (response.length()>0) {
                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    listaFunerarias.add(obj.getString("nome"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            listaFunerarias.clear();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // A failed request leaves no suggestions rather than stale ones.
                listaFunerarias.clear();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(nomesReq);

    }

    /*************************************************************************************/

    // Register the call click for the agencia
    private void sendPostRequest(String codeuser_field) {

        // Local class, so a new task object is made for each call, since an AsyncTask can be
        // executed only once.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                String paramCoduser = params[0];

                HttpClient httpClient = new DefaultHttpClient();

                // In a POST request, we don't pass the values in the URL.
                //Therefore we use only the web page URL as the parameter of the HttpPost argument
                HttpPost httpPost = new HttpPost("http://www.listing-service.example/app-insert-click-agencia.php");

                //Things we need to pass with the POST request
                BasicNameValuePair coduserBasicNameValuePair = new BasicNameValuePair("coduser", paramCoduser);


                // We add the content that we want to pass with the POST request to as name-value pairs
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(coduserBasicNameValuePair);


                try {
                    // UrlEncodedFormEntity is an entity composed of a list of url-encoded pairs.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");

                    // setEntity() hands the entity (here it is urlEncodedFormEntity) to the request.
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        InputStream inputStream = httpResponse.getEntity().getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        // Lines are joined with no separator, which is enough for the single JSON
                        // object parsed afterwards.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }
                        bufferedReader.close();
                        // The client is shut down only on the success path; the catch blocks fall
                        // through to return null.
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

                // Null marks any failure; Gson then parses null into a null object, which the
                // check below handles.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Gson gson = new Gson();
                // Reuses the response type declared in EnviaRecomendacaoAmigoActivity to read the
                // success flag.
                EnviaRecomendacaoAmigoActivity.DataObject obj = gson.fromJson(result, EnviaRecomendacaoAmigoActivity.DataObject.class);

                if(obj != null && "1".equals(obj.getSucess())){
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(codeuser_field);
    }


}
