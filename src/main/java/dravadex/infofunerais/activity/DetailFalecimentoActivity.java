/*
 * Shows the detail screen for one death record, identified by extras in the launching Intent, and
 * fills it from four JSON requests to the same endpoint. onCreate reads the extras and sets up the
 * velorio and funeral maps only when their coordinates are usable. It then binds views and click
 * handlers and, if online, starts loadInfoFalecimento. That request chains to loadInfoCerimonias,
 * loadInfoHomenagens and loadInfoCondolencias in that order, each calling the next from both its
 * success and error listeners, and the last one dismisses the shared progress dialog. Screens
 * opened from here set already_open, and onResume then relaunches this activity with the same
 * extras so every section is fetched again.
 */
package dravadex.infofunerais.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import dravadex.infofunerais.R;
import dravadex.infofunerais.adapter.CustomListAdapterCerimonias;
import dravadex.infofunerais.adapter.CustomListAdapterCondolencias;
import dravadex.infofunerais.adapter.CustomListAdapterHomenagens;
import dravadex.infofunerais.app.AppController;
import dravadex.infofunerais.model.Cerimonia;
import dravadex.infofunerais.model.Condolencia;
import dravadex.infofunerais.model.Homenagem;
import dravadex.infofunerais.util.MyMediatorInterface;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the OnMapReadyCallback for both map fragments and is passed as the third argument to
 * all three list adapters, so cerimonia item taps come back through userItemClick.
 */
public class DetailFalecimentoActivity extends AppCompatActivity implements OnMapReadyCallback, MyMediatorInterface {

    /**
     * Base endpoint for every detail query; each load method appends codfalecimento and one
     * section flag (falecimento, cerimonias, homenagens or condolencias) to select what the server
     * returns.
     */
    private static final String url = "http://www.obituary-portal.example/get-falecimento-detail.php";
    /**
     * One progress dialog covers the whole request chain; it is created in loadInfoFalecimento and
     * set back to null by hidePDialog, which runs at the end of the condolencias request or in
     * onDestroy.
     */
    private ProgressDialog pDialog;
    /**
     * Volley image loader from the application singleton, used by both NetworkImageViews; onCreate
     * fetches it again if this initialiser left it null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private static final String TAG = DetailFalecimentoActivity.class.getSimpleName();
    /**
     * codfalecimento comes from the Intent and keys every request and child screen. imagemurl and
     * cartazurl start as empty strings in onCreate and are filled from the detail response, so
     * taps made before it arrives pass empty strings on.
     */
    private String codfalecimento, imagemurl, cartazurl;
    public NetworkImageView thumbNail, agencyThumbnail;
    public TextView nome, idade, datanascimentoobito, morada, endereco, naturalidade, familiares, lugarvelorio, localfuneral, datafuneral, horafuneral, localizacao, localvelorio, diavelorio, horachegadavelorio, tercovelorio, cemiterio, nomefuneraria, notas;
    private Button callFunerariaButton, verFunerariaButton;
    /**
     * latitude and longitude hold the funeral home position from the detail response and are
     * forwarded by openFuneraria. codfunerariastring, nomefunerariastring and telefoneapp are
     * assigned only when the matching response fields are non-empty, and stay null otherwise.
     */
    public String latitude, longitude, codfunerariastring, nomefunerariastring, telefoneapp;
    public CardView information_card, notas_card, funeral_card, cerimonias_card, velorio_card, condolencias_card, homenagens_card;
    /**
     * Per-card counters of filled fields: a card is made visible when its counter is above zero
     * after the detail response. They are set to zero in onCreate and only ever incremented
     * afterwards.
     */
    public int notas_card_show, funeral_card_show, velorio_card_show, cerimonias_card_show, condolencias_card_show, homenagens_card_show;
    public Button buttonObterDirecoes, buttonObterDirecoesFuneral;
    public LinearLayout map_wrapper, map_wrapperFuneral;
    /**
     * Both maps are assigned in onMapReady, which serves the two fragments; mapVelorioReady
     * decides which field a given callback fills.
     */
    GoogleMap googleMap, googleMapFuneral;
    Marker mMarker, mMarkerFuneral;
    private String nome_falecimento, stringcampos, nome_funeraria_geral;
    /**
     * Parsed coordinates, set to 0.0 whenever the raw strings are empty or exactly "0", so
     * Double.parseDouble only sees strings that passed that check.
     */
    private Double latitude_velorio_geral, longitude_velorio_geral, longitude_funeral_geral, latitude_funeral_geral;
    /**
     * Raw coordinate strings from the Intent, kept unchanged so the direction buttons, onMapReady
     * and the relaunch in onResume can reuse them.
     */
    public String latitude_velorio_string, longitude_velorio_string, longitude_funeral_string, latitude_funeral_string;

    /**
     * Parent scroll view; the map touch listeners stop it from intercepting gestures that begin on
     * a map.
     */
    NestedScrollView mScrollView;

    // Cerimonias
    private RecyclerView recyclerView;
    private CustomListAdapterCerimonias adapter;
    /**
     * The lists are filled by the response listeners and handed to the adapters by reference, so
     * notifyDataSetChanged is enough to refresh each list.
     */
    private List<Cerimonia> cerimoniasList = new ArrayList<Cerimonia>();
    private RecyclerView.LayoutManager gLayoutManager;

    // Homenagens
    private RecyclerView recyclerViewHomenagens;
    private CustomListAdapterHomenagens adapterHomenagens;
    private List<Homenagem> homenagensList = new ArrayList<Homenagem>();
    private RecyclerView.LayoutManager gLayoutManagerHomenagens;
    /**
     * Counts of homenagens with tipo "1" and with any other tipo, built while parsing the
     * homenagens response and read by showHomenagens to decide how many icons to show.
     */
    private int counter_velas = 0;
    private int counter_flores = 0;

    // Condolencias
    private RecyclerView recyclerViewCondolencias;
    private CustomListAdapterCondolencias adapterCondolencias;
    private List<Condolencia> condolenciasList = new ArrayList<Condolencia>();
    private RecyclerView.LayoutManager gLayoutManagerCondolencias;

