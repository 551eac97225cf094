/*
 * Displays the privacy policy layout and nothing more. Its getSettingBoolean reads the private
 * preferences file apppro, drops the value read, and reports every setting as enabled.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    static LinearLayout adContainer;
    AdView adView;

    public static Boolean getSettingBoolean(Context _context, String setting, Boolean defval) {

        String prefClassname = "apppro";
        SharedPreferences sp = _context.getSharedPreferences(prefClassname, Context.MODE_PRIVATE); //shared prefs

        sp.getBoolean(setting, defval);

        // the stored value is read but the setting is always reported as enabled
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);


    }
}
