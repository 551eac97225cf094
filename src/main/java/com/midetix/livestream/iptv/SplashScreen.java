package com.midetix.livestream.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

/**
 * Launcher screen: refreshes the current guide when its last update is more than a day old, then
 * opens MainActivity.
 */
public class SplashScreen extends AppCompatActivity {
    /**
     * Static so the guide parser can show its progress here; it holds the splash created last.
     */
    static TextView txtLoading;

    /**
     * Called at once, or by EPGParser when its parse ends; context is the splash that started it.
     */
    public static void callBack(Context context) {
        // context must be an Activity, or the cast below throws.
        context.startActivity(new Intent(context, MainActivity.class));
        ((Activity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        txtLoading = findViewById(R.id.txtLoading);

        EPGTableController epgTableController = new EPGTableController(this);
        EPGMasterItem epg = epgTableController.getLastEPG();
        // A null id means no guide is set; 86,400,000 ms is one day.
        if (epg.getId() != null && new Date().getTime() - epgTableController.getLastUpdate(epg.getId()) > 24 * 60 * 60 * 1000) {
            final int id = epg.getId();
            txtLoading.setText("Updating programs ...");
            new MainActivity._readUrl() {
                @Override
                protected void onPostExecute(String text) {
                    // An unreadable guide arrives as "" and is still handed to the parser.
                    new EPGParser(SplashScreen.this).parseString(text, id, false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epg.getUrl());
        } else {
            callBack(this);
        }
    }
}
