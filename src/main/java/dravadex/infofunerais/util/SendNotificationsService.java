/*
 * Background service that, each time it is started while a network is available, asks a remote
 * endpoint for death notices within a time window and shows one system notification per notice.
 * The filter string comes from FreguesiaDataSource. The window runs from the timestamp saved in
 * shared preferences to the current time, and that current time is saved as the next start before
 * the request completes. The Volley success listener builds a custom notification for each
 * returned JSON object, keyed by its codfalecimento. The error listener writes the previous start
 * back, so the failed window is requested again.
 */
package dravadex.infofunerais.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import dravadex.infofunerais.R;
import dravadex.infofunerais.activity.DetailFalecimentoActivity;
import dravadex.infofunerais.app.AppController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendNotificationsService extends Service {
    public SendNotificationsService() {
    }

    /**
     * Binding throws, so clients can use this service only by starting it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private static final String TAG = SendNotificationsService.class.getSimpleName();

    private static final String url = "http://www.obituary-service.example/app-service-get-falecimentos.php";

    private FreguesiaDataSource datasource;

    private static final int NOTIFY_ID = 99999;

    private NotificationManager nm;
    /**
     * Set in onCreate and read when each notification's RemoteViews is built.
     */
    public static String PACKAGE_NAME;

    // Start of the time window of the last request, written back if that request fails
    private String timestampLastService;

    @Override
    public void onCreate() {
        PACKAGE_NAME = getApplicationContext().getPackageName();
        super.onCreate();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Nothing happens while offline, so the saved timestamp is not advanced and the next online
     * start covers the whole gap.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isOnline()) {

            datasource = new FreguesiaDataSource(this);
            datasource.open();
            // The data source is opened only to read the filter string and is closed before the
            // asynchronous request is sent.
            String url_filter = datasource.getUrlNotificacoes();
            datasource.close();

            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // The default "0" means the service has never run; in that case no request is sent,
            // and only the current time is stored, so the first window starts now.
            timestampLastService = sp.getString("timestampLastService", "0");

            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH:mm:ss", Locale.getDefault());

            // The same format is stored and later sent back as the window start, so both bounds of
            // the window share one format and the device's default locale.
            String  currentTimestampService = dateFormat.format(new Date());

            // For a saved start A and current time B, the value is url_filter followed by "A|B",
            // so the filter and both window bounds travel as one pipe-separated string.
            String url_filter_complete = url_filter+timestampLastService+"|"+currentTimestampService;

            //Se já fizemos a serviço pelo menos 1 vez
            if(!timestampLastService.equals("0") && !url_filter.equals("||")) {
                loadListFalecimentos(url_filter_complete);
            }

            // The new start is stored even when no request was sent, and before any response
            // arrives; commit writes synchronously, and the error listener reverts it on failure.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("timestampLastService", currentTimestampService);
            editor.commit();

        }


        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again, possibly with a null intent that is never read here.
        return START_STICKY;
    }

    /**
     * A network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The whole filter string is sent as the single POST parameter "url"; the response arrives
     * asynchronously on the listeners below, which use nm set in onStartCommand.
     */
    public void loadListFalecimentos(String url_filter) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url_filter);

        CustomRequest falecimentosRequest = new CustomRequest(
                Request.Method.POST, SendNotificationsService.url, params, createRequestSuccessListener(), createRequestErrorListener());

        AppController.getInstance().addToRequestQueue(falecimentosRequest);
    }

    private Response.Listener<JSONArray> createRequestSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            // The notice code is also the notification id, so a repeated notice
                            // replaces the earlier one instead of stacking, and cancelling first
                            // removes any copy already shown.
                            int notificationId = Integer.parseInt(obj.getString("codfalecimento"));
                            nm.cancel(notificationId);

                            final RemoteViews remoteViews = new RemoteViews(
                                    PACKAGE_NAME,
                                    R.layout.customnotification);

                            remoteViews.setTextViewText(R.id.nomefuneraria, obj.getString("nomefuneraria"));
                            remoteViews.setTextViewText(R.id.nomepessoa, getResources().getString(R.string.label_message_notification_falecimento) + " " +obj.getString("nome"));
                            remoteViews.setTextViewText(R.id.nomefreguesia, obj.getString("enderecocurto"));
                            remoteViews.setImageViewResource(R.id.imagelogonotification, R.drawable.logoblack);

                            Intent intent = new Intent(getApplicationContext(), DetailFalecimentoActivity.class);
                            PendingIntent pendingIntent;

                            intent.putExtra("codfalecimento", obj.getString("codfalecimento"));
                            intent.putExtra("nome_falecimento", obj.getString("nome"));
                            intent.putExtra("nome_funeraria_geral", obj.getString("nomefuneraria"));
                            // Decimal commas in coordinates become dots, so "41,15" is passed as
                            // "41.15".
                            intent.putExtra("latitudevelorio", obj.getString("latitudevelorio").replace(",", "."));
                            intent.putExtra("longitudevelorio", obj.getString("longitudevelorio").replace(",", "."));
                            intent.putExtra("latitudefuneral", obj.getString("latitudefuneral").replace(",", "."));
                            intent.putExtra("longitudefuneral", obj.getString("longitudefuneral").replace(",", "."));
                            intent.setAction("unique_action");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Using the notice code as the request code together with
                            // FLAG_CANCEL_CURRENT gives each notice its own PendingIntent, and a
                            // repeat of the same code replaces the old extras.
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            final Notification notification = new Notification.Builder(getApplicationContext())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getResources().getString(R.string.app_name))
                                    .setContentText(getResources().getString(R.string.label_message_notification_falecimento) + " " +obj.getString("nome")).setSound(alarmSound)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .build();

                            // This assignment leaves auto-cancel as the only flag, and the custom
                            // layout is used as the expanded view.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.bigContentView = remoteViews;
                            nm.notify(notificationId, notification);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Restores the window start read in onStartCommand, so the next run requests again
                // from the same point.
                getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("timestampLastService", timestampLastService).commit();
            }
        };
    }
}
