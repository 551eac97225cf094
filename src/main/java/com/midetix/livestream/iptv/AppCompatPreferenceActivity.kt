package com.midetix.livestream.iptv

import android.widget.Toolbar

import androidx.appcompat.app.AppCompatDelegate

// Intentionally does nothing.
fun AppCompatDelegate.setSupportActionBar(toolbar: Toolbar?) {
}