    /**
     * Set to 1 by every handler that opens another screen; onResume reads it to decide whether to
     * relaunch and reload.
     */
    private int already_open = 0;
    /**
     * Becomes 1 once onMapReady has configured the velorio map, so any later callback configures
     * the funeral map instead.
     */
    private int mapVelorioReady = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_falecimento);

        // Cerimonia
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_cerimonias);

        // Homenagens
        recyclerViewHomenagens = (RecyclerView) findViewById(R.id.recycler_view_homenagens);

        // Condolencias
        recyclerViewCondolencias = (RecyclerView) findViewById(R.id.recycler_view_condolencias);

        // Starting empty lets the cartaz handler split cartazurl and the image handler pass
        // imagemurl before the detail response has filled them.
        imagemurl = "";
        cartazurl = "";

        // Set action to already created, that way we know if the view was already created or not
        getIntent().setAction("Already created");

        // Disable scrolling for Homenagens
        recyclerViewHomenagens.addOnItemTouchListener(
                new RecyclerView.SimpleOnItemTouchListener(){
                    // Returning true claims every touch gesture for this listener, whose own
                    // onTouchEvent does nothing, so the list neither scrolls by itself nor passes
                    // touches to its items.
                    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e){
                        return true;
                    }
                }
        );

        // Disable scrolling for Condolencias
        recyclerViewCondolencias.addOnItemTouchListener(
                new RecyclerView.SimpleOnItemTouchListener(){
                    // Same interception for the condolencias list, with the same result.
                    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e){
                        return true;
                    }
                }
        );

        // Every view lookup, map setup and handler below is inside this branch; without extras the
        // activity finishes at once and nothing is bound.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Callers are expected to pass all seven string extras. The coordinate strings read
            // here are used with isEmpty and equals directly below, without a null check.
            codfalecimento = extras.getString("codfalecimento");
            nome_falecimento = extras.getString("nome_falecimento");
            nome_funeraria_geral = extras.getString("nome_funeraria_geral");
            latitude_velorio_string = extras.getString("latitudevelorio");
            longitude_velorio_string = extras.getString("longitudevelorio");

            // Try to avoid errors
            if (!latitude_velorio_string.isEmpty() && !latitude_velorio_string.equals("0") && !longitude_velorio_string.isEmpty() && !longitude_velorio_string.equals("0")) {
                // A coordinate pair counts as usable only if both strings are non-empty and
                // neither is exactly "0". For example, "41.15" and "-8.61" parse to doubles, while
                // "0" with "-8.61" leaves both at 0.0. A string such as "0.0" passes the test and
                // is parsed.
                latitude_velorio_geral = Double.parseDouble(latitude_velorio_string);
                longitude_velorio_geral = Double.parseDouble(longitude_velorio_string);
            } else {
                latitude_velorio_geral = 0.0;
                longitude_velorio_geral = 0.0;
            }

            // Looked up whether or not coordinates exist, because the direction button's click
            // listener is attached later in every case.
            buttonObterDirecoes = (Button) findViewById(R.id.buttonObterDirecoes);
            map_wrapper = (LinearLayout) findViewById(R.id.map_wrapper);

            // Start Map - only initialize it if we have lat and lng coordinates
            if (!latitude_velorio_string.isEmpty() && !latitude_velorio_string.equals("0") && !longitude_velorio_string.isEmpty() && !longitude_velorio_string.equals("0")) {
                // The fragment is fetched and its map requested only for usable coordinates, so
                // onMapReady is never called for a map without a position.
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
                mScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // Stops the nested scroll view from taking over drags that start on the
                        // map, so the map can pan instead of the page scrolling.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });

                // Enable visibility for map and the button
                map_wrapper.setVisibility(View.VISIBLE);
                // This branch is the only place in this class that makes the velorio map wrapper
                // and its direction button visible.
                buttonObterDirecoes.setVisibility(View.VISIBLE);
            }
            // End Map

            latitude_funeral_string = extras.getString("latitudefuneral");
            longitude_funeral_string = extras.getString("longitudefuneral");

            // Try to avoid errors
            if (!latitude_funeral_string.isEmpty() && !latitude_funeral_string.equals("0") && !longitude_funeral_string.isEmpty() && !longitude_funeral_string.equals("0")) {
                // Same usable-coordinate rule as for the velorio pair, applied to the funeral
                // strings.
                latitude_funeral_geral = Double.parseDouble(latitude_funeral_string);
                longitude_funeral_geral = Double.parseDouble(longitude_funeral_string);
            } else {
                latitude_funeral_geral = 0.0;
                longitude_funeral_geral = 0.0;
            }

            buttonObterDirecoesFuneral = (Button) findViewById(R.id.buttonObterDirecoesFuneral);
            map_wrapperFuneral = (LinearLayout) findViewById(R.id.map_wrapper_funeral);

            // Start Map - only initialize it if we have lat and lng coordinates
            if (!latitude_funeral_string.isEmpty() && !latitude_funeral_string.equals("0") && !longitude_funeral_string.isEmpty() && !longitude_funeral_string.equals("0")) {
                // The second fragment registers the same callback; onMapReady tells the two maps
                // apart by mapVelorioReady, not by the map object it receives.
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_funeral);
                mapFragment.getMapAsync(this);
                mScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });

                // Enable visibility for map and the button
                map_wrapperFuneral.setVisibility(View.VISIBLE);
                buttonObterDirecoesFuneral.setVisibility(View.VISIBLE);
            }
            // End Map

            information_card = (CardView) findViewById(R.id.detail_f_info_card);
            velorio_card = (CardView) findViewById(R.id.detail_f_velorio_card);
            // Each card counter is set to zero next to its card lookup, before any response can
            // increment it.
            velorio_card_show = 0;
            funeral_card = (CardView) findViewById(R.id.detail_f_funeral_card);
            funeral_card_show = 0;
            notas_card = (CardView) findViewById(R.id.detail_f_notas_card);
            notas_card_show = 0;
            cerimonias_card = (CardView) findViewById(R.id.detail_f_cerimonias_card);
            cerimonias_card_show = 0;
            homenagens_card = (CardView) findViewById(R.id.detail_f_homenagens_card);
            homenagens_card_show = 0;
            condolencias_card = (CardView) findViewById(R.id.detail_f_condolencias_card);
            condolencias_card_show = 0;

            nome = (TextView) findViewById(R.id.detail_f_nome);
            idade = (TextView) findViewById(R.id.detail_f_idade);
            datanascimentoobito = (TextView) findViewById(R.id.detail_f_datanascimentoobito);
            morada = (TextView) findViewById(R.id.detail_f_morada);
            endereco = (TextView) findViewById(R.id.detail_f_endereco);
            naturalidade = (TextView) findViewById(R.id.detail_f_naturalidade);
            familiares = (TextView) findViewById(R.id.detail_f_familiares);
            localvelorio = (TextView) findViewById(R.id.detail_f_localvelorio);
            lugarvelorio = (TextView) findViewById(R.id.detail_f_lugarvelorio);
            diavelorio = (TextView) findViewById(R.id.detail_f_diavelorio);
            horachegadavelorio = (TextView) findViewById(R.id.detail_f_horachegadavelorio);
            tercovelorio = (TextView) findViewById(R.id.detail_f_tercovelorio);
            localfuneral = (TextView) findViewById(R.id.detail_f_localfuneral);
            datafuneral = (TextView) findViewById(R.id.detail_f_datafuneral);
            horafuneral = (TextView) findViewById(R.id.detail_f_horafuneral);
            cemiterio = (TextView) findViewById(R.id.detail_f_cemiterio);
            nomefuneraria = (TextView) findViewById(R.id.detail_f_nome_funeraria);
            callFunerariaButton = (Button) findViewById(R.id.detail_f_ligar_funeraria_button);
            verFunerariaButton = (Button) findViewById(R.id.detail_f_funeraria_button);
            notas = (TextView) findViewById(R.id.detail_f_notas);
            // The backdrop image doubles as the tap target that opens the large image.
            thumbNail = (NetworkImageView) findViewById(R.id.backdrop);
            agencyThumbnail = (NetworkImageView)findViewById(R.id.agencyImagem);

            // Alter appearance of back button and title collapsing toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Shows the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            if (collapsingToolbar != null) {
                // The title starts blank; the offset listener below shows the name only when the
                // bar is fully collapsed.
                collapsingToolbar.setTitle(" ");

                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    boolean isShow = false;
                    // Cached from the first callback; -1 marks it as not read yet.
                    int scrollRange = -1;

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // verticalOffset runs from 0 when expanded down to minus the scroll range
                        // when collapsed. With a range of 400, an offset of -400 sums to 0 and
                        // shows nome_falecimento; a later offset of -399 restores the blank title.
                        // isShow stops the title from being reset on every scroll step.
                        if (scrollRange + verticalOffset == 0) {
                            collapsingToolbar.setTitle(nome_falecimento);
                            isShow = true;
                        } else if (isShow) {
                            collapsingToolbar.setTitle(" ");
                            isShow = false;
                        }
                    }
                });
            }
            // End toolbar style

            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            // Button to acender vela listener
            View acenderVelaButton =  findViewById(R.id.buttonAcenderVela);
            // assert does nothing unless assertions are enabled, so a missing button would instead
            // fail with a NullPointerException on the next line.
            assert acenderVelaButton != null;
            acenderVelaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open new activity to allow for acender vela
                    Intent intent = new Intent(getApplicationContext(), DeixarHomenagemActivity.class);
                    intent.putExtra("codfalecimento", codfalecimento);
                    // tipo "1" asks DeixarHomenagemActivity for a candle and "2" for a flower;
                    // these match the tipo values loadInfoHomenagens counts as velas and flores.
                    intent.putExtra("tipo","1");
                    // already_open is set after the screen is started, so onResume relaunches this
                    // activity when the user comes back.
                    startActivity(intent);

                    // Reload the details when returning to this activity
                    already_open = 1;
                }
            });
            // End listener

            // Button to deixar flor listener
            View deixarFlorButton =  findViewById(R.id.buttonDeixarFlor);
            assert deixarFlorButton != null;
            deixarFlorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open new activity to allow for deixar flor
                    Intent intent = new Intent(getApplicationContext(), DeixarHomenagemActivity.class);
                    intent.putExtra("codfalecimento", codfalecimento);
                    intent.putExtra("tipo","2");
                    startActivity(intent);

                    // Reload the details when returning to this activity
                    already_open = 1;
                }
            });
            // End listener

            // Button to deixar mensagem listener
            View deixarMensagemButton =  findViewById(R.id.buttonDeixarMensagem);
            assert deixarMensagemButton != null;
            deixarMensagemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open new activity to allow for deixar mensagem
                    Intent intent = new Intent(getApplicationContext(), DeixarMensagemActivity.class);
                    intent.putExtra("codfalecimento", codfalecimento);
                    // Same reload rule: returning from the message screen triggers a fresh load
                    // through onResume.
                    startActivity(intent);

                    // Reload the details when returning to this activity
                    already_open = 1;
                }
            });
            // End listener

            // Button to enviar amigo listener
            View informarAmigoButton =  findViewById(R.id.buttonEnviaAmigo);
            assert informarAmigoButton != null;
            informarAmigoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open new activity to allow for enviar mensagem informar amigo
                    Intent intent = new Intent(getApplicationContext(), EnviaRecomendacaoAmigoActivity.class);
                    intent.putExtra("codfalecimento", codfalecimento);
                    startActivity(intent);

                    // Reload the details when returning to this activity
                    already_open = 1;
                }
            });
            // End listener

            // Button to receber notificacoes
            View receberNotificacoesButton =  findViewById(R.id.buttonRecebeNotificacoes);
            assert receberNotificacoesButton != null;
            receberNotificacoesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open new activity to allow for making the user subcribe
                    Intent intent = new Intent(getApplicationContext(), RegistoNotificacoesFalecimentoActivity.class);
                    intent.putExtra("codfalecimento", codfalecimento);
                    // The subscription screen also sets already_open, so returning from it reloads
                    // the details as well.
                    startActivity(intent);

                    // Reload the details when returning to this activity
                    already_open = 1;
                }
            });
            // End listener

            // Button to partilhar facebook button listener
            View partilharFacebookButton =  findViewById(R.id.buttonPartilharFb);
            assert partilharFacebookButton != null;
            partilharFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // codfalecimento and nome_funeraria_geral are concatenated into the share link
                    // as they are. ACTION_VIEW lets any installed app that handles the link open
                    // it.
                    String url_to_share = "https://www.facebook.com/sharer/sharer.php?u=http://www.obituary-portal.example/pt/funerais.html?id=" + codfalecimento  + "&caption=obituary-portal.example: " + nome_funeraria_geral;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_to_share));
                    startActivity(intent);
                }
            });
            // End listener

            // Button to show cartaz view listener
            View mostrarCartazButton =  findViewById(R.id.buttonShowCartaz);
            assert mostrarCartazButton != null;
            mostrarCartazButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both viewers receive a URL, so an offline tap only shows the no-internet
                    // toast.
                    if(isOnline()) {
                        // Open the cartaz as pdf or as image
                        String type = "";

                        // Split by . and take the extension
                        String[] arraycartaz = cartazurl.split("\\.");
                        // Takes the text after the last dot as the type. For example,
                        // "cartaz.final.pdf" splits into three parts and gives "pdf". An empty
                        // cartazurl splits into one empty part, so type stays "" and the image
                        // viewer is used. The comparison is case-sensitive, so "PDF" also goes to
                        // the image viewer.
                        if(arraycartaz.length>0) {
                            type = arraycartaz[arraycartaz.length -1];
                        }

                        if (type.equals("pdf")) {
                            Intent intent = new Intent(getApplicationContext(), MostrarCartazPdf.class);
                            intent.putExtra("imagemurl", cartazurl);
                            intent.putExtra("titulofalecimento", nome_falecimento);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), ImageTiltDrag.class);
                            intent.putExtra("imagemurl", cartazurl);
                            intent.putExtra("titulofalecimento", nome_falecimento);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(DetailFalecimentoActivity.this,
                                getResources().getString(R.string.label_no_internet), Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
            // End listener

            // Start button obter directoes listener
            buttonObterDirecoes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!latitude_velorio_string.isEmpty() && !latitude_velorio_string.equals("0") && !longitude_velorio_string.isEmpty() && !longitude_velorio_string.equals("0")) {
                        // google.navigation:q=lat,lng starts turn-by-turn navigation to the
                        // velorio. setPackage limits the intent to the Google Maps app, so
                        // startActivity throws ActivityNotFoundException when that app is not
                        // installed.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +  latitude_velorio_string + "," + longitude_velorio_string);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } else {
                        Toast.makeText(DetailFalecimentoActivity.this,
                                getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
            // End button

            // Start button obter direcoes listener FUNERAL
            buttonObterDirecoesFuneral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!latitude_funeral_string.isEmpty() && !latitude_funeral_string.equals("0") && !longitude_funeral_string.isEmpty() && !longitude_funeral_string.equals("0")) {
                        // Get directions to the funeral location
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +  latitude_funeral_string + "," + longitude_funeral_string);
                        // Same navigation intent, built from the funeral strings and limited to
                        // the same app.
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } else {
                        Toast.makeText(DetailFalecimentoActivity.this,
                                getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
            // End button FUNERAL

            // Listener for thumbnail click
            thumbNail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens imagemurl, the large image from the detail response; before that
                    // response it is still the empty string set in onCreate.
                    if (isOnline()) {
                        // Show the large image
                        Intent intent = new Intent(getApplicationContext(), ImageTiltDrag.class);
                        intent.putExtra("imagemurl", imagemurl);
                        intent.putExtra("titulofalecimento", nome_falecimento);
                        startActivity(intent);
                    } else {
                        Toast.makeText(DetailFalecimentoActivity.this,
                                getResources().getString(R.string.label_no_internet), Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
            // End

            if (isOnline()) {
                // Load falecimento information
                loadInfoFalecimento();
            } else {
                // Without a connection the screen closes right after the toast, so none of the
                // four requests is sent.
                noInternetMessage();
                finish();
            }
        } else {
            // If falecimento details aren't passed finish this activity
            finish();
        }
    }

    // Check if network connection exists
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active; a network that is still
        // connecting already counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing, so it is not left attached to the destroyed
        // activity's window.
        hidePDialog();
    }

    /**
     * Repeated calls do nothing after the first, because pDialog is set to null once dismissed.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * First link of the request chain: it fetches the main record, fills the header and the
     * velorio, funeral and notas cards, then calls loadInfoCerimonias whether or not the request
     * succeeded.
     */
    public void loadInfoFalecimento() {
        // codfalecimento is appended as it is; for example, 123 adds
        // codfalecimento=123&falecimento=1 to the query string.
        String url_to_use = url + "?codfalecimento=" + codfalecimento + "&falecimento=1";

        // The dialog stays up across all four chained requests and is only dismissed in
        // loadInfoCondolencias.
        pDialog = new ProgressDialog(this);
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.label_loading));
        pDialog.show();

        // Campo Detalhe
        JsonArrayRequest falecimentoReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Every element writes to the same views, so if the array holds several
                        // objects the last one decides what is shown. An empty array leaves the
                        // layout untouched and moves straight on to the cerimonias request.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // getString throws JSONException for a missing key, and the catch
                                // abandons the rest of that element, so fields after the missing
                                // key keep the state the layout gave them.
                                JSONObject obj = response.getJSONObject(i);

                                nome.setText(obj.getString("nome"));

                                thumbNail.setImageUrl(obj.getString("imagem"), imageLoader);

                                imagemurl = obj.getString("imagemgrande");

                                // The cartaz button is revealed only for a non-empty imagemcartaz;
                                // otherwise cartazurl stays "".
                                if(!obj.getString("imagemcartaz").equals("")) {
                                    cartazurl = obj.getString("imagemcartaz");
                                    findViewById(R.id.buttonShowCartaz).setVisibility(View.VISIBLE);
                                }

                                agencyThumbnail.setImageUrl(obj.getString("imagemagencia"), imageLoader);

                                // Funeral home coordinates, later forwarded by openFuneraria
                                // rather than used for either map on this screen.
                                latitude = obj.getString("latitude");
                                longitude = obj.getString("longitude");

                                if (!obj.getString("nome").isEmpty()) {
                                    nome.setText(obj.getString("nome"));
                                } else {
                                    nome.setVisibility(View.GONE);
                                }

                                if (!obj.getString("idade").isEmpty()) {
                                    idade.setText(obj.getString("idade") + " " + getResources().getString(R.string.label_anos));
                                } else {
                                    idade.setVisibility(View.GONE);
                                }

                                // Data nascimento or/and Data Obito
                                if (!obj.getString("dataobito").isEmpty()) {
                                    // A datanascimento of "0" shows only dataobito; any other
                                    // value joins the two as birth date, " / ", then death date.
                                    // An empty dataobito hides the line whatever the birth date
                                    // is.
                                    if(obj.getString("datanascimento").equals("0")) {
                                        datanascimentoobito.setText(obj.getString("dataobito"));
                                    } else {
                                        datanascimentoobito.setText(obj.getString("datanascimento") + " / " + obj.getString("dataobito"));
                                    }
                                } else {
                                    datanascimentoobito.setVisibility(View.GONE);
                                }

                                if (!obj.getString("morada").isEmpty()) {
                                    // Residencia
                                    morada.setText(Html.fromHtml("<b>" + getResources().getString(R.string.label_residencia) + "</b> " + obj.getString("morada")));
                                } else {
                                    morada.setVisibility(View.GONE);
                                }

                                if (!obj.getString("endereco").isEmpty()) {
                                    endereco.setText(obj.getString("endereco"));
                                } else {
                                    endereco.setVisibility(View.GONE);
                                }


                                if (!obj.getString("naturalidade").isEmpty()) {
                                    naturalidade.setText(Html.fromHtml("<b>" + getResources().getString(R.string.label_naturalidade) + "</b> " + obj.getString("naturalidade")));
                                } else {
                                    naturalidade.setVisibility(View.GONE);
                                }

                                if (!obj.getString("familiares").isEmpty()) {
                                    // Familiares
                                    familiares.setText(Html.fromHtml("<b>" + getResources().getString(R.string.label_familiares) + "</b> "  + obj.getString("familiares").replace("\n", "<br />")));
                                } else {
                                    familiares.setVisibility(View.GONE);
                                }

                                // Both branches increment velorio_card_show, so once an element
                                // parses this far the velorio card is always shown. An empty
                                // localvelorio shows the schedule-not-defined text instead of
                                // hiding the view.
                                if (!obj.getString("localvelorio").isEmpty()) {
                                    if (!obj.getString("lugarvelorio").isEmpty()) {
                                        localvelorio.setText(Html.fromHtml("<b>" + obj.getString("localvelorio") + "</b> / " + obj.getString("lugarvelorio")));
                                    } else {
                                        localvelorio.setText(Html.fromHtml("<b>" + obj.getString("localvelorio") + "</b>"));
                                    }
                                    velorio_card_show++;
                                } else {
                                    localvelorio.setText(Html.fromHtml("<b>" + getResources().getString(R.string.label_horario_a_definir) + "</b><br>" + getResources().getString(R.string.label_horario_nao_definido)));
                                    velorio_card_show++;
                                }
                                // lugarvelorio is always hidden, because its value is folded into
                                // localvelorio above.
                                lugarvelorio.setVisibility(View.GONE);

                                if (!obj.getString("diavelorio").isEmpty()) {
                                    diavelorio.setText(obj.getString("diavelorio"));
                                    velorio_card_show++;
                                } else {
                                    diavelorio.setVisibility(View.GONE);
                                }

                                if (!obj.getString("horachegadavelorio").isEmpty()) {
                                    horachegadavelorio.setText(getResources().getString(R.string.label_hora_chegada_corpo) + " " + obj.getString("horachegadavelorio") + " " + getResources().getString(R.string.label_horas));
                                    velorio_card_show++;
                                } else {
                                    horachegadavelorio.setVisibility(View.GONE);
                                }

                                if (!obj.getString("tercovelorio").isEmpty()) {
                                    tercovelorio.setText(obj.getString("tercovelorio"));
                                    velorio_card_show++;
                                } else {
                                    tercovelorio.setVisibility(View.GONE);
                                }

                                // The counter is never reset between elements, so fields counted
                                // from an earlier element also keep the card visible.
                                if (velorio_card_show > 0) {
                                    velorio_card.setVisibility(View.VISIBLE);
                                }

                                if (!obj.getString("localfuneral").isEmpty()) {
                                    // localizacao follows localfuneral after " / " when present;
                                    // an empty localfuneral hides the line even if localizacao has
                                    // a value.
                                    if (!obj.getString("localizacao").isEmpty()) {
                                        localfuneral.setText(Html.fromHtml("<b>" + obj.getString("localfuneral") + "</b> / " + obj.getString("localizacao")));
                                    } else {
                                        localfuneral.setText(Html.fromHtml("<b>" + obj.getString("localfuneral"  ) + "</b>"));
                                    }
                                    funeral_card_show++;
                                } else {
                                    localfuneral.setVisibility(View.GONE);
                                }

                                if (!obj.getString("datafuneral").isEmpty()) {
                                    if (!obj.getString("horafuneral").isEmpty()) {
                                        // The hour is merged into the date line, giving the date,
                                        // ", ", the label_pelas text, the hour and the label_horas
                                        // text. The separate horafuneral view is then always
                                        // hidden.
                                        datafuneral.setText(obj.getString("datafuneral") + ", " + getResources().getString(R.string.label_pelas) + " " + obj.getString("horafuneral") + " " + getResources().getString(R.string.label_horas));
                                    } else {
                                        datafuneral.setText(obj.getString("datafuneral"));
                                    }
                                    funeral_card_show++;
                                } else {
                                    datafuneral.setVisibility(View.GONE);
                                }

                                horafuneral.setVisibility(View.GONE);

                                if (!obj.getString("cemiterio").isEmpty()) {
                                    cemiterio.setText(Html.fromHtml("<b>" + getResources().getString(R.string.label_cemiterio) + ":</b> " + obj.getString("cemiterio")));
                                    funeral_card_show++;
                                } else {
                                    cemiterio.setVisibility(View.GONE);
                                }

                                // These two fields are assigned only here, so openFuneraria passes
                                // null for both when nomefuneraria was empty.
                                if (!obj.getString("nomefuneraria").isEmpty()) {
                                    nomefuneraria.setText(obj.getString("nomefuneraria"));
                                    codfunerariastring = obj.getString("codfuneraria");
                                    nomefunerariastring = obj.getString("nomefuneraria");
                                    funeral_card_show++;
                                } else {
                                    nomefuneraria.setVisibility(View.GONE);
                                }

                                // telefoneapp keeps its previous value, null at first, when the
                                // phone field is empty; the call button is hidden in that case.
                                if (!obj.getString("telefoneagencia").isEmpty()) {
                                    telefoneapp = obj.getString("telefoneagencia");
                                    callFunerariaButton.setVisibility(View.VISIBLE);
                                    funeral_card_show++;
                                } else {
                                    callFunerariaButton.setVisibility(View.GONE);
                                }

                                // Enable Funeraria Button by default
                                verFunerariaButton.setVisibility(View.VISIBLE);

                                // funeral_card_show counts the place, the date, the cemiterio, the
                                // funeral home name and the phone, and any one of them reveals the
                                // card.
                                if (funeral_card_show > 0) {
                                    funeral_card.setVisibility(View.VISIBLE);
                                }


                                if (!obj.getString("notas").isEmpty()) {
                                    notas.setText(obj.getString("notas"));
                                    notas_card_show++;
                                } else {
                                    notas.setVisibility(View.GONE);
                                }

                                // The notas card depends only on the notas field.
                                if (notas_card_show > 0) {
                                    notas_card.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called after the loop on the success path and also from the error
                        // listener, so a failed detail request still loads the other three
                        // sections.
                        loadInfoCerimonias();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the detail cards keep their layout state.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadInfoCerimonias();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(falecimentoReq);
        // End campo detalhe
    }

    /**
     * Builds a one-column grid and attaches a fresh adapter over cerimoniasList before requesting,
     * so items added by the listener appear after notifyDataSetChanged.
     */
    public void loadInfoCerimonias() {
        String url_to_use = url + "?codfalecimento=" + codfalecimento + "&cerimonias=1";

        gLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The activity is passed as the mediator, so item taps reach userItemClick with a position
        // into cerimoniasList.
        adapter = new CustomListAdapterCerimonias(this, cerimoniasList, this);
        recyclerView.setAdapter(adapter);

        // Campo Cerimonias
        JsonArrayRequest cerimoniasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Each element becomes one Cerimonia. An element with any missing key is
                        // dropped whole, because add runs only after every getString has
                        // succeeded.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Cerimonia cerimonia = new Cerimonia();

                                cerimonia.setTitulo(obj.getString("titulo"));
                                cerimonia.setLocal(obj.getString("local"));
                                cerimonia.setParoquia(obj.getString("paroquiabd"));
                                cerimonia.setLocalidade(obj.getString("localidade"));
                                cerimonia.setTexto(obj.getString("texto"));
                                cerimonia.setPeriocidade(obj.getString("periocidade"));
                                cerimonia.setDatainicio(obj.getString("datainicio"));
                                cerimonia.setHorainicio(obj.getString("horainicio"));
                                cerimonia.setHorafim(obj.getString("horafim"));
                                cerimonia.setEndereco(obj.getString("endereco"));
                                cerimonia.setLinkfacebook(obj.getString("linkfacebook"));

                                cerimoniasList.add(cerimonia);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The card is shown only when at least one cerimonia parsed; an empty or
                        // failed response leaves it hidden.
                        if (cerimoniasList.size() > 0) {
                            cerimonias_card.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        // Chains to the homenagens request only after the adapter has been
                        // refreshed.
                        loadInfoHomenagens();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // The error path skips the card and adapter updates but keeps the chain going.
                loadInfoHomenagens();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(cerimoniasReq);
        // End campo cerimonias
    }

    public void loadInfoHomenagens() {
        String url_to_use = url + "?codfalecimento=" + codfalecimento + "&homenagens=1";

        // Two columns for homenagens, unlike the single-column cerimonias and condolencias lists.
        gLayoutManagerHomenagens = new GridLayoutManager(this, 2);
        recyclerViewHomenagens.setLayoutManager(gLayoutManagerHomenagens);
        recyclerViewHomenagens.setItemAnimator(new DefaultItemAnimator());
        adapterHomenagens = new CustomListAdapterHomenagens(this, homenagensList, this);
        recyclerViewHomenagens.setAdapter(adapterHomenagens);

        // Campo Homenagens
        JsonArrayRequest homenagensReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Homenagem homenagem = new Homenagem();

                                homenagem.setNome(obj.getString("nome"));
                                homenagem.setEmail(obj.getString("email"));
                                homenagem.setLinkfb(obj.getString("linkfb"));
                                homenagem.setTipo(obj.getString("tipo"));

                                // tipo "1" counts as a candle, and every other value, including
                                // unexpected ones, counts as a flower. For example, tipos 1, 1, 2,
                                // 3 give counter_velas 2 and counter_flores 2. Elements that fail
                                // earlier in parsing never reach this count.
                                if (obj.getString("tipo").equals("1")) {
                                    counter_velas++;
                                } else {
                                    counter_flores++;
                                }

                                homenagensList.add(homenagem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (homenagensList.size() > 0) {
                            homenagens_card.setVisibility(View.VISIBLE);
                        }

                        adapterHomenagens.notifyDataSetChanged();
                        // showHomenagens runs once the counters are final for this response; the
                        // error path does not call it, so the icons keep their layout state.
                        showHomenagens();

                        loadInfoCondolencias();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Continues to condolencias even when homenagens failed.
                loadInfoCondolencias();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(homenagensReq);
        // End campo homenagens
    }

    /**
     * Last link of the chain; both of its listeners dismiss the progress dialog and neither starts
     * another request.
     */
    public void loadInfoCondolencias() {
        String url_to_use = url + "?codfalecimento=" + codfalecimento + "&condolencias=1";

        // One-column grid for condolencias, attached before the request like the other lists.
        gLayoutManagerCondolencias = new GridLayoutManager(this, 1);
        recyclerViewCondolencias.setLayoutManager(gLayoutManagerCondolencias);
        recyclerViewCondolencias.setItemAnimator(new DefaultItemAnimator());
        adapterCondolencias = new CustomListAdapterCondolencias(this, condolenciasList, this);
        recyclerViewCondolencias.setAdapter(adapterCondolencias);

        // Campo Condolencias
        JsonArrayRequest condolenciasReq = new JsonArrayRequest(url_to_use,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The dialog is dismissed before parsing, since no request in the chain is
                        // still pending at this point.
                        hidePDialog();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Condolencia condolencia = new Condolencia();

                                condolencia.setNome(obj.getString("nome"));
                                condolencia.setEmail(obj.getString("email"));
                                condolencia.setMensagem(obj.getString("mensagem"));

                                // Only elements with all three keys present are added; a missing
                                // key skips that element.
                                condolenciasList.add(condolencia);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The card appears only when at least one condolencia parsed.
                        if (condolenciasList.size() > 0) {
                            condolencias_card.setVisibility(View.VISIBLE);
                        }
                        adapterCondolencias.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Also dismissed on error, so the spinner does not stay up after a failed final
                // request.
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(condolenciasReq);
        // End campo condolencias
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // If this screen is the root of its task, MainActivity is started first, so leaving
            // does not close the app; finish() then closes this screen. Control falls through into
            // default, which only breaks.
            case android.R.id.home:
                if(isTaskRoot()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
                finish();
            default:
                break;
        }

        // The home case has already finished the activity, and the superclass call handles any
        // other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same task-root rule as the up button, so back from a root instance also lands on
        // MainActivity.
        if(isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Opens the funeral home screen with values taken from the detail response; sede is always
     * "1". Before that response arrives, every forwarded value is still null.
     */
    public void openFuneraria(View v) {
        Intent intent = new Intent (getApplicationContext(), DetailFunerariaActivity.class);
        intent.putExtra("coduser", codfunerariastring);
        intent.putExtra("nome_funeraria", nomefunerariastring);
        intent.putExtra("sede", "1");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    public void callFuneraria(View v) {
        // telefoneapp must already be set, which happens only when the detail response had a
        // non-empty phone.
        if (!telefoneapp.isEmpty()) {
            if(isOnline()) {
                // The click is reported to the server only when online, but the dialer opens
                // either way. ACTION_DIAL fills in the number without placing the call.
                sendPostRequest(codfalecimento);
            }
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + telefoneapp));
            startActivity(callIntent);
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT
            ).show();
        }
    }


    /**
     * Mirrors the candle button handler in onCreate, including setting already_open for the reload
     * on return.
     */
    public void functionAcenderVela(View v) {
        // Open new activity to allow for acender vela
        Intent intent = new Intent(getApplicationContext(), DeixarHomenagemActivity.class);
        intent.putExtra("codfalecimento", codfalecimento);
        intent.putExtra("tipo","1");
        startActivity(intent);

        // Reload the details when returning to this activity
        already_open = 1;
    }

    /**
     * Mirrors the flower button handler in onCreate, with tipo "2".
     */
    public void functionDeixarFlor(View v) {
        // Open new activity to allow for deixar flor
        Intent intent = new Intent(getApplicationContext(), DeixarHomenagemActivity.class);
        intent.putExtra("codfalecimento", codfalecimento);
        intent.putExtra("tipo","2");
        startActivity(intent);

        // Reload the details when returning to this activity
        already_open = 1;
    }

    /**
     * Mirrors the message button handler in onCreate.
     */
    public void functionDeixarMensagem(View v) {
        // Open new activity to allow for deixar mensagem
        Intent intent = new Intent(getApplicationContext(), DeixarMensagemActivity.class);
        intent.putExtra("codfalecimento", codfalecimento);
        startActivity(intent);

        // Reload the details when returning to this activity
        already_open = 1;
    }

    /**
     * Shows up to five candle and five flower icons. A count of five or more fills every slot, and
     * lower counts hide the unused slots from the end. A count of zero matches no branch, so all
     * icons keep their layout state.
     */
    public void showHomenagens() {
        ImageView vela1 = (ImageView) findViewById(R.id.vela1_image);
        ImageView vela2 = (ImageView) findViewById(R.id.vela2_image);
        ImageView vela3 = (ImageView) findViewById(R.id.vela3_image);
        ImageView vela4 = (ImageView) findViewById(R.id.vela4_image);
        ImageView vela5 = (ImageView) findViewById(R.id.vela5_image);

        ImageView flor1 = (ImageView) findViewById(R.id.flor1_image);
        ImageView flor2 = (ImageView) findViewById(R.id.flor2_image);
        ImageView flor3 = (ImageView) findViewById(R.id.flor3_image);
        ImageView flor4 = (ImageView) findViewById(R.id.flor4_image);
        ImageView flor5 = (ImageView) findViewById(R.id.flor5_image);

        if (counter_velas >= 5) {
            vela1.setBackgroundResource(R.drawable.vela2);
            // Casting the background to AnimationDrawable requires the vela drawables to be
            // animation lists; start() then runs their frames. Slots alternate the vela2, vela1
            // and vela3 resources.
            AnimationDrawable frameAnimation = (AnimationDrawable) vela1.getBackground();
            frameAnimation.start();

            vela2.setBackgroundResource(R.drawable.vela1);
            AnimationDrawable frameAnimation2 = (AnimationDrawable) vela2.getBackground();
            frameAnimation2.start();

            vela3.setBackgroundResource(R.drawable.vela3);
            AnimationDrawable frameAnimation3 = (AnimationDrawable) vela3.getBackground();
            frameAnimation3.start();

            vela4.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation4 = (AnimationDrawable) vela4.getBackground();
            frameAnimation4.start();

            vela5.setBackgroundResource(R.drawable.vela1);
            AnimationDrawable frameAnimation5 = (AnimationDrawable) vela5.getBackground();
            frameAnimation5.start();
        } else if (counter_velas == 4) {
            vela1.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation = (AnimationDrawable) vela1.getBackground();
            frameAnimation.start();

            vela2.setBackgroundResource(R.drawable.vela1);
            AnimationDrawable frameAnimation2 = (AnimationDrawable) vela2.getBackground();
            frameAnimation2.start();

            vela3.setBackgroundResource(R.drawable.vela3);
            AnimationDrawable frameAnimation3 = (AnimationDrawable) vela3.getBackground();
            frameAnimation3.start();

            vela4.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation4 = (AnimationDrawable) vela4.getBackground();
            frameAnimation4.start();

            vela5.setVisibility(View.GONE);
        } else if (counter_velas == 3) {
            // With 3, the pattern is cut after the third slot and slots four and five are hidden.
            vela1.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation1 = (AnimationDrawable) vela1.getBackground();
            frameAnimation1.start();

            vela2.setBackgroundResource(R.drawable.vela1);
            AnimationDrawable frameAnimation2 = (AnimationDrawable) vela2.getBackground();
            frameAnimation2.start();

            vela3.setBackgroundResource(R.drawable.vela3);
            AnimationDrawable frameAnimation3 = (AnimationDrawable) vela3.getBackground();
            frameAnimation3.start();

            vela4.setVisibility(View.GONE);
            vela5.setVisibility(View.GONE);
        } else if (counter_velas == 2) {
            vela1.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation1 = (AnimationDrawable) vela1.getBackground();
            frameAnimation1.start();

            vela2.setBackgroundResource(R.drawable.vela1);
            AnimationDrawable frameAnimation2 = (AnimationDrawable) vela2.getBackground();
            frameAnimation2.start();

            vela3.setVisibility(View.GONE);
            vela4.setVisibility(View.GONE);
            vela5.setVisibility(View.GONE);
        } else if (counter_velas == 1) {
            vela1.setBackgroundResource(R.drawable.vela2);
            AnimationDrawable frameAnimation1 = (AnimationDrawable) vela1.getBackground();
            frameAnimation1.start();

            vela2.setVisibility(View.GONE);
            vela3.setVisibility(View.GONE);
            vela4.setVisibility(View.GONE);
            vela5.setVisibility(View.GONE);
        }

        // Flower icons are static backgrounds, one drawable per slot, using the same cut-off rule
        // as the candles. For example, counter_flores 2 shows flor1 and flor2 and hides slots
        // three to five.
        if (counter_flores >= 5) {
            flor1.setBackgroundResource(R.drawable.flor1);
            flor2.setBackgroundResource(R.drawable.flor2);
            flor3.setBackgroundResource(R.drawable.flor3);
            flor4.setBackgroundResource(R.drawable.flor4);
            flor5.setBackgroundResource(R.drawable.flor5);
        } else if (counter_flores == 4) {
            flor1.setBackgroundResource(R.drawable.flor1);
            flor2.setBackgroundResource(R.drawable.flor2);
            flor3.setBackgroundResource(R.drawable.flor3);
            flor4.setBackgroundResource(R.drawable.flor4);
            flor5.setVisibility(View.GONE);
        } else if (counter_flores == 3) {
            flor1.setBackgroundResource(R.drawable.flor1);
            flor2.setBackgroundResource(R.drawable.flor2);
            flor3.setBackgroundResource(R.drawable.flor3);
            flor4.setVisibility(View.GONE);
            flor5.setVisibility(View.GONE);
        } else if (counter_flores == 2) {
            flor1.setBackgroundResource(R.drawable.flor1);
            flor2.setBackgroundResource(R.drawable.flor2);
            flor3.setVisibility(View.GONE);
            flor4.setVisibility(View.GONE);
            flor5.setVisibility(View.GONE);
        } else if (counter_flores == 1) {
            flor1.setBackgroundResource(R.drawable.flor1);
            flor2.setVisibility(View.GONE);
            flor3.setVisibility(View.GONE);
            flor4.setVisibility(View.GONE);
            flor5.setVisibility(View.GONE);
        }
    }

    public void noInternetMessage() {
        // Shown just before onCreate finishes the activity, so this message is all the user sees
        // of this screen when offline.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.label_no_internet), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {

        // The first onResume after onCreate sees "Already created" and clears the action to null.
        // Any later onResume sees null; if a child screen was opened (already_open is 1), it
        // starts a fresh copy with the same seven extras and finishes itself, which repeats every
        // request. Resumes without a child screen do nothing.
        String action = getIntent().getAction();

        // Restart the activity when coming back from a screen opened here, so the details are reloaded
        if((action == null || !action.equals("Already created")) && already_open == 1) {
            Intent intent = new Intent(getApplicationContext(), DetailFalecimentoActivity.class);
            intent.putExtra("codfalecimento", codfalecimento);
            intent.putExtra("nome_falecimento", nome_falecimento);
            intent.putExtra("nome_funeraria_geral", nome_funeraria_geral);
            intent.putExtra("latitudevelorio", latitude_velorio_string);
            intent.putExtra("longitudevelorio", longitude_velorio_string);
            intent.putExtra("latitudefuneral", latitude_funeral_string);
            intent.putExtra("longitudefuneral", longitude_funeral_string);
            startActivity(intent);
            finish();
        } else {
            // Clearing the action is what lets later resumes count as returns from another screen.
            getIntent().setAction(null);
        }

        // super.onResume is still called on the relaunch path, as the framework requires for every
        // onResume.
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The velorio branch runs once, on the first callback while the velorio coordinates are
        // usable; every other callback configures the funeral map. When only funeral coordinates
        // exist, mapVelorioReady stays 0 and each callback takes the funeral branch.
        if (mapVelorioReady == 0 && !latitude_velorio_string.isEmpty() && !longitude_velorio_string.isEmpty() && !latitude_velorio_string.equals("0") && !longitude_velorio_string.equals("0")) {

            // Center map on velorio coordinates
            googleMap = map;
            // Hybrid map type overlays labels on satellite imagery, and hiding the map toolbar
            // removes its shortcut buttons so the direction button is the one route out.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            // Hide map toolbar
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            LatLng coordinate = new LatLng(latitude_velorio_geral, longitude_velorio_geral);
            // Zoom level 16 is street level; animateCamera moves there from the default view
            // instead of jumping.
            CameraUpdate velorioLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 16);
            googleMap.animateCamera(velorioLocation);

            mMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude_velorio_geral, longitude_velorio_geral))
                    .title(getResources().getString(R.string.label_title_velorio)));

            // Marks the velorio map as done so the funeral fragment's callback takes the else
            // branch.
            mapVelorioReady = 1;

        } else {
            // Center map on funeral coordinates
            googleMapFuneral = map;
            googleMapFuneral.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            // Hide map toolbar
            googleMapFuneral.getUiSettings().setMapToolbarEnabled(false);
            LatLng coordinate2= new LatLng(latitude_funeral_geral, longitude_funeral_geral);
            // Same zoom and map type for the funeral point, with its own marker title.
            CameraUpdate funeralLocation = CameraUpdateFactory.newLatLngZoom(coordinate2, 16);
            googleMapFuneral.animateCamera(funeralLocation);

            mMarkerFuneral = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude_funeral_geral, longitude_funeral_geral))
                    .title(getResources().getString(R.string.label_title_funeral)));

        }

    }

    // Cerimonia click
    @Override
    public void userItemClick(int pos, String tipo) {


        // pos indexes cerimoniasList as filled by loadInfoCerimonias, and tipo is not read. An
        // empty linkfacebook shows the error toast instead of opening a link.
        if (!cerimoniasList.get(pos).getLinkfacebook().isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cerimoniasList.get(pos).getLinkfacebook()));
            startActivity(intent);
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.label_error_calling), Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Reports a call to the funeral home by posting codfalecimento as the coduser form field on a
     * background thread; the dialer in callFuneraria does not wait for it.
     */
    private void sendPostRequest(String codeuser_field) {


        // Local AsyncTask: doInBackground does the network work off the UI thread, and
        // onPostExecute receives its returned string on the UI thread.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                String paramCoduser = params[0];

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://www.obituary-portal.example/app-insert-click-agencia.php");

                BasicNameValuePair coduserBasicNameValuePair = new BasicNameValuePair("coduser", paramCoduser);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(coduserBasicNameValuePair);
                try {
                    // The form body is encoded as UTF-8; if that encoding were rejected, the task
                    // would print the trace and return null without sending anything.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");

                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        // The whole body is read line by line into one string, which drops the
                        // line breaks, then the client's connection manager is shut down.
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        InputStream inputStream = httpResponse.getEntity().getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }
                        bufferedReader.close();
                        httpClient.getConnectionManager().shutdown();

                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        // Protocol and I/O failures are only printed; the task then falls through
                        // to return null.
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

                // Gson maps the body onto the DataObject type declared in
                // EnviaRecomendacaoAmigoActivity; a null body gives a null object, which the check
                // below allows for.
                EnviaRecomendacaoAmigoActivity.DataObject obj = gson.fromJson(result , EnviaRecomendacaoAmigoActivity.DataObject.class);

                if(obj != null && obj.getSucess().equals("1")){
                }

            }

        }

        // Each call creates and runs a new task, since an AsyncTask instance can run only once,
        // and execute must be called on the UI thread, as it is from callFuneraria.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(codeuser_field);
    }

}
