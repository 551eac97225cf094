package com.midetix.livestream.iptv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The main TV screen: the channel lists of the current playlist and of the favourites, the guide
 * beside them, the info panel and the menu over the video. The adapters and parsers reach it
 * through its static members.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The screen created last, set in onCreate; the static methods here work only after that.
     */
    static MainActivity fa;
    static ProgressBar progressBar;
    static TextView textView;
    static List<String> categories = new ArrayList<>();
    static TabHost tabHost;
    static EditText editTextSearch;
    static LinearLayout resContainer;
    static ArrayAdapter<String> arrayAdapter, arrayAdapterAudio;

    static Boolean isFav = false;
    static Boolean isPrevFav = false;
    static Integer prevPos = -3;
    static Integer curPos = 0;
    /**
     * -5 means no guide row has its detail box open; collapseRecycler puts it back.
     */
    static Integer posOpen = -5;
    static Boolean isBuffering = false;
    static Boolean isPlayerError = false;
    static Integer inTrackIndex = 0;
    static Integer inAudioTrackIndex = 0;

    static PlaylistAdapter playlistAdapter, favoriteAdapter;
    static EPGAdapter epgAdapter, epgAdapterFav;
    static Handler menuHandler;

    /**
     * Posted 5 seconds after showMenu, and removed when the menu is shown again or this screen is
     * destroyed.
     */
    static final Runnable hideMenu = new Runnable() {
        @Override
        public void run() {
            fa.findViewById(R.id.menu_container).setVisibility(View.GONE);
            fa.findViewById(R.id.infoContainer).setVisibility(View.GONE);
            fa.findViewById(R.id.settings).setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fa = this;
        menuHandler = new Handler();

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        resContainer = findViewById(R.id.resContainer);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        arrayAdapterAudio = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listResolution)).setAdapter(arrayAdapter);
        ((ListView) findViewById(R.id.listAudio)).setAdapter(arrayAdapterAudio);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("Favorites").setIndicator("Favorites").setContent(R.id.playlist_recycler2));
        tabHost.addTab(tabHost.newTabSpec("Channels").setIndicator("Channels").setContent(R.id.playlist_recycler));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Favorites was added first, so it is tab 0.
                boolean favorites = tabHost.getCurrentTab() == 0;
                findViewById(R.id.epgRecyclerFav).setVisibility(favorites ? View.VISIBLE : View.GONE);
                findViewById(R.id.epgRecycler).setVisibility(favorites ? View.GONE : View.VISIBLE);
                // Stars set or cleared since the list was read show when the tab is chosen.
                if (favorites) {
                    loadChannels(0, true, new EPGTableController(MainActivity.this).getLastEPG());
                }
            }
        });
        // Moving off tab 0 calls the listener, which shows epgRecycler; the Channels branch loads
        // nothing, so it can run before the adapters exist.
        tabHost.setCurrentTab(1);

        // The adapters look their views up from the window, so they come after setContentView.
        playlistAdapter = new PlaylistAdapter(this);
        favoriteAdapter = new PlaylistAdapter(this);
        epgAdapter = new EPGAdapter(this);
        epgAdapterFav = new EPGAdapter(this);
        setList(R.id.playlist_recycler, playlistAdapter, RecyclerView.VERTICAL);
        setList(R.id.playlist_recycler2, favoriteAdapter, RecyclerView.VERTICAL);
        setList(R.id.epgRecycler, epgAdapter, RecyclerView.VERTICAL);
        setList(R.id.epgRecyclerFav, epgAdapterFav, RecyclerView.VERTICAL);

        // One label a half hour from the start of the current hour, the origin EPGAdapter draws
        // its programmes from.
        List<String> times = new ArrayList<>();
        // 48 labels 30 minutes apart cover 24 hours: opened at 14:37, they run 14:00, 14:30 and on
        // up to 13:30.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        for (int i = 0; i < 48; i++) {
            times.add(formatter.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, 30);
        }
        EPGAdapterHeader header = new EPGAdapterHeader(this);
        header.update(times);
        setList(R.id.epgHeader, header, RecyclerView.HORIZONTAL);

        editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only the list of the tab on show.
                currentAdapter().getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.video_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        findViewById(R.id.btnPlaylists).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MediaThumbMainActivity.class));
            }
        });
        findViewById(R.id.btnGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View guide = findViewById(R.id.EPGContainer);
                guide.setVisibility(guide.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // Extras come from the playlist manager: type 0 or 1 is a playlist, 3 a guide source.
        final String url = getIntent().getStringExtra("url");
        // With no extras, as when the splash or a restart opens this screen, type is -1 and the
        // last played playlist loads.
        final int type = getIntent().getIntExtra("type", -1);
        final int id = getIntent().getIntExtra("id", 0);
        if (type == 3) {
            new EPGTableController(this).updateLastPlayed(id);
            loadGuide(url, id);
        } else if (type == 0 || type == 1) {
            new M3UTableController(this).updateLastPlayed(id);
            // The read runs off the main thread; onPostExecute runs back on it and gets "" when
            // the source can't be read.
            new _readUrl() {
                @Override
                protected void onPostExecute(String text) {
                    openPlaylist(id, text);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            loadLastPlaylist();
        }
    }

    @Override
    protected void onDestroy() {
        // EPGParser takes a null progress bar to mean that the main screen is gone.
        if (fa == this) {
            // If another instance has set fa since, it keeps its progress bar and menu timer; only
            // the current screen clears them.
            progressBar = null;
            menuHandler.removeCallbacks(hideMenu);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // numpadPressed counts from 2, so digit d plays channel number d.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key 2 passes 3 and plays channel 2; key 0 passes 1.
            currentAdapter().numpadPressed(keyCode - KeyEvent.KEYCODE_0 + 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setList(int id, RecyclerView.Adapter adapter, int orientation) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        list.setAdapter(adapter);
    }

    /**
     * Stores the playlist's channels unless they are stored already, then its guide source from
     * the header's tvg-url, and reads that guide when it is more than a day old; the guide parser
     * reloads the lists when done.
     */
    void openPlaylist(int id, String text) {
        // As the import does, channels are stored only when none are stored yet for the playlist.
        if (!new ChannelTableControler(this).exists(id, "m3u_id", String.valueOf(id))) {
            new M3UParser(this).parseString(id, text, "");
        }

        EPG header = new EPG();
        // The header is the first line before any #EXTINF: for "#EXTM3U
        // tvg-url=\"g.xml\"\n#EXTINF:..." it is "#EXTM3U tvg-url=\"g.xml\"". Empty text gives an
        // empty header.
        header.setEpgParams(text.split("#EXTINF:")[0].split("\n")[0].trim());
        // Drops any quotes left around the value.
        String epgUrl = header.getSingleParameter("tvg-url").replace("\"", "");
        if (!epgUrl.isEmpty()) {
            EPGTableController epgTableController = new EPGTableController(this);
            EPGMasterItem item = new EPGMasterItem();
            item.setName(epgUrl);
            item.setUrl(epgUrl);
            // Anything not starting with http, file: URLs and plain paths alike, is marked local.
            item.setIslocal(epgUrl.startsWith("http") ? 0 : 1);
            item.setIscur(1);
            int epgId = epgTableController.create(item);
            epgTableController.updateLastPlayed(epgId);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int. The guide parser
            // reloads the lists when done, so the return keeps them from loading twice.
            if (new Date().getTime() - epgTableController.getLastUpdate(epgId) > 24 * 60 * 60 * 1000) {
                loadGuide(epgUrl, epgId);
                return;
            }
        }
        loadLastPlaylist();
    }

    void loadGuide(String url, final int epgId) {
        new _readUrl() {
            @Override
            protected void onPostExecute(String text) {
                new EPGParser(MainActivity.this).parseString(text, epgId, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * The adapter of the tab on show; the search box and the digit keys act on it.
     */
    static PlaylistAdapter currentAdapter() {
        return tabHost.getCurrentTab() == 0 ? favoriteAdapter : playlistAdapter;
    }

    /**
     * Loads the last played playlist and the favourites, with the current guide when there is one.
     */
    static void loadLastPlaylist() {
        PlaylistItem last = new M3UTableController(fa).getLastPlayed();
        EPGMasterItem epg = new EPGTableController(fa).getLastEPG();

        ((TextView) fa.findViewById(R.id.txtCategory)).setText(last.getName());
        loadChannels(last.getId(), false, epg);
        loadChannels(0, true, epg);
    }

    /** Reads a playlist's channels, or the favourites, with the given guide when it has an id. */
    static void loadChannels(Integer m3uId, boolean favorites, EPGMasterItem epg) {
        // A guide with no id means none is set: the channels load without one and 0 goes in its
        // place.
        boolean withEpg = epg.getId() != null;
        new M3UParser(fa).getPlaylist(m3uId, "false", favorites, withEpg, withEpg ? epg.getId() : 0);
    }

    static void getM3uCallback(Object[] result) {
        show(result, playlistAdapter, epgAdapter, false);
    }

    static void getFavoriteCallBack(Object[] result) {
        show(result, favoriteAdapter, epgAdapterFav, true);
    }

    /**
     * result[0] must be an M3UPlaylist and result[1] an EPG, or the casts throw
     * ClassCastException.
     */
    private static void show(Object[] result, PlaylistAdapter channels, EPGAdapter guide, Boolean favorite) {
        channels.update(((M3UPlaylist) result[0]).getPlaylistItems());
        channels.notifyDataSetChanged();
        guide.update(((EPG) result[1]).getEpgItems(), favorite);
        guide.notifyDataSetChanged();
    }

    /**
     * A guide row opened its detail box: the channel row at the same position opens its space.
     */
    static void expandRecylcler(int position) {
        posOpen = position;
        currentAdapter().notifyDataSetChanged();
    }

    /**
     * The position is not used; any collapse closes the open row.
     */
    static void collapseRecycler(int position) {
        posOpen = -5;
        currentAdapter().notifyDataSetChanged();
    }

    static void showMenu() {
        // Removing first keeps a single pending hide, so the menu stays up for 5 seconds after the
        // latest call.
        menuHandler.removeCallbacks(hideMenu);
        fa.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        fa.findViewById(R.id.infoContainer).setVisibility(View.VISIBLE);
        fa.findViewById(R.id.settings).setVisibility(View.VISIBLE);
        menuHandler.postDelayed(hideMenu, 5000);
    }

    static void cancelHideMenu() {
        menuHandler.removeCallbacks(hideMenu);
    }

    /**
     * Reads the text of a local path, a file: URL or an http(s) URL off the main thread and hands
     * it to onPostExecute; a source that can't be read gives "".
     */
    static class _readUrl extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];
            // Only http, https and file: strings open as URLs; any other string is read as a file
            // path. The stream is closed either way.
            try (InputStream is = url.matches("^(https?|file):.*") ? new URL(url).openStream() : new FileInputStream(url)) {
                // EPGParser is built without a context, just for its stream reader.
                return new EPGParser(null).convertStreamToString(is);
            } catch (Exception e) {
                // Any failure, a missing file or a URL or I/O error, gives "".
                return "";
            }
        }
    }
}
