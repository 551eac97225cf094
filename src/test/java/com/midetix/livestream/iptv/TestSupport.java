package com.midetix.livestream.iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the app's background work, files on the device's storage,
 * guide text, opening a playlist on the main screen, and its static state as the app starts with it.
 */
final class TestSupport {
    /**
     * This is 60,000 milliseconds, as a long, so minute counts multiplied by it cannot overflow
     * int.
     */
    static final long MINUTE = 60 * 1000;

    /**
     * Idles the main looper until the condition holds, so AsyncTask results are delivered; fails
     * after 20 seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever background work has posted to the main thread before the check, since
            // results arrive there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads time between idles instead of spinning.
            Thread.sleep(10);
        }
    }

    /** Writes a file under the device's external storage and returns it. */
    static File write(String name, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // This is needed when the name includes folders, and does nothing if they already exist.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Stores a playlist file as the playlist manager finds it and opens it on the main screen. */
    static MainActivity openOnMainScreen(File file) {
        PlaylistItem item = new PlaylistItem();
        item.setName(file.getName());
        item.setUrl(file.getPath());
        item.setIslocal(1);
        item.setIsvisible(1);
        item.setIscur(0);
        int id = new M3UTableController(RuntimeEnvironment.getApplication()).create(item);
        Intent intent = new Intent().putExtra("url", file.getPath()).putExtra("type", 1).putExtra("id", id);
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lays the screen out at TV size, so its lists bind the rows they show. */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY fixes the root at 1280 by 720, whatever size its views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
    }

    /** One XMLTV programme running from now + fromMinutes to now + toMinutes. */
    static String programme(String channel, int fromMinutes, int toMinutes, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = new Date().getTime();
        // For example, -10 and 50 give a programme that started ten minutes ago and ends in fifty;
        // the multiplication is done in long.
        return "<programme start=\"" + format.format(new Date(now + fromMinutes * MINUTE)) + " +0000\" stop=\""
                + format.format(new Date(now + toMinutes * MINUTE)) + " +0000\" channel=\"" + channel + "\">\n"
                + "<title lang=\"en\">" + title + "</title>\n<desc lang=\"en\">About " + title + "</desc>\n</programme>\n";
    }

    /** The main screen's static state as the app starts with it. */
    static void resetMainScreen() {
        // Without this reset, a new MainActivity would see positions and flags left over from an
        // earlier test.
        MainActivity.fa = null;
        MainActivity.progressBar = null;
        MainActivity.textView = null;
        MainActivity.isFav = false;
        MainActivity.prevPos = -3;
        MainActivity.curPos = 0;
        MainActivity.posOpen = -5;
    }
}
