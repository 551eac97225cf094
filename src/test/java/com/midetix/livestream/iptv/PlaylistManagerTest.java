/*
 * Checks how local m3u playlists are imported, and how the manager screen (MediaThumbMainActivity)
 * shows them, by reading the app's SQLite tables M3U, CHANNELS, EPG and PROGRAMS. Playlists reach
 * the database through pull-to-refresh, which queries a provider registered under the "media"
 * authority for file paths, or through M3UParser.getLocalPlaylists, which scans files that
 * TestSupport writes. The helper count returns the first column of the first row, so it reads
 * counts, single ids and flag values alike. The helper playlist inserts an M3U row directly.
 * MediaProvider.paths is static and is set by each test that registers the provider.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Jobs 2, 3 and 9: importing local playlists and the playlist manager's tabs and rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlaylistManagerTest {

    /** The host's media store: answers a playlist query with the paths in {@link #paths}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can fill it before Robolectric builds the provider; the default empty
         * array yields an empty cursor.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single DATA column with one row per path, whatever the
            // projection, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Playlists.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The Robolectric application, shared by DatabaseHandler and the table controllers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetMainScreen();
    }

    private int count(String sql, Object... args) {
        // rawQuery binds only strings, so ids and other arguments are converted, for example 12
        // becomes "12".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        // The database and cursor close when the query ends, and -1 means no row matched; a
        // count(*) query always returns a row.
        try (SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
             Cursor cursor = db.rawQuery(sql, values)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Inserts a visible, non-current playlist row, where local is 1 or 0, and returns what create
     * gives back, which the tests compare with m3u_id.
     */
    private int playlist(String name, String url, int local) {
        PlaylistItem item = new PlaylistItem();
        item.setName(name);
        item.setUrl(url);
        item.setIslocal(local);
        item.setIsvisible(1);
        item.setIscur(0);
        return new M3UTableController(context).create(item);
    }

    private static View row(Activity activity, int list, int position) {
        // Pending main-looper work must run first, because an unbound position yields a null view
        // holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    private static void refresh(MediaThumbMainActivity activity) throws Exception {
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // Reads SwipeRefreshLayout's private mListener through reflection so onRefresh runs as it
        // would after a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first means the wait below ends only after the activity's refresh
        // clears the spinner.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        TestSupport.waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void pullToRefreshImportsEachMediaStorePlaylistOnce() throws Exception {
        // news.m3u holds http, rtmp and ftp entries, and only the first two are stored, since the
        // count for newsId is 2.
        File news = TestSupport.write("Music/news.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\n"
                + "http://127.0.0.1:1/one\n#EXTINF:-1,Sport\nrtmp://127.0.0.1:1/two\n#EXTINF:-1,No scheme\nftp://x\n");
        File films = TestSupport.write("films.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Films,Film\nhttp://127.0.0.1:1/film\n");
        // The favourites file is listed by the provider but not imported, so only two local
        // playlists appear.
        File fav = TestSupport.write("livestreamfav.m3u", "#EXTM3U\n#EXTINF:-1,Fav\nhttp://127.0.0.1:1/fav\n");
        MediaProvider.paths = new String[]{news.getPath(), films.getPath(), fav.getPath()};
        // Registering under the "media" authority, which MediaStore uses, routes the app's
        // playlist query to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        MediaThumbMainActivity activity = Robolectric.buildActivity(MediaThumbMainActivity.class).setup().get();
        refresh(activity);

        // Each manager row shows the playlist's full path as its name.
        assertEquals(news.getPath(), name(row(activity, R.id.playlist_recycler, 0)));
        assertEquals(films.getPath(), name(row(activity, R.id.playlist_recycler, 1)));
        assertEquals(2, count("select count(*) from M3U where m3u_islocal=1"));
        int newsId = count("select m3u_id from M3U where m3u_url=?", news.getPath());
        int filmsId = count("select m3u_id from M3U where m3u_url=?", films.getPath());
        assertEquals(2, count("select count(*) from CHANNELS where m3u_id=?", newsId));
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='News One'"
                + " and channel_url='http://127.0.0.1:1/one' and channel_category='News'", newsId));
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='Sport'"
                + " and channel_url='rtmp://127.0.0.1:1/two'", newsId));
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='Film'"
                + " and channel_category='Films'", filmsId)); // a group-title without its closing quote

        // A second refresh leaves the totals at 2 playlists and 3 channels (2 from news, 1 from
        // films), so the same paths are not imported twice.
        refresh(activity);
        assertEquals(2, count("select count(*) from M3U"));
        assertEquals(3, count("select count(*) from CHANNELS"));
    }

    @Test
    public void scanningStorageStoresEachPlaylistAndItsChannels() throws Exception {
        // one.m3u sits two folders deep yet is found by the scan; its tvg-logo is stored as
        // channel_icon, and a udp URL is kept.
        TestSupport.write("a/b/one.m3u", "#EXTM3U\n#EXTINF:-1 tvg-logo=\"http://127.0.0.1:1/l.png\","
                + "Alpha\nhttp://127.0.0.1:1/a\n#EXTINF:-1,Beta\nudp://127.0.0.1:1/b\n");
        TestSupport.write("two.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Films,Gamma\nhttp://127.0.0.1:1/g\n");
        TestSupport.write("livestreamfav.m3u", "#EXTM3U\n#EXTINF:-1,Fav\nhttp://127.0.0.1:1/fav\n");
        // notes.txt contains an EXTINF entry but is not stored, since only the two .m3u playlists
        // are counted.
        TestSupport.write("notes.txt", "#EXTINF:-1,Text\nhttp://127.0.0.1:1/t\n");

        M3UParser parser = new M3UParser(context);
        parser.getLocalPlaylists("yes", "false", "", 0);
        // Scanning a second time adds nothing, so the totals below hold after both runs.
        parser.getLocalPlaylists("yes", "false", "", 0);

        assertEquals(2, count("select count(*) from M3U where m3u_islocal=1 and m3u_isvisible=1"));
        int one = count("select m3u_id from M3U where m3u_name='one.m3u'");
        int two = count("select m3u_id from M3U where m3u_name='two.m3u'");
        // channel_number counts from 1 in file order within each playlist: Alpha is 1 and Beta is
        // 2.
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='Alpha'"
                + " and channel_icon='http://127.0.0.1:1/l.png' and channel_number='1'", one));
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='Beta'"
                + " and channel_url='udp://127.0.0.1:1/b' and channel_number='2'", one));
        assertEquals(1, count("select count(*) from CHANNELS where m3u_id=? and channel_name='Gamma'"
                + " and channel_category='Films'", two)); // a group-title without its closing quote
        assertEquals(3, count("select count(*) from CHANNELS"));
    }

    @Test
    public void tappingAPlaylistOpensItOnTheMainScreen() throws Exception {
        File file = TestSupport.write("list.m3u", "#EXTM3U\n");
        // A local playlist whose file holds only the header line, with no channels.
        int id = playlist("list.m3u", file.getPath(), 1);

        MediaThumbMainActivity activity = Robolectric.buildActivity(MediaThumbMainActivity.class).setup().get();
        // The host's TabHost keeps the added specs itself (its TabWidget stays empty).
        ShadowTabHost host = shadowOf((TabHost) activity.findViewById(R.id.tabHost));
        // Each tag pairs with its label and content view; no tab is added under "Tab Three".
        String[][] tabs = {{"Tab One", "Local Playlists"}, {"Tab Two", "Playlist Stream History"}, {"Tab 4", "EPG"}};
        int[] contents = {R.id.tab1, R.id.tab2, R.id.tab4};
        for (int i = 0; i < 3; i++) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tabs[i][0]));
            assertEquals(tabs[i][1], spec.getIndicatorLabel());
            assertEquals(contents[i], spec.getContentViewId());
        }
        assertNull(host.getSpecByTag("Tab Three"));

        // Tapping the row starts MainActivity with the url, the type (1 here, the islocal value
        // given) and the playlist id, then finishes the manager.
        row(activity, R.id.playlist_recycler, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file.getPath(), started.getStringExtra("url"));
        assertEquals(1, started.getIntExtra("type", -1));
        assertEquals(id, started.getIntExtra("id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyAndGuideRowsCanBeDeleted() throws Exception {
        // A remote entry (islocal 0) is what the history tab lists.
        int history = playlist("remote", "http://127.0.0.1:1/remote.m3u", 0);
        EPGMasterItem guide = new EPGMasterItem();
        guide.setName("guide");
        guide.setUrl("http://127.0.0.1:1/guide.xml");
        guide.setIslocal(0);
        guide.setIscur(1);
        guide.setInput_date(0L);
        int epg = new EPGTableController(context).create(guide);
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        // Two programmes belong to the guide and one to another id, epg + 1, which must survive
        // the guide's deletion.
        for (int epgId : new int[]{epg, epg, epg + 1}) {
            db.execSQL("insert into PROGRAMS (epg_id, channel_name) values (?, 'News')", new Object[]{epgId});
        }

        MediaThumbMainActivity activity = Robolectric.buildActivity(MediaThumbMainActivity.class).setup().get();
        TabHost host = activity.findViewById(R.id.tabHost);
        // Tab 1 holds the history list, playlist_recyclerPSH.
        host.setCurrentTab(1);
        View row = row(activity, R.id.playlist_recyclerPSH, 0);
        assertEquals("remote", name(row));
        View delete = row.findViewById(R.id.btnDel);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting removes the M3U row and empties the adapter straight away.
        assertEquals(0, count("select count(*) from M3U where m3u_id=?", history));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.playlist_recyclerPSH)).getAdapter().getItemCount());

        host.setCurrentTab(2);
        row = row(activity, R.id.playlist_recyclerEpg, 0);
        assertEquals("guide", name(row));
        row.findViewById(R.id.btnDel).performClick();
        // Deleting the guide removes its EPG row and only its programmes, leaving the single row
        // under epg + 1.
        assertEquals(0, count("select count(*) from EPG"));
        assertEquals(0, count("select count(*) from PROGRAMS where epg_id=?", epg));
        assertEquals(1, count("select count(*) from PROGRAMS"));
    }

    /**
     * The string extra isFromSetting switches the manager between settings mode ("true") and
     * normal mode ("false").
     */
    private static MediaThumbMainActivity manager(String isFromSetting) {
        Intent intent = new Intent().putExtra("isFromSetting", isFromSetting);
        return Robolectric.buildActivity(MediaThumbMainActivity.class, intent).setup().get();
    }

    private static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.playlist_recycler)).getAdapter().getItemCount();
    }

    private static int box(View row) {
        // The hide button's drawable shows a ticked or a blank box, read back here as its resource
        // id.
        return shadowOf(((ImageView) row.findViewById(R.id.btnHide)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsModeHidesPlaylistsAndSingleChannels() throws Exception {
        File kids = TestSupport.write("kids.m3u", "#EXTM3U\n#EXTINF:-1,Cartoons\nhttp://127.0.0.1:1/c\n"
                + "#EXTINF:-1,Movies\nhttp://127.0.0.1:1/m\n");
        File late = TestSupport.write("late.m3u", "#EXTM3U\n#EXTINF:-1,Late\nhttp://127.0.0.1:1/l\n");
        MediaProvider.paths = new String[]{kids.getPath(), late.getPath()};
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // In settings mode, the refresh imports kids at row 0 and late at row 1.
        MediaThumbMainActivity activity = manager("true");
        refresh(activity);
        int id = count("select m3u_id from M3U where m3u_url=?", kids.getPath());

        // a hidden playlist is left out in normal mode, on opening and after a scan, and stays
        // listed, ticked, in settings mode
        row(activity, R.id.playlist_recycler, 1).findViewById(R.id.btnHide).performClick();
        // The first pass opens each screen without a scan and the second pass runs a refresh on
        // each.
        for (boolean scan : new boolean[]{false, true}) {
            // the manager's lists are static, so one screen is checked before the next is built
            MediaThumbMainActivity normal = manager("false");
            if (scan) {
                refresh(normal);
            }
            // Normal mode shows one row, kids, so the row hidden above was late.
            assertEquals(1, rows(normal));
            assertEquals(kids.getPath(), name(row(normal, R.id.playlist_recycler, 0)));
            activity = manager("true");
            if (scan) {
                refresh(activity);
            }
            assertEquals(2, rows(activity));
            // A ticked box marks the hidden playlist; kids at row 0 stays blank.
            assertEquals(R.drawable.ic_check_box_black_24dp, box(row(activity, R.id.playlist_recycler, 1)));
            assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, box(row(activity, R.id.playlist_recycler, 0)));
        }

        View hide = row(activity, R.id.playlist_recycler, 0).findViewById(R.id.btnHide);
        assertEquals(View.VISIBLE, hide.getVisibility());
        // Hides kids too, which sets m3u_isvisible to 0 for its id.
        hide.performClick();
        assertEquals(1, count("select count(*) from M3U where m3u_id=? and m3u_isvisible=0", id));
        // A hidden playlist cannot be opened from settings mode: a toast appears and the manager
        // stays open.
        row(activity, R.id.playlist_recycler, 0).performClick();
        assertEquals("Uncheck to select partial channel", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After unhiding kids, tapping it opens PlaylistsActivity so single channels can be
        // hidden.
        row(activity, R.id.playlist_recycler, 0).findViewById(R.id.btnHide).performClick();
        assertEquals(1, count("select count(*) from M3U where m3u_id=? and m3u_isvisible=1", id));
        row(activity, R.id.playlist_recycler, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistsActivity.class.getName(), started.getComponent().getClassName());

        PlaylistsActivity channels = Robolectric.buildActivity(PlaylistsActivity.class, started).setup().get();
        // Row 1 is Movies, the second entry in kids.m3u.
        View channel = row(channels, R.id.channel_recycler, 1);
        assertEquals("Movies", name(channel));
        channel.findViewById(R.id.btnHide).performClick();
        // Here count returns the channel_isvisible value itself, 0 or 1.
        assertEquals(0, count("select channel_isvisible from CHANNELS where channel_name='Movies'"));
        assertEquals(1, count("select channel_isvisible from CHANNELS where channel_name='Cartoons'"));

        // opened again from the manager, the playlist keeps its hidden channel out
        MediaThumbMainActivity normal = manager("false");
        row(normal, R.id.playlist_recycler, 0).performClick();
        // MainActivity is built from the intent the manager started, and its adapter loads
        // asynchronously, hence the wait.
        Robolectric.buildActivity(MainActivity.class, shadowOf(normal).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> MainActivity.playlistAdapter.getItemCount() > 0);
        // Only Cartoons is listed, and opening the playlist leaves Movies' flag at 0.
        assertEquals(1, MainActivity.playlistAdapter.getItemCount());
        assertEquals(0, count("select channel_isvisible from CHANNELS where channel_name='Movies'"));
    }
}
