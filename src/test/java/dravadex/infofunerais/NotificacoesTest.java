/*
 * Runs SendNotificationsService directly through Robolectric's service controller and checks what
 * it leaves behind: the alarm and service start that a boot broadcast produces, the notifications
 * posted for an alert stored in FreguesiaDataSource, the timestamp the service stores in shared
 * preferences, and the number of Volley dispatcher threads across runs. Each test stores its alert
 * and a timestamp before a run. runAfterEarlierRun writes a fixed earlier timestamp, so the run
 * has a time window to ask the server for. A cleared preference makes the run a first one.
 * Notifications arrive asynchronously, so the checks poll through Screen.waitUntil.
 */
package dravadex.infofunerais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import dravadex.infofunerais.activity.DetailFalecimentoActivity;
import dravadex.infofunerais.util.FreguesiaDataSource;
import dravadex.infofunerais.util.SendNotificationsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.ReplacementServer;

/** Boot schedules the alerts service; a new notice in an alert becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file in which the service reads and writes
     * timestampLastService, so the tests set and read that value directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    private FreguesiaDataSource db;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Screen.startServer();
        // Each test opens the data source on the shared application and adds its alerts through it
        // before any run.
        db = new FreguesiaDataSource(app);
        db.open();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bootSchedulesAndStartsTheService() {
        // The boot broadcast is queued on the main looper; idling the looper delivers it, which
        // must schedule the alarm and start the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats every 300000 ms (five minutes) and first fires about five minutes from
        // now. The 60000 ms tolerance covers the time between scheduling and this check.
        assertEquals(300000L, alarm.getIntervalMs());
        long inFiveMinutes = System.currentTimeMillis() + 300000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inFiveMinutes) < 60000L);
        // Both the alarm's pending intent and the service started at once must target
        // SendNotificationsService.
        assertEquals(SendNotificationsService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(SendNotificationsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void freguesiaAlertNotifiesItsNewNotices() {
        db.adicionaNotificacaoFreguesia("110601");
        runAfterEarlierRun();
        // This alert yields three notifications. opens looks each one up by its notice code, which
        // serves as the notification id.
        Screen.waitUntil(() -> notifications.size() == 3);
        // The tap intent must carry the coordinates as dot-decimal strings, the form the detail
        // screen reads.
        Intent open = opens(101, "Maria da Conceição Ferreira");
        assertEquals("101", open.getStringExtra("codfalecimento"));
        assertEquals("Agência Funerária Santos", open.getStringExtra("nome_funeraria_geral"));
        assertEquals("38.7000", open.getStringExtra("latitudevelorio"));
        assertEquals("-9.1500", open.getStringExtra("longitudevelorio"));
        assertEquals("38.7604", open.getStringExtra("latitudefuneral"));
        assertEquals("-9.1603", open.getStringExtra("longitudefuneral"));
        opens(111, "Francisco Jorge Lourenço");
        opens(121, "Graça Tavares Machado");
    }

    @Test
    public void funeralHomeAlertNotifiesItsNewNotices() {
        db.adicionaNotificacaoFuneraria("206");
        runAfterEarlierRun();
        // The funeral-home alert yields four notifications, each checked below by its notice code.
        Screen.waitUntil(() -> notifications.size() == 4);
        assertEquals("-7.9290", opens(120, "Fernando Oliveira Rocha").getStringExtra("longitudevelorio"));
        opens(109, "Joaquim Fernandes Martins");
        opens(110, "Isabel Cristina Araújo");
        opens(119, "Conceição Ribeiro Nunes");
    }

    /** The server down: the run's time window is kept and asked again; runs share one request queue. */
    @Test
    public void aFailedFetchIsAskedAgainByTheNextRun() {
        db.adicionaNotificacaoFreguesia("110601");
        // With the server stopped the fetch fails. The stored timestamp must still equal the
        // earlier one, so the next run asks for the same window again.
        ReplacementServer.stop();
        try {
            runAfterEarlierRun();
            Screen.waitUntil(() -> "2026-01-01_00:00:00".equals(prefs.getString("timestampLastService", "")));
        } finally {
            // The finally block restarts the server even when the wait fails, so later checks and
            // tests find it running.
            Screen.startServer();
        }
        // Counts the live Volley dispatcher threads before two more runs. An equal count
        // afterwards shows that the runs reuse one request queue rather than starting new
        // dispatchers.
        long dispatchers = volleyThreads();
        runService();
        runService();
        // The window that failed before now yields the same three notifications as the freguesia
        // test.
        Screen.waitUntil(() -> notifications.size() == 3);
        assertEquals(dispatchers, volleyThreads());
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Offline nothing runs; a first run only records its time; with no alerts nothing is asked. */
    @Test
    public void runsThatPostNothing() throws Exception {
        db.adicionaNotificacaoFreguesia("110601");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the run posts nothing and leaves the earlier timestamp
        // untouched.
        shadowOf(cm).setActiveNetworkInfo(null);
        runAfterEarlierRun();
        assertEquals("2026-01-01_00:00:00", prefs.getString("timestampLastService", null));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clearing every preference removes the timestamp, so this run counts as a first run and
        // only records the current time, in the fixed-width form the regex checks.
        prefs.edit().clear().commit();
        runService();
        String now = prefs.getString("timestampLastService", "");
        assertTrue(now, now.matches("20\\d\\d-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d"));

        // With its only alert deleted, the run still moves the timestamp forward. A string
        // comparison is enough because the format is fixed-width with the largest unit first. The
        // sleep and the idle give any stray answer time to post before zero notifications is
        // asserted.
        db.deleteNotificacaoFreguesias("110601");
        runAfterEarlierRun();
        assertTrue(prefs.getString("timestampLastService", "").compareTo(now) >= 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    /** The notification's text, and the intent its tap starts: the notice's detail. */
    private Intent opens(int codfalecimento, String nome) {
        // The notification id is the notice code, so getNotification finds each notice's
        // notification directly; a missing one gives null and fails on the next line.
        Notification n = notifications.getNotification(codfalecimento);
        assertEquals("Novo falecimento: " + nome, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap's saved intent must open DetailFalecimentoActivity with the notice's name, and
        // it is returned so callers can check the remaining extras.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DetailFalecimentoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(nome, intent.getStringExtra("nome_falecimento"));
        return intent;
    }

    private void runAfterEarlierRun() {
        // commit writes synchronously, so the timestamp is stored before the service starts
        // reading it.
        prefs.edit().putString("timestampLastService", "2026-01-01_00:00:00").commit();
        runService();
    }

    private static void runService() {
        // create followed by startCommand with flags 0 and start id 1 runs one service pass, as a
        // system start would.
        Robolectric.buildService(SendNotificationsService.class).create().startCommand(0, 1);
    }
}
