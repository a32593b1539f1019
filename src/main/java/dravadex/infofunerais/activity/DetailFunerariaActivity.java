/*
 * Shows the detail screen for one funeral agency picked by the "coduser" intent extra. onCreate
 * reads the extras, binds the views, sets up the map and the buttons, then calls loadInfo, which
 * fetches the agency record as a JSON array with Volley and fills the cards. When that record
 * parses, loadInfoOutrasMoradas fetches the agency's other addresses into a RecyclerView list and
 * closes the progress dialog that loadInfo opened. The map is set up only when the coordinates
 * passed in the intent are non-empty and non-zero; onMapReady then creates the marker that
 * loadInfo later titles. The call, directions and Facebook actions read fields that are filled
 * only by the detail response, and each button is made visible only at that point.
 */
package dravadex.infofunerais.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomListAdapterFunerariasOutrasMoradas;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Funeraria;
import dravadex.infofunerais.util.WorkaroundMapFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the ready map back to
 * onMapReady.
 */
public class DetailFunerariaActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = DetailFunerariaActivity.class.getSimpleName();
    /**
     * Agency id from the intent. It goes into every request URL, into the contact-form intent and
     * into the click POST.
     */
    private String coduser;
    private String nome_funeraria;
    /**
     * The raw intent coordinates (this field and the next) decide whether the map is set up.
     * loadInfo checks them again before it titles the marker.
     */
    private String longitude_string;
    private String latitude_string;
    /**
     * Coordinates from the server response (this field and the next). They stay null until
     * loadInfo's response sets them, and both directions handlers test them.
     */
    private String latitude;
    private String longitude;
    private String linkfacebook;
    /**
     * Parsed intent coordinates, set to 0.0 when either intent string is empty or "0". onMapReady
     * uses them for both the camera and the marker.
     */
    private Double longitude_geral;
    private Double latitude_geral;

    // Mapa
    GoogleMap googleMap;
    /**
     * Set only in onMapReady, so it exists only when the map branch in onCreate ran and the map
     * has finished loading.
     */
    Marker mMarker;

    /**
     * Phone number from the detail response. The call button shows only when it is non-empty, and
     * both dial paths test it before building the tel: URI.
     */
    private String telefoneapp;
    public CardView information_card;
    public CardView more_information_card;
    public CardView presentation_card;
    public CardView services_card;
    public CardView facebook_card;
    public CardView gmaps_card;
    public TextView nome;
    public TextView endereco;
    public TextView introducao;
    public TextView apresentacao;
    public TextView servicos;
    public TextView mais_informacao;
    public TextView facebook;
    public TextView gmaps;
    public LinearLayout buttonLiguenos;
    public LinearLayout buttonObterDirecoes;
    public LinearLayout buttonEnviarMensagem;
    public LinearLayout buttonIrParaFacebook;
    public LinearLayout map_wrapper;
    NestedScrollView mScrollView;
    /**
     * Card for the other-addresses list; it is made visible when the list response arrives.
     */
    public CardView outras_moradas_card;

    private RecyclerView recyclerView;

    private CustomListAdapterFunerariasOutrasMoradas adapter;
    /**
     * Backing list for the other-addresses adapter. The list response only appends to it and then
     * notifies the adapter.
     */
    private List<Funeraria> funerariaList = new ArrayList<>();
    private RecyclerView.LayoutManager gLayoutManager;
    /**
     * "1" means the main address is shown, and the requests send only coduser. Any other value
     * also sends idmoradasecundaria.
     */
    private String sede;
    private String idmoradasecundaria;
    /**
     * Text built from the "campos" field for the more-information card; it is rebuilt from "" on
     * each parse.
     */
    private String stringcampos;

    /**
     * Opened in loadInfo. It is closed by the list request's success or error handler, or in
     * onDestroy.
     */
    private ProgressDialog pDialog;
    public NetworkImageView thumbNail;

    /**
     * Shared Volley image loader used by the backdrop NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    // json object response url
    private static final String url = "http://www.agency-directory.example/get-funeraria-detail.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_funeraria);

        // With no extras there is no agency to show, so the else branch at the bottom finishes the
        // activity at once.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            coduser = extras.getString("coduser");
            nome_funeraria = extras.getString("nome_funeraria");
            latitude_string = extras.getString("latitude");
            longitude_string = extras.getString("longitude");
            sede = extras.getString("sede");
            idmoradasecundaria = extras.getString("idmoradasecundaria");

            // Any empty or "0" coordinate disables the map. For example, latitude "0" gives
            // 0.0/0.0 even when the longitude is valid, and "38.7" with "-9.1" parses to 38.7 and
            // -9.1.
            if(latitude_string.isEmpty() || latitude_string.equals("0") || longitude_string.isEmpty() || longitude_string.equals("0")) {
                latitude_geral = 0.0;
                longitude_geral = 0.0;
            } else {
                latitude_geral = Double.parseDouble(latitude_string);
                longitude_geral = Double.parseDouble(longitude_string);
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

            // Shows the agency name in the toolbar only when the app bar is fully collapsed;
            // otherwise the title is a single space.
            if (collapsingToolbar != null) {
                collapsingToolbar.setTitle(" ");
                final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    boolean isShow = false;
                    int scrollRange = -1;

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // The scroll range is read on the first callback and then cached.
                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // Fully collapsed means the offset equals minus the range; for example, a
                        // range of 300 and an offset of -300 sum to 0. isShow makes sure the blank
                        // title is set once on expanding and not on every offset change.
                        if (scrollRange + verticalOffset == 0) {
                            collapsingToolbar.setTitle(nome_funeraria);
                            isShow = true;
                        } else if (isShow) {
                            collapsingToolbar.setTitle(" ");
                            isShow = false;
                        }
                    }
                });
            }

            // Initialise variables
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            information_card = (CardView) findViewById(R.id.detail_f_info_card);
            more_information_card = (CardView) findViewById(R.id.detail_f_more_info_card);
            presentation_card = (CardView) findViewById(R.id.detail_f_presentation_card);
            services_card = (CardView) findViewById(R.id.detail_f_services_card);
            facebook_card = (CardView) findViewById(R.id.detail_f_facebook_card);
            gmaps_card = (CardView) findViewById(R.id.detail_f_gmaps_card);
            outras_moradas_card = (CardView) findViewById(R.id.detail_f_outras_moradas);
            nome = (TextView) findViewById(R.id.detail_f_nome);
            endereco = (TextView) findViewById(R.id.detail_f_endereco);
            introducao = (TextView) findViewById(R.id.detail_f_introducao);
            apresentacao = (TextView) findViewById(R.id.detail_f_apresentacao);
            servicos = (TextView) findViewById(R.id.detail_f_servicos);
            mais_informacao = (TextView) findViewById(R.id.detail_f_mais_informacao);
            facebook = (TextView) findViewById(R.id.detail_f_facebook);
            gmaps = (TextView) findViewById(R.id.detail_f_gmaps);
            buttonLiguenos = (LinearLayout) findViewById(R.id.buttonLigar);
            buttonObterDirecoes = (LinearLayout) findViewById(R.id.buttonObterDirecoes);
            buttonEnviarMensagem = (LinearLayout) findViewById(R.id.buttonEnviarMensagem);
            buttonIrParaFacebook = (LinearLayout) findViewById(R.id.buttonIrParaFacebook);
            thumbNail = (NetworkImageView) findViewById(R.id.backdrop);
            map_wrapper = (LinearLayout) findViewById(R.id.map_wrapper);

            // Same test as above. With an empty branch the map wrapper keeps the visibility set in
            // the layout.
            if(latitude_string.isEmpty() || latitude_string.equals("0") || longitude_string.isEmpty() || longitude_string.equals("0")) {

            } else {
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // Starts the asynchronous map load; onMapReady runs later on this activity.
                mapFragment.getMapAsync(this);
                mScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // Stops the NestedScrollView from taking touch events while the user drags
                        // the map, so the map gets the gesture instead of the page scrolling.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
                // Show the map
                map_wrapper.setVisibility(View.VISIBLE);
            }

            /**
             * Button go to Google Maps
             * */
            buttonObterDirecoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tests the server coordinates, not the intent ones, so a list entry can have
                    // a map but no directions, or the other way round.
                    if(latitude.isEmpty() || latitude.equals("0") || longitude.isEmpty() || longitude.equals("0")) {
                        Toast.makeText(DetailFunerariaActivity.this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
                    } else {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricts the intent to the Google Maps app so the navigation URI is
                        // handled there.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            });

            /**
             * Button calling from device
             * */
            buttonLiguenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    if(telefoneapp.isEmpty()) {
                        Toast.makeText(DetailFunerariaActivity.this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
                    } else {
                        // The click POST is sent only when a network is present. The dialer opens
                        // either way, and the POST runs in the background without waiting.
                        if(isOnline()) {
                            sendPostRequest(coduser);
                        }
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+telefoneapp));
                        startActivity(callIntent);
                    }
                }
            });

            /**
             * Button send a message
             * */
            buttonEnviarMensagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Launching the contact form activity
                Intent intent = new Intent(getApplicationContext(), EnviaContactoFunerariaActivity.class);
                intent.putExtra("coduser",coduser);
                startActivity(intent);
                }
            });

            /**
             * Button go to Facebook page
             * */
            buttonIrParaFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Facebook button is made visible only for a non-empty link, and this test
                    // repeats that rule.
                    if(linkfacebook.isEmpty()) {
                        Toast.makeText(DetailFunerariaActivity.this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(linkfacebook));
                        startActivity(intent);
                    }
                }
            });

            // Field initialisation already fetched the loader; this reads it again if it came back
            // null.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            // Load the information inside
            if(isOnline()) {
                loadInfo();
            } else {
                noInternetMessage();
                finish();
            }

        } else {
            finish();
        }

    }

    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active, and the null check covers
        // that case.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Closes a dialog that is still showing when the activity is destroyed, for example if the
     * list request never answered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Sets the field to null after dismissing, so later calls from either request handler or
     * onDestroy do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Builds the detail URL from coduser and, for a secondary address, idmoradasecundaria. For
     * example, coduser "12", sede "0" and idmoradasecundaria "5" give url +
     * "?coduser=12&idmoradasecundaria=5".
     */
    public void loadInfo() {

        String url_to_use = "";

        if(sede.equals("1"))
            url_to_use = url + "?coduser=" + coduser;
        else
            url_to_use = url + "?coduser=" + coduser + "&idmoradasecundaria=" + idmoradasecundaria;

        // showing progress dialog before making http call
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();


        // Creating volley request obj
        JsonArrayRequest funerariaReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Every element writes to the same views and fields, so when there are
                        // several elements the last one's values remain. Each element that parses
                        // also starts another other-addresses request.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                // getString throws JSONException when a key is missing. The catch
                                // then skips the rest of that element, including the visibility
                                // changes and loadInfoOutrasMoradas.
                                nome.setText(obj.getString("nome"));
                                endereco.setText(obj.getString("endereco"));

                                thumbNail.setImageUrl(obj.getString("imagem"), imageLoader);
                                introducao.setText(obj.getString("introducao"));
                                apresentacao.setText(obj.getString("texto"));
                                servicos.setText(obj.getString("servicos"));
                                facebook.setText(obj.getString("facebook"));
                                gmaps.setText(obj.getString("gmaps"));
                                latitude = obj.getString("latitude");
                                longitude = obj.getString("longitude");
                                telefoneapp = obj.getString("telefoneapp");
                                linkfacebook = obj.getString("linkfacebook");

                                // Each action button stays hidden unless its data exists. The
                                // message button has no condition and is always shown once a
                                // record parses.
                                if(!linkfacebook.isEmpty()) {
                                    buttonIrParaFacebook.setVisibility(View.VISIBLE);
                                }

                                if(!telefoneapp.isEmpty()) {
                                    buttonLiguenos.setVisibility(View.VISIBLE);
                                }

                                // Uses the same "empty or 0" rule as the intent check, applied
                                // here to the server coordinates.
                                if(!latitude.isEmpty() && !latitude.equals("0") && !longitude.isEmpty() && !longitude.equals("0")) {
                                    buttonObterDirecoes.setVisibility(View.VISIBLE);
                                }

                                buttonEnviarMensagem.setVisibility(View.VISIBLE);

                                String campos_unparsed = obj.getString("campos");

                                // Splits on the literal "|||". For example,
                                // "Hours-----9h|||Fax-----21" gives "Hours\n9h\n\nFax\n21\n\n".
                                // Parts without "-----" are dropped, and a part with several
                                // "-----" keeps only its first two pieces.
                                String[] separated_campos = campos_unparsed.trim().split("\\|\\|\\|");
                               // split always returns at least one element, so this block also
                               // runs for an empty "campos" and leaves the text empty.
                               if (separated_campos.length > 0) {
                                    // Fields are separated by "|||", each one as label "-----" value
                                    stringcampos = "";
                                    for (String item : separated_campos) {
                                        String[] separated_campos_line = item.split("-----");
                        		        if (separated_campos_line.length > 1) {
                                            stringcampos = stringcampos + separated_campos_line[0] + "\n" + separated_campos_line[1] + "\n\n";
                                        }
                                    }
                                    mais_informacao.setText(stringcampos);
                                }
                                
                                if(!obj.getString("introducao").isEmpty() || !obj.getString("texto").isEmpty()) {
                                    presentation_card.setVisibility(View.VISIBLE);
                                }

                                if(!obj.getString("servicos").isEmpty()) {
                                    services_card.setVisibility(View.VISIBLE);
                                }

                                // Tests the raw "campos" string, so the card shows even if no
                                // label/value pair was parsed from it.
                                if(!obj.getString("campos").isEmpty()) {
                                    more_information_card.setVisibility(View.VISIBLE);
                                }

                                // Titles the marker only when the map branch ran and the map is
                                // ready; a map that gets ready later takes the name in onMapReady.
                                if(!latitude_string.isEmpty() && !latitude_string.equals("0") && !longitude_string.isEmpty() && !longitude_string.equals("0") && mMarker != null)
                                    mMarker.setTitle(obj.getString("nome"));

                                // Chains the second request after the details. Its handlers are
                                // what close the progress dialog.
                                loadInfoOutrasMoradas();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Logs and closes the progress dialog; the cards and buttons keep their layout defaults.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(funerariaReq);
    }


    /**
     * Fetches the agency's other addresses from the same endpoint with "lista_moradas=1", adding
     * idmoradasecundaria when sede is not "1", in the same way as loadInfo.
     */
    public void loadInfoOutrasMoradas() {

        String url_to_use = "";

        if(sede.equals("1"))
            url_to_use = url + "?coduser=" + coduser + "&lista_moradas=1";
        else
            url_to_use = url + "?coduser=" + coduser + "&lista_moradas=1&idmoradasecundaria=" + idmoradasecundaria;

        // A grid with one span lays out as a single-column list.
        gLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built over funerariaList, which the response handler below fills before
        // calling notifyDataSetChanged.
        adapter = new CustomListAdapterFunerariasOutrasMoradas(this, funerariaList, this);
        recyclerView.setAdapter(adapter);

        // Creating volley request obj
        JsonArrayRequest moradasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Ends the loading state begun in loadInfo, since this is the last request
                        // in the chain.
                        hidePDialog();

                        // Show the other addresses card
                        outras_moradas_card.setVisibility(View.VISIBLE);

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Funeraria f = new Funeraria();

                                f.setNome(obj.getString("nome"));
                                f.setEndereco(obj.getString("endereco"));
                                f.setCoduser(obj.getString("coduser"));

                                // Check if latitude is valid
                                if(obj.getString("latitude").isEmpty() || obj.getString("latitude").equals("0")) {
                                    f.setLatitude("0");
                                } else {
                                    f.setLatitude(obj.getString("latitude"));
                                }

                                // Check if longitude is valid
                                if(obj.getString("longitude").isEmpty() || obj.getString("longitude").equals("0")) {
                                    f.setLongitude("0");
                                } else {
                                    f.setLongitude(obj.getString("longitude"));
                                }
                                // Entries are appended, never cleared, so items already in the
                                // list stay there.
                                funerariaList.add(f);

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
                // On failure the dialog is still closed, so the screen does not stay blocked.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(moradasReq);
    }

    /**
     * Returns true without inflating anything, so the options menu has no items; the home arrow is
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Opens the dialer with the agency's phone number
     * */
    public void callFuneraria(View view) {
        // Same check and dialer intent as the call button in onCreate, but this path sends no
        // click POST.
        if(telefoneapp.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
        } else {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"+telefoneapp));
            startActivity(callIntent);
        }
    }

    /**
     * Opens the contact form for the agency
     * */
    public void sendMessage(View view) {
        // Launching the contact form activity
        Intent intent = new Intent(getApplicationContext(), EnviaContactoFunerariaActivity.class);
        intent.putExtra("coduser",coduser);
        startActivity(intent);
    }

    /**
     * Starts Google Maps navigation to the agency
     * */
    public void goToGoogleMaps(View view) {
        // Same server-coordinate rule as the directions button in onCreate.
        if(latitude.isEmpty() || latitude.equals("0") || longitude.isEmpty() || longitude.equals("0")) {
            Toast.makeText(this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
        } else {
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes this screen. The event is then still passed to the superclass.
            case android.R.id.home:
                finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the application context so the toast can still show after finish() closes the activity.
     */
    public void noInternetMessage(){
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Set the map type to hybrid and remove Toolbar
        googleMap = map;
        // Hybrid map type, with the map toolbar turned off so its quick-action buttons are not
        // shown.
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);

        // Setup Zoom Level
        CameraUpdate agencyLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude_geral, longitude_geral), 16.0f);
        googleMap.animateCamera(agencyLocation);

        // Setup marker with position and title
        mMarker = map.addMarker(new MarkerOptions().position(new LatLng(latitude_geral, longitude_geral)).title(nome.length() > 0 ? nome.getText().toString() : getResources().getString(R.string.label_title_agency)));

    }

    /**
     * Starts navigation to the list entry at position. position must be a valid index into
     * funerariaList, and the entry's coordinates must not be null.
     */
    public void userItemClickObterDireccoes(int position) {
        // Applies the same "empty or 0" rule as the main directions button, to the entry's stored
        // coordinates.
        if(funerariaList.get(position).getLatitude().isEmpty() || funerariaList.get(position).getLatitude().equals("0") || funerariaList.get(position).getLongitude().isEmpty() || funerariaList.get(position).getLongitude().equals("0")) {
            Toast.makeText(this, getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT).show();
        } else {
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+funerariaList.get(position).getLatitude()+","+funerariaList.get(position).getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    /**
     * Posts the agency's coduser to a second server script on a background thread. The result is
     * parsed but nothing is done with it.
     */
    private void sendPostRequest(String codeuser_field) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                // execute passes the single coduser given to sendPostRequest, so params[0] is the
                // only parameter.
                String paramCoduser = params[0];

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://www.agency-directory.example/app-insert-click-agencia.php");

                BasicNameValuePair coduserBasicNameValuePair = new BasicNameValuePair("coduser", paramCoduser);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(coduserBasicNameValuePair);

                try {
                    // Form-encodes the body as UTF-8, giving "coduser=<value>".
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8);

                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        // Runs the request synchronously, which is allowed here because
                        // doInBackground runs off the main thread.
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        InputStream inputStream = httpResponse.getEntity().getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        // readLine strips line breaks, so a response with several lines is joined
                        // into one string.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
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

                // Reached after any caught exception, so onPostExecute receives null.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Gson returns null for a null input string, and the null check below covers both
                // that case and a failed request.
                Gson gson = new Gson();
                EnviaRecomendacaoAmigoActivity.DataObject obj = gson.fromJson(result, EnviaRecomendacaoAmigoActivity.DataObject.class);
                if(obj != null && obj.getSucess().equals("1")) {

                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // execute runs doInBackground on a worker thread and then onPostExecute on the main
        // thread.
        sendPostReqAsyncTask.execute(codeuser_field);
    }


}
