/*
 * When it receives a broadcast, it schedules SendNotificationsService to repeat every five minutes
 * by wall-clock time. It also starts that service at once.
 */
package dravadex.infofunerais.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AutostartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Calendar cal = Calendar.getInstance();

        // The first alarm fires 300 seconds from now.
        cal.add(Calendar.SECOND, 300);

        Intent serviceIntent = new Intent(context, SendNotificationsService.class);

        PendingIntent pintent = PendingIntent.getService(context, 0, serviceIntent, 0);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP can wake the device. The interval is 300 × 1000 = 300000 ms, which matches
        // the first delay.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),  300 * 1000L, pintent);


        // This starts the service right away, instead of waiting for the first alarm.
        context.startService(new Intent(context, SendNotificationsService.class));

    }

}
