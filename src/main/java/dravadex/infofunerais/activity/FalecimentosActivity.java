/*
 * Shows a two-column grid of death notices loaded page by page as JSON arrays from a remote list
 * endpoint, and lets the user narrow it by locality or by name. onCreate wires two autocomplete
 * fields and a search button. If a network is available, it also builds the grid, requests the
 * first page and attaches an endless-scroll listener that requests later pages. Every load path
 * shares falecimentoList, which responses append to, and counter_general, the next page number;
 * the reset methods clear both before a fresh or filtered load. Tapping a grid item opens a detail
 * screen, passing that row's fields as intent extras.
 */
package dravadex.infofunerais.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedFalecimentoListener;
import dravadex.infofunerais.adapter.CustomAutoCompleteTextChangedListenerNomeFalecimento;
import dravadex.infofunerais.adapter.CustomAutoCompleteView;
import dravadex.infofunerais.adapter.CustomListAdapter;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Falecimento;
import dravadex.infofunerais.model.Freguesia;
import dravadex.infofunerais.util.EndlessRecyclerOnScrollListener;
import dravadex.infofunerais.util.FreguesiaDataSource;
import dravadex.infofunerais.util.MyMediatorInterface;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyMediatorInterface so that each CustomListAdapter built here can report item taps
 * back through userItemClick with a list position.
 */
public class FalecimentosActivity extends AppCompatActivity implements MyMediatorInterface {

    private static final String TAG = FalecimentosActivity.class.getSimpleName();
    /**
     * Base endpoint; every load method appends its own query string to it.
     */
    private static final String url = "http://www.obituaries.example/get-falecimentos-list.php";
    private ProgressDialog pDialog;
    /**
     * Shared backing list given to every new CustomListAdapter. Responses append to it, the reset
     * methods clear it, and userItemClick indexes into it, so adapter positions and list indexes
     * always match.
     */
    private List<Falecimento> falecimentoList = new ArrayList<Falecimento>();
    private RecyclerView recyclerView;
    private CustomListAdapter adapter;
    private RecyclerView.LayoutManager gLayoutManager;
    /**
     * Next page to request. A value of 1 means no page parameter, and it is incremented after the
     * URL is built: the first load fetches the base URL, the second fetches ?page=2, and so on.
     */
    private int counter_general = 1;
    /**
     * Set to 1 by setRecyclerView. The reset methods touch adapter and the old listeners only when
     * it is 1, because if the activity started offline no adapter was ever created.
     */
    private int loadedFirstTime = 0;
    public CustomAutoCompleteView autoCompleteFreguesia;
    public CustomAutoCompleteView autoCompleteNomeFalecimento;
    private FreguesiaDataSource datasource;
    public ArrayAdapter array_adapter_search_freguesia;
    public ArrayAdapter array_adapter_search_nome;
    /**
     * Backing array of the locality dropdown adapter, starting with a single space; the locality
     * click handler reads its first entry.
     */
    public String[] item = new String[] {" "};
    /**
     * Backing list of the name dropdown adapter; getFalecimentosNames refills it from the server.
     */
    public List<String> listaNomesFalecimentos = new ArrayList<String>();
    public TextView message_no_results;
    public LinearLayout search_wrapper;
    public ImageButton buttonSearchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_falecimentos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        search_wrapper = (LinearLayout)findViewById(R.id.search_wrapper);
        message_no_results = (TextView)findViewById(R.id.textMessageNoResults);
        buttonSearchName = (ImageButton)findViewById(R.id.buttonSearchName);
        // Must run before the locality click handler can fire, because that handler reads
        // datasource.
        loadDB();

        autoCompleteFreguesia = (CustomAutoCompleteView) findViewById(R.id.autosearchfreguesia);
        autoCompleteFreguesia.addTextChangedListener(new CustomAutoCompleteTextChangedFalecimentoListener(this));
        array_adapter_search_freguesia = new ArrayAdapter
                (this,android.R.layout.simple_dropdown_item_1line, item);
        autoCompleteFreguesia.setAdapter(array_adapter_search_freguesia);


