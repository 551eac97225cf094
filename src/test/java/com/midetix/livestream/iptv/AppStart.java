/*
 * Runs the app's first screens under Robolectric: it resolves the launcher activity through the
 * package manager, builds it, lets its main-thread and background work settle, then prints its
 * visible texts and saves a PNG of its window. The activity that screen starts is taken from the
 * shadow and shown the same way.
 */
package com.midetix.livestream.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host: the launcher activity of the manifest, then the screen it opens.
 * Prints the texts on each screen and saves its picture to target/screens/. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land") // a TV screen
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first match is taken, and its activity name becomes the explicit component so the
        // class can be loaded below.
        intent.setClassName(context, launchers.get(0).activityInfo.name);

        // The loop stops after two screens, or earlier when a screen starts nothing, since
        // getNextStartedActivity then gives null.
        for (int screen = 0; screen < 2 && intent != null; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so the splash
            // has already made its guide check, or called callBack, by the time settle runs.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs what the main looper has, and lets background AsyncTask work finish (bounded). */
    private static void settle() throws InterruptedException {
        // Thirty rounds each advance the looper clock by 100 ms and also sleep 100 ms of real
        // time, about three seconds in all, so thread-pool work can finish and post its
        // onPostExecute to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // A last idle runs whatever the final round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A window that was never laid out has zero size, which Bitmap.createBitmap rejects, so
        // the view is measured and laid out at 1280 by 720 first.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with its whole subtree, so texts inside gone
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
