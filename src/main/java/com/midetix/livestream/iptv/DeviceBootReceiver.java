/*
 * After the device finishes booting, on API 19 and later, registers a daily RTC_WAKEUP alarm that
 * broadcasts to AlarmReceiver. The first trigger is 15:00:01 local time today, or tomorrow if that
 * time has passed.
 */
package com.midetix.livestream.iptv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Broadcast receiver for device boot completed that schedules the repeating
 * alarm again.
 */
public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
				Intent alarmIntent = new Intent(context, AlarmReceiver.class);
				// Request code 0 and flags 0 give a PendingIntent matching any earlier one for
				// AlarmReceiver, so AlarmManager replaces an existing alarm for it rather than
				// adding a second.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
                		context, 0, alarmIntent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 15);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                GregorianCalendar alarmtime= new GregorianCalendar();
                // alarmtime holds the current moment; e.g. a boot at 16:20 makes today's 15:00:01
                // earlier than it, so the start moves to tomorrow.
                alarmtime.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                // If 15:00:01 has passed today, the first trigger is 15:00:01 tomorrow.
                if (calendar.before(alarmtime)) {
                    calendar.add(Calendar.DATE, 1);
                }
                // Without an AlarmManager no alarm is set and nothing is reported.
                if (alarmManager != null) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY, pendingIntent);
                }
			}
		}
	}
}