        // On a locality pick, clears the name field so only one filter applies. It then filters by
        // the most specific level whose id is not "0", trying parish, then council, then district.
        // Example: idfreguesia "0" and idconcelho "12" produce a request with ?idconcelho=12.
        AdapterView.OnItemClickListener autoItemSelectedListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoCompleteNomeFalecimento.setText("");
                String data = item[0];
                if(!data.isEmpty()){
                    datasource.open();
                    // Reads only the first row, so this lookup is expected to return at least one
                    // row for the term.
                    List<Freguesia> localidades = datasource.readLocalidadeIdBySearchTerm(data);
                    if(!localidades.get(0).getIdfreguesia().equals("0")){
                        String idClickedLocalidade = localidades.get(0).getIdfreguesia();
                        resetListWithIdFilter(idClickedLocalidade, "idfreguesia");
                    } else if(!localidades.get(0).getIdconcelho().equals("0")){
                        String idClickedLocalidade = localidades.get(0).getIdconcelho();
                        resetListWithIdFilter(idClickedLocalidade, "idconcelho");
                    } else if(!localidades.get(0).getIddistrito().equals("0")){
                        String idClickedLocalidade = localidades.get(0).getIddistrito();
                        resetListWithIdFilter(idClickedLocalidade, "iddistrito");
                    }
                }
            }
        };
        autoCompleteFreguesia.setOnItemClickListener(autoItemSelectedListener);


        autoCompleteNomeFalecimento = (CustomAutoCompleteView) findViewById(R.id.autosearchnome);
        autoCompleteNomeFalecimento.addTextChangedListener(new CustomAutoCompleteTextChangedListenerNomeFalecimento(this));
        array_adapter_search_nome = new ArrayAdapter
                (this,android.R.layout.simple_dropdown_item_1line, listaNomesFalecimentos);
        autoCompleteNomeFalecimento.setAdapter(array_adapter_search_nome);

        // On a name pick, clears the locality field and filters by the chosen name after stripping
        // accents and lowercasing, so "José Sá" becomes "jose sa".
        AdapterView.OnItemClickListener autoItemSelectedListenerNomeFalecimento = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoCompleteFreguesia.setText("");
                String nomeFalecimento = parent.getItemAtPosition(position).toString();
                // NFD splits an accented letter such as "é" into "e" plus a combining mark, and
                // the regex then drops every non-ASCII character, which removes that mark.
                nomeFalecimento = Normalizer.normalize(nomeFalecimento, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                if(!nomeFalecimento.isEmpty()){
                    resetListWithIdFilter(nomeFalecimento, "nomefalecimento");
                }
            }
        };
        autoCompleteNomeFalecimento.setOnItemClickListener(autoItemSelectedListenerNomeFalecimento);

        assert buttonSearchName != null;
        buttonSearchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the click does nothing at all; no toast is shown on this path.
                if(isOnline()) {
                    // At least one field needs three or more characters. For example, "Li" with an
                    // empty name shows the toast, while "Lis" with an empty name searches by
                    // locality only.
                    if(autoCompleteFreguesia.getText().toString().length() < 3 && autoCompleteNomeFalecimento.getText().toString().length() < 3){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_search_term), Toast.LENGTH_LONG).show();
                    } else {
                        resetListWithSearchWord(autoCompleteFreguesia.getText().toString(), autoCompleteNomeFalecimento.getText().toString());
                    }
                }
            }
        });

        // The first load happens only when online. Otherwise the grid gets no layout manager or
        // adapter and loadedFirstTime stays 0.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if(isOnline()) {
            setRecyclerView();
            loadListFalecimentos();
            // Attached after the first request so that scroll-triggered loads continue from
            // counter_general 2.
            setRecycleViewScrollListener();
        } else{
            noInternetMessage();
        }

    }


    //Routine to check for internet connection
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    //Type of tasks to perform when activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that may still be showing so it does not outlive the
        // activity's window.
        hidePDialog();
    }

    /**
     * Called from both the response and the error listeners; the null check makes a second call
     * harmless.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Appends the next unfiltered page to falecimentoList; repeated calls walk through pages 1, 2,
     * 3 and so on.
     */
    public void loadListFalecimentos() {

        String url_to_use = url;
        if(counter_general > 1){
            url_to_use = url + "?page=" + counter_general;
        }

        // Incremented before the response arrives, so a second scroll trigger during a slow
        // request asks for the following page rather than the same one.
        counter_general++;


        // A new adapter is created over the same shared list, so rows already loaded stay in place
        // when it is rebound.
        adapter = new CustomListAdapter(this, falecimentoList, this);
        recyclerView.setAdapter(adapter);

        // Stays visible until one of the request listeners calls hidePDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();


        JsonArrayRequest falecimentosReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Parsing json
                        hidePDialog();

                        // Each array element becomes one Falecimento. An element missing any of
                        // these keys throws JSONException, which is printed, and that element is
                        // skipped while the loop goes on.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Falecimento falecimento = new Falecimento();

                                falecimento.setNome(obj.getString("nome"));
                                falecimento.setDataobito(obj.getString("dataobito"));
                                falecimento.setImagem(obj.getString("imagem"));
                                falecimento.setEndereco(obj.getString("endereco"));
                                falecimento.setCodfalecimento(obj.getString("codfalecimento"));
                                falecimento.setNomeFuneraria(obj.getString("nomefuneraria"));
                                // Coordinates may use a decimal comma, which is turned into a dot,
                                // so "38,72" becomes "38.72", the form standard Java decimal
                                // parsing accepts.
                                falecimento.setLatitudevelorio(obj.getString("latitudevelorio").replace(",","."));
                                falecimento.setLongitudevelorio(obj.getString("longitudevelorio").replace(",","."));
                                falecimento.setLatitudefuneral(obj.getString("latitudefuneral").replace(",","."));
                                falecimento.setLongitudefuneral(obj.getString("longitudefuneral").replace(",","."));
                                falecimento.setEnderecocurto(obj.getString("enderecocurto"));
                                falecimentoList.add(falecimento);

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
                // On failure, rows already loaded stay as they are, and this path does not show
                // the no-results message.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(falecimentosReq);

    }


    //Creates the recycleView structure
    public void setRecyclerView(){
        // Two columns. This must stay a GridLayoutManager, because setRecycleViewScrollListener
        // casts it to one.
        gLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Marks that the grid has been set up, which enables the clearing steps in the reset
        // methods.
        loadedFirstTime = 1;
        message_no_results.setVisibility(View.GONE);
    }

    //Creates the scroll listener for the recycleView
    public void setRecycleViewScrollListener(){
        // The listener's onLoadMore fetches the next page. GridLayoutManager extends
        // LinearLayoutManager, which makes the cast below valid.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener((GridLayoutManager) gLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                //Keep the current scroll position before loading the next page
                LinearLayoutManager llm = ((LinearLayoutManager)recyclerView.getLayoutManager());
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item is fully visible.
                int lastFirstVisiblePosition = llm.findFirstCompletelyVisibleItemPosition();

                recyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);

                loadListFalecimentos();
            }
        });
    }


    //Clear the resulting list and updates it
    public void resetList(){
        // Full refresh from the refresh menu item: also empties both search fields, restarts
        // paging at page 1 and attaches a fresh scroll listener, because the old one was removed.
        if(isOnline()) {
            if (loadedFirstTime == 1) {
                falecimentoList.clear();
                adapter.notifyDataSetChanged();
                // Removes the endless-scroll listener so that scrolling no longer triggers page
                // loads for the old result set.
                recyclerView.clearOnScrollListeners();
                // Paging restarts, so the next unfiltered load fetches the base URL without a page
                // parameter.
                counter_general = 1;
                autoCompleteFreguesia.setText("");
                autoCompleteNomeFalecimento.setText("");
            }
            setRecyclerView();
            loadListFalecimentos();
            setRecycleViewScrollListener();
        } else{
            noInternetMessage();
        }
    }

    //Inflate the action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_falecimentos, menu);
        return true;
    }

    //Action bar listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case has no return, so after finish() the call still reaches the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                resetList();
                return true;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void noInternetMessage(){
        // Shown by every load and reset path when isOnline reports no connection.
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
    }


    //Click listener to the item elements of the list
    @Override
    public void userItemClick(int pos, String tipoActivity){
        // pos indexes falecimentoList, the same list the adapter renders. The detail screen
        // receives the row's code, names and both coordinate pairs.
        Intent intent = new Intent(
                getApplicationContext(),
                DetailFalecimentoActivity.class);
        intent.putExtra("codfalecimento", falecimentoList.get(pos).getCodfalecimento());
        intent.putExtra("nome_falecimento", falecimentoList.get(pos).getNome());
        intent.putExtra("nome_funeraria_geral", falecimentoList.get(pos).getNomeFuneraria());
        intent.putExtra("latitudevelorio", falecimentoList.get(pos).getLatitudevelorio());
        intent.putExtra("longitudevelorio", falecimentoList.get(pos).getLongitudevelorio());
        intent.putExtra("latitudefuneral", falecimentoList.get(pos).getLatitudefuneral());
        intent.putExtra("longitudefuneral", falecimentoList.get(pos).getLongitudefuneral());
        startActivity(intent);
    }


    //Creates the resulting list based on parameter search
    public void resetListWithIdFilter(String idword, String tipo){
        // Same clearing as resetList, but it keeps the search fields and attaches no scroll
        // listener, so a filtered result is a single response with no paging.
        if(isOnline()) {
            if (loadedFirstTime == 1) {
                falecimentoList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.clearOnScrollListeners();
                counter_general = 1;
            }
            setRecyclerView();
            // tipo must be one of the keys handled in loadListFalecimentosWithIdFilter.
            loadListFalecimentosWithIdFilter(idword, tipo);
        } else{
            noInternetMessage();
        }
    }


    //Creates the resulting list based on search text
    public void resetListWithSearchWord(String localidade, String nomepessoa){
        // Same clearing as resetListWithIdFilter, followed by a free-text search; as there, no
        // scroll listener is attached.
        if(isOnline()) {
            if (loadedFirstTime == 1) {
                falecimentoList.clear();
                adapter.notifyDataSetChanged();
                recyclerView.clearOnScrollListeners();
                counter_general = 1;
            }
            setRecyclerView();
            loadListFalecimentosWithSearchWord(localidade, nomepessoa);
        } else{
            noInternetMessage();
        }
    }


    //Affects the list creation based on parameters search
    public void loadListFalecimentosWithIdFilter(String idword, String tipo) {

        String url_to_use = url;

        // tipo chooses the query parameter. An unrecognised tipo leaves the base URL, which loads
        // the first unfiltered page.
        if(tipo.equals("idfreguesia")){
            url_to_use = url + "?idfreguesia="+idword;
        } else if(tipo.equals("idconcelho")){
            url_to_use = url + "?idconcelho="+idword;
        } else if(tipo.equals("iddistrito")){
            url_to_use = url + "?iddistrito="+idword;
        }  else if(tipo.equals("nomefalecimento")){
            url_to_use = url + "?nomefalecimento="+idword;
        }

        // Only spaces and ampersands are escaped. For example, "santa maria" becomes
        // "santa%20maria", and an "&" inside the value becomes %26 so it is not read as a
        // parameter separator.
        url_to_use = url_to_use.replace(" ", "%20");
        url_to_use = url_to_use.replace("&", "%26");

        adapter = new CustomListAdapter(this, falecimentoList, this);
        recyclerView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();


        JsonArrayRequest falecimentosReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Parsing json
                        hidePDialog();

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Falecimento falecimento = new Falecimento();

                                falecimento.setNome(obj.getString("nome"));
                                falecimento.setDataobito(obj.getString("dataobito"));
                                falecimento.setImagem(obj.getString("imagem"));
                                falecimento.setEndereco(obj.getString("endereco"));
                                falecimento.setCodfalecimento(obj.getString("codfalecimento"));
                                falecimento.setNomeFuneraria(obj.getString("nomefuneraria"));
                                falecimento.setLatitudevelorio(obj.getString("latitudevelorio").replace(",","."));
                                falecimento.setLongitudevelorio(obj.getString("longitudevelorio").replace(",","."));
                                falecimento.setLatitudefuneral(obj.getString("latitudefuneral").replace(",","."));
                                falecimento.setLongitudefuneral(obj.getString("longitudefuneral").replace(",","."));
                                falecimento.setEnderecocurto(obj.getString("enderecocurto"));
                                falecimentoList.add(falecimento);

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
                // A failed request, including an unparseable response, shows the no-results
                // message. It stays visible until setRecyclerView hides it on the next reset.
                message_no_results.setVisibility(View.VISIBLE);
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(falecimentosReq);

    }


    //Affects the list creation based on search terms
    public void loadListFalecimentosWithSearchWord(String localidade, String nomepessoa) {

        String url_to_use = url;

        // Both terms are accent-stripped and lowercased the same way as a name picked from the
        // dropdown.
        String normalizedLocalidade = Normalizer.normalize(localidade, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        String normalizedNomepessoa = Normalizer.normalize(nomepessoa, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();

        // Removes the listed punctuation and then trims. Trace for "São-Brás' ": stripping gives
        // "sao-bras' ", removing "-" and "'" gives "saobras ", and trimming gives "saobras".
        String localidadeclean = normalizedLocalidade.replace("#", "").replace("'","").replace("*","").replace("\"","").replace("@","").replace("%","").replace("-","").replace("^","").trim();
        String nomepessoaclean = normalizedNomepessoa.replace("#", "").replace("'", "").replace("*", "").replace("\"", "").replace("@", "").replace("%", "").replace("-", "").replace("^", "").trim();

        // Escaping happens after trimming, so only spaces inside the term become %20.
        localidadeclean = localidadeclean.replace(" ", "%20");
        localidadeclean = localidadeclean.replace("&", "%26");

        nomepessoaclean = nomepessoaclean.replace(" ", "%20");
        nomepessoaclean = nomepessoaclean.replace("&", "%26");

        // When both terms are present they are joined by a literal "&", which is added after
        // escaping so it survives as a separator. If cleaning empties both terms (for example
        // "###"), the base URL is used and the first unfiltered page loads.
        if(!localidadeclean.isEmpty() && !nomepessoaclean.isEmpty()){
            url_to_use = url + "?localidade="+ localidadeclean+"&nomepessoa="+nomepessoaclean;
        } else if(!localidadeclean.isEmpty()){
            url_to_use = url + "?localidade="+localidadeclean;
        } else if(!nomepessoaclean.isEmpty()){
            url_to_use = url + "?nomepessoa="+nomepessoaclean;
        }

        // Logs the final request URL under this activity's tag.
        Log.d(TAG, "XURLfilter: "+url_to_use);


        adapter = new CustomListAdapter(this, falecimentoList, this);
        recyclerView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();

        // The response and error handling are the same as in the id-filtered load.
        JsonArrayRequest falecimentosReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Parsing json
                        hidePDialog();

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Falecimento falecimento = new Falecimento();

                                falecimento.setNome(obj.getString("nome"));
                                falecimento.setDataobito(obj.getString("dataobito"));
                                falecimento.setImagem(obj.getString("imagem"));
                                falecimento.setEndereco(obj.getString("endereco"));
                                falecimento.setCodfalecimento(obj.getString("codfalecimento"));
                                falecimento.setNomeFuneraria(obj.getString("nomefuneraria"));
                                falecimento.setLatitudevelorio(obj.getString("latitudevelorio").replace(",","."));
                                falecimento.setLongitudevelorio(obj.getString("longitudevelorio").replace(",","."));
                                falecimento.setLatitudefuneral(obj.getString("latitudefuneral").replace(",","."));
                                falecimento.setLongitudefuneral(obj.getString("longitudefuneral").replace(",","."));
                                falecimento.setEnderecocurto(obj.getString("enderecocurto"));
                                falecimentoList.add(falecimento);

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
                message_no_results.setVisibility(View.VISIBLE);
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(falecimentosReq);

    }





    /**
     * Opens the locality data source used by the click handler and by getItemsFromDb, and runs one
     * lookup with a single space as the term.
     */
    private void loadDB() {
        datasource = new FreguesiaDataSource(this);
        datasource.open();
        getItemsFromDb(" ");
    }


    /**
     * Returns the full names of the matching rows in the order the data source gives them, or an
     * empty array when nothing matches. An empty term is replaced by a single space before
     * querying.
     */
    public String[] getItemsFromDb(String searchTerm){
        List<Freguesia> localidades;
        if(!searchTerm.isEmpty()){
            datasource.open();
            localidades = datasource.readBySearchTerm(searchTerm);

        } else{
            datasource.open();
            localidades = datasource.readBySearchTerm(" ");
        }

        int rowCount = localidades.size();

        String[] item = new String[rowCount];
        int x = 0;

        for (Freguesia record : localidades) {
            item[x] = record.getFullname();
            x++;
        }
        return item;
    }




    //Get the names matching the user search
    public void getFalecimentosNames(String searchTerm){

        // Suggestion terms are accent-stripped and lowercased; after that, only spaces and
        // ampersands are escaped.
        String normalizedSearchWord = Normalizer.normalize(searchTerm, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();

        String url_to_use = url + "?termo="+normalizedSearchWord;
        url_to_use = url_to_use.replace(" ", "%20");
        url_to_use = url_to_use.replace("&", "%26");

        JsonArrayRequest nomesReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The list is cleared on every response, so suggestions reflect only the
                        // most recent response to arrive.
                        listaNomesFalecimentos.clear();
                        if(response.length() > 0){

                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    listaNomesFalecimentos.add(obj.getString("nome"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            listaNomesFalecimentos.clear();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // A failed request leaves the suggestion list empty.
                listaNomesFalecimentos.clear();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(nomesReq);

    }





}
