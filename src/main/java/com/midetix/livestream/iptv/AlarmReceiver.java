package com.midetix.livestream.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm set by DeviceBootReceiver: opens the splash screen, which refreshes an
 * out-of-date guide.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splash = new Intent(context, SplashScreen.class);
        // A receiver's context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splash);
    }
}
