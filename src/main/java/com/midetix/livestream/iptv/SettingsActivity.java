package com.midetix.livestream.iptv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, built from res/xml/preferences.xml; its values go to the default shared
 * preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference is saved under its key in the default shared preferences as it changes.
        addPreferencesFromResource(R.xml.preferences);
    }
}
