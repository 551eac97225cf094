/*
 * Shows the device's stored playlists, playlist stream history and EPG sources in tabs, each tab a
 * RecyclerView backed by its own MediaStoreAdapter and filled from an M3UParser. onCreate fills
 * every list once from stored data on the UI thread. A pull-to-refresh swipe starts the _loading
 * task on a pool thread; it scans the media store for .m3u files, stores each playlist and its
 * channels in the database, and then hands the new playlist list back to the first adapter on the
 * UI thread. The isFromSetting extra from the launching intent is passed to every adapter and
 * parser call, and it also picks the screen that the back button opens. The lists and adapters are
 * static, so every instance of the activity shares them.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaThumbMainActivity extends AppCompatActivity {

    /**
     * Playlists shown in the first tab: set in onCreate, then replaced by _loading.onPostExecute
     * after each refresh.
     */
    private static List<PlaylistItem> mItem = new ArrayList<>();
    private static List<PlaylistItem> mItemPSH = new ArrayList<PlaylistItem>();
    private static List<M3UItem> mItemVSH = new ArrayList<>();
    private static List<EPGMasterItem> mItemEPG = new ArrayList<>();
    RecyclerView mPlaylistList;
    /**
     * Reassigned on every onCreate. Because the field is static, the background task and any other
     * instance see the adapter created most recently.
     */
    static  MediaStoreAdapter mAdapter;

    RecyclerView mPlaylistListPSH;
    static    MediaStoreAdapter mAdapterPSH;

    RecyclerView mPlaylistListVSH;
    static    MediaStoreAdapter mAdapterVSH;

    RecyclerView mPlaylistListEPG;
    static    MediaStoreAdapter mAdapterEPG;

    private FirebaseAnalytics mFirebaseAnalytics;

    AdView adView;
    static LinearLayout adContainer;

    /**
     * Compared only by equals("true"), so any value other than "true" takes the same path as
     * "false".
     */
    String isFromSetting = "false";
    SwipeRefreshLayout pullToRefresh;

    /**
     * The arguments feed only a read from the private preferences file named apppro, and that
     * read's result is dropped.
     */
    public static Boolean getSettingBoolean(Context _context, String setting, Boolean defval) {

        String prefClassname = "apppro";
        SharedPreferences sp = _context.getSharedPreferences(prefClassname, Context.MODE_PRIVATE); //shared prefs

        sp.getBoolean(setting, defval);

        // the stored value is read but the setting is always reported as enabled
        return true;
    }

    /**
     * Built during construction, before onCreate runs, with this activity as context. The first
     * parser is also used from the background task for isHidden and convertStreamToString.
     */
    final M3UParser parser = new M3UParser(this);
    final M3UParser parserPSH = new M3UParser(this);
    final M3UParser parserVSH = new M3UParser(this);
    final M3UParser parserEPG = new M3UParser(this);

    @Override
    public void onBackPressed() {

        // "true" sends the user back to the settings screen. Any other value opens a fresh main
        // screen.
        if (isFromSetting.equals("true")) {
            Intent intent = new Intent(this, SettingsActivity.class);

            finish();
            startActivity(intent);

        } else {

            // Finishes any main-screen instance held in MainActivity.fa, so the old one is not
            // left beneath the one started next.
            if (MainActivity.fa != null) {
                MainActivity.fa.finish();
            }
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_thumb_main);
        // Opening this screen closes the main screen; onBackPressed recreates it later.
        if (MainActivity.fa != null) {
            MainActivity.fa.finish();
        }

        // Records this screen under the name MediaThumbMainActivity in analytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "MediaThumbMainActivity", "MediaThumbMainActivity");


        Intent intent = getIntent();

        if (intent.hasExtra("isFromSetting")) {
            Bundle extras = intent.getExtras();
            // The extra must be a String; any other type makes this cast throw ClassCastException.
            isFromSetting = (String) extras.get("isFromSetting");
        }
        mPlaylistList = findViewById(R.id.playlist_recycler);

        LinearLayoutManager rLayoutManager = new LinearLayoutManager(this);
        mPlaylistList.setLayoutManager(rLayoutManager);

        mAdapter = new MediaStoreAdapter(this);
        mPlaylistList.setAdapter(mAdapter);

        // Filled synchronously from stored data; the media store is rescanned only on pull to
        // refresh.
        mItem = parser.getLocalPlaylists("no", isFromSetting, "", 0).getPlaylistItems();
        // In each update call only the data slot that matches the type string is non-null:
        // "playlists" uses the first list, "channel" the fifth and "epg" the sixth. The boolean is
        // false here and true for the history and EPG lists.
        mAdapter.update(mItem, isFromSetting, "playlists",false,null,null);
        mAdapter.notifyDataSetChanged();


        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Runs on the shared thread pool rather than the serial queue, and each swipe
                // starts a new task. The spinner is stopped in onPostExecute.
                new _loading().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStorageDirectory());


            }
        });


        mPlaylistListPSH = findViewById(R.id.playlist_recyclerPSH);

        LinearLayoutManager pLayoutManager = new LinearLayoutManager(this);
        mPlaylistListPSH.setLayoutManager(pLayoutManager);


        // Create adapter
        mAdapterPSH = new MediaStoreAdapter(this);
        mPlaylistListPSH.setAdapter(mAdapterPSH);

        mItemPSH = parserPSH.getPlaylistStreamHistory(isFromSetting).getPlaylistItems();

        mAdapterPSH.update(mItemPSH, isFromSetting, "playlists",true,null,null);
        mAdapterPSH.notifyDataSetChanged();



        mPlaylistListVSH = findViewById(R.id.playlist_recyclerVSH);


        LinearLayoutManager vLayoutManager = new LinearLayoutManager(this);
        mPlaylistListVSH.setLayoutManager(vLayoutManager);

        // Create adapter.
        mAdapterVSH = new MediaStoreAdapter(this);
        mPlaylistListVSH.setAdapter(mAdapterVSH);

        // The video history list is loaded and bound even though its tab is never added to the
        // host below.
        mItemVSH = parserVSH.getVideoStreamHistory(isFromSetting).getPlaylistItems();

        mAdapterVSH.update(null, isFromSetting, "channel",true,mItemVSH,null);
        mAdapterVSH.notifyDataSetChanged();


        mPlaylistListEPG = findViewById(R.id.playlist_recyclerEpg);


        LinearLayoutManager eLayoutManager = new LinearLayoutManager(this);
        mPlaylistListEPG.setLayoutManager(eLayoutManager);

        // Create adapter.
        mAdapterEPG = new MediaStoreAdapter(this);
        mPlaylistListEPG.setAdapter(mAdapterEPG);

        mItemEPG = parserEPG.getEPGMaster();

        mAdapterEPG.update(null, isFromSetting, "epg",true,null,mItemEPG);
        mAdapterEPG.notifyDataSetChanged();


        TabHost host = findViewById(R.id.tabHost);
        // setup must come before addTab for a TabHost found through findViewById.
        host.setup();
        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab One");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Local Playlists");
        host.addTab(spec);
        //Tab 2
        spec = host.newTabSpec("Tab Two");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Playlist Stream History");
        host.addTab(spec);


        //Tab 3 (prepared but not added to the host)
        spec = host.newTabSpec("Tab Three");
        spec.setContent(R.id.tab3);
        spec.setIndicator("Video Stream History");

        //Tab 4
        spec = host.newTabSpec("Tab 4");
        spec.setContent(R.id.tab4);
        spec.setIndicator("EPG");
        host.addTab(spec);
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
            }


        });

        TabWidget widget = host.findViewById(android.R.id.tabs);
        // Shrinks each indicator title to 11sp; android.R.id.title is the TextView in the default
        // indicator layout.
        for (int i = 0; i < widget.getChildCount(); ++i) {
            View v = widget.getChildTabViewAt(i);
            TextView textView = v.findViewById(android.R.id.title);
            textView.setTextSize(11);
        }

    }

    /**
     * An inner class, so it reads the activity's isFromSetting and parser. doInBackground runs on
     * a worker thread and onPostExecute runs on the UI thread.
     */
    class _loading extends AsyncTask<File, String, Playlist> {


        @Override
        protected Playlist doInBackground(File... files) {

            List<PlaylistItem> items = new ArrayList<PlaylistItem>();
            List<M3UItem> visibleItems = new ArrayList<M3UItem>();
            // Only the file path column is requested.
            String[] projection =
                    {
                            MediaStore.Audio.Playlists.DATA,
                    };
            // A failed query gives a null cursor, which finds no playlist.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));
                // Paths containing livestreamfav.m3u are skipped entirely: they are neither stored
                // nor deleted.
                if (!filePath.contains("livestreamfav.m3u") ) {
                File f = new File(filePath);
                if (f.exists()) {
                    // The extension check ignores case; other files that exist are passed over
                    // without any change.
                    if (filePath.toLowerCase().endsWith(".m3u")) {
                        // onProgressUpdate is empty, so progress messages have no visible effect.
                        publishProgress(filePath);

                        // First describes the playlist file itself. Later the same object is
                        // overwritten for each channel and passed to create.
                        M3UItem mItem1 = new M3UItem();
                        mItem1.setItemDuration("");
                        mItem1.setItemIcon("");
                        mItem1.setItemName(filePath);
                        mItem1.setItemUrl(filePath);

                        Integer visible = 0;
                        // mItem1 goes into visibleItems only when isHidden returns true, and then
                        // the playlist is marked visible (1).
                        if (parser.isHidden(filePath, "false","playlist")) {

                            visibleItems.add(mItem1);
                            visible = 1;
                        }

                        PlaylistItem playlist = new PlaylistItem();
                        playlist.setIslocal(1);
                        playlist.setIsvisible(visible);

                        playlist.setName(filePath);
                        playlist.setUrl(filePath);
                        playlist.setIscur(0);
                        // Stamped with the current time in milliseconds since the epoch.
                        playlist.setInput_date(new Date().getTime());

                        // store the local playlist
                        M3UTableController m3UTableController = new M3UTableController(MediaThumbMainActivity.this);


                        // A path stored before keeps its playlist row and id.
                        int id = m3UTableController.create(playlist);
                        playlist.setId(id);
                        // Hidden playlists are left out, except in settings mode, which lists each
                        // with its box.
                        if (visible == 1 || isFromSetting.equals("true")) {
                            items.add(playlist);
                        }


                        // Channels are imported only when no channel row carries this m3u_id yet.
                        // A refresh therefore does not reparse a playlist already imported, and
                        // edits to its file are not picked up.
                        boolean exists = new ChannelTableControler(MediaThumbMainActivity.this).exists(playlist.getId(), "m3u_id", String.valueOf(playlist.getId()));
                        if(!exists){
                        try {
                        int x = 0;
                        // ADD the data
                        FileInputStream fstream = new FileInputStream(f);

                        ChannelTableControler channelTableControler = new ChannelTableControler(MediaThumbMainActivity.this);
                        channelTableControler.delete("m3u_id", playlist.getId());

                        // The whole file is read into one string and split at each #EXTINF: tag.
                        // Chunk 0 is the text before the first tag, such as "#EXTM3U\n"; it has no
                        // comma, so it is dropped at the parts check.
                        String[] channelDatas = parser.convertStreamToString(fstream).split("#EXTINF:");
                        fstream.close();
                        for (int i = 0; i < channelDatas.length; i++) {
                            String tmpCl = channelDatas[i];
                            // Produces, for example, "/sdcard/a.m3u(3/120)"; the total includes
                            // chunk 0.
                            publishProgress(filePath + "(" + i + "/" + channelDatas.length + ")");

                            if (tmpCl.length() > 1) {
                                M3UItem mItem = new M3UItem();
                                String[] parts = tmpCl.split(",");
                                String urlRaw = "";
                                String urlMetaData = "";
                                // For `-1 tvg-logo="L" group-title="News",News 24\n` followed by a
                                // URL line starting with http, one comma gives parts[0] as the
                                // metadata and parts[1] as the name plus URL. With three or more
                                // parts, parts[1] and parts[2] are used and anything after the
                                // second comma is dropped.
                                if (parts.length > 1) {
                                    if (parts.length > 2) {
                                        urlRaw = parts[2];
                                        urlMetaData = parts[1];
                                    } else {
                                        urlRaw = parts[1];
                                        urlMetaData = parts[0];
                                    }


                                    // Tries the schemes in order: http, rtmp, mms, rtsp, p2p, udp.
                                    // If none is found, protocol stays "udp" and the check below
                                    // drops the entry. "http" also matches https.
                                    String protocol = "http";
                                    if (urlRaw.indexOf(protocol) < 0) {
                                        protocol = "rtmp";
                                    }

                                    if (urlRaw.indexOf(protocol) < 0) {
                                        protocol = "mms";
                                    }
                                    if (urlRaw.indexOf(protocol) < 0) {
                                        protocol = "rtsp";
                                    }
                                    if (urlRaw.indexOf(protocol) < 0) {
                                        protocol = "p2p";
                                    }
                                    if (urlRaw.indexOf(protocol) < 0) {
                                        protocol = "udp";
                                    }

                                    String icon = "";
                                    if (urlMetaData.contains("tvg-logo")) {
                                        // Duration is the text before tvg-logo with colons and
                                        // newlines removed, "-1 " in the example; it is set on
                                        // mItem, not on the stored mItem1.
                                        String duration = urlMetaData.substring(0, urlMetaData.indexOf("tvg-logo"));
                                        duration = duration.replace(":", "").replace("\n", "");
                                        icon = urlMetaData.substring(urlMetaData.indexOf("tvg-logo") + "tvg-logo".length());
                                        // Every '=' and quote is removed, including any inside the
                                        // logo URL. `="L" group-title="News"` becomes `L
                                        // group-title News`, and the cut below leaves "L " with a
                                        // trailing space.
                                        icon = icon.replace("=", "").replace("\"", "").replace("\n", "");
                                        if (icon.length() > 0) {
                                            // The check is > 0, so group-title at index 0 leaves
                                            // the icon uncut.
                                            if (icon.indexOf("group-title") > 0) {
                                                icon = icon.substring(0, icon.indexOf("group-title"));
                                            }
                                        }
                                        mItem.setItemIcon(icon);
                                        mItem.setItemDuration(duration);
                                    }


                                    String category = "";
                                    if (urlMetaData.contains("group-title")) {
                                        category = urlMetaData.substring(urlMetaData.indexOf("group-title") + "group-title".length());
                                        // `="News"` becomes `News"`, and the cut at the quote
                                        // leaves News.
                                        category = category.replace("=\"", "");
                                        // Without a closing quote, the category runs to the end
                                        // of the part.
                                        if (category.contains("\"")) {
                                            category = category.substring(0, category.indexOf("\""));
                                        }
                                        category = category.replace("\n", "");
                                        mItem.setItemCategory(category);
                                    } else {
                                        mItem.setItemCategory("Not Categorized");
                                    }
                                    // Entries whose raw text has none of the schemes are not
                                    // stored.
                                    if (urlRaw.contains(protocol)) {

                                        // The URL runs from the scheme to the end of the part with
                                        // line breaks removed; the text before it, trimmed,
                                        // becomes the name, such as "News 24".
                                        String url = urlRaw.substring(urlRaw.indexOf(protocol)).replace("\n", "").replace("\r", "");
                                        // x counts only stored channels, so numbers start at 1
                                        // with no gaps.
                                        x++;
                                        String names = urlRaw.substring(0, urlRaw.indexOf(protocol)).replace("\n", "");
                                        mItem1.setItemNumber(String.valueOf(x));
                                        String name = names.trim();
                                        mItem1.setItemName(name);
                                        mItem1.setItemUrl(url);
                                        mItem1.setItemFavorite(0);
                                        mItem1.setItemM3uId(playlist.getId());
                                        mItem1.setItemNumber(String.valueOf(x));
                                        mItem1.setItemName(name);
                                        mItem1.setItemUrl(url);
                                        mItem1.setItemIcon(icon);
                                        mItem1.setItemCategory(category);
                                        mItem1.setItemTimeWatched(0);
                                        mItem1.setItemFavorite(0);
                                        // Channel rows always get an empty duration; the parsed
                                        // duration is not carried over.
                                        mItem1.setItemDuration("");
                                        mItem1.setItemVisible(1);
                                        mItem1.setItemHistory(0);
                                        mItem1.setItemCurPlay(0);

                                        channelTableControler = new ChannelTableControler(MediaThumbMainActivity.this);
                                        channelTableControler.create(mItem1);
                                    }
                                }
                            }

                        }

                        // After import, program rows for channels linked to this playlist are
                        // deleted through CHANNELS. This step is skipped when reading the file
                        // throws.
                        ProgramsTableController tableController = new ProgramsTableController(MediaThumbMainActivity.this);
                        tableController.deleteEPGByM3uID(playlist.getId());

                        } catch (IOException e) {
                            // The playlist row created above stays even when its channels could
                            // not be read.
                            e.printStackTrace();
                        }
                        }
                    }
                }else{

                    // The file listed in the media store no longer exists, so its stored playlist
                    // row is removed by URL.
                    M3UTableController m3UTableController = new M3UTableController(MediaThumbMainActivity.this);
                    m3UTableController.deleteByURL(filePath);

                }
              }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Holds only the playlists found in this scan, not every stored playlist.
            Playlist playlist = new Playlist();
            playlist.setPlaylistItems(items);

            return playlist;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(Playlist pl) {
            // Runs on the UI thread; it replaces the shared list and hides the refresh spinner.
            mItem = pl.getPlaylistItems();
            mAdapter.update(mItem, isFromSetting, "playlists",false,null,null);
            mAdapter.notifyDataSetChanged();
            pullToRefresh.setRefreshing(false);
            super.onPostExecute(pl);

        }
    }
}
