/*
 * Runs the channel, playlist and guide table controllers against the app's SQLite database under
 * Robolectric and checks what they return. Channel rows come from channel(), and programme()
 * inserts guide rows straight into PROGRAMS. read() returns an array whose element 0 is the
 * channel list and element 1 the guide items, one per channel row.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the table controllers: guide matching, favourites, and the playlist and guide tables. */
@RunWith(RobolectricTestRunner.class)
public class TableControllersTest {
    private Context context;
    private ChannelTableControler channels;

    @Before
    public void setUp() {
        // Clears MainActivity's static fields so that values left by a test run earlier in the
        // same JVM do not carry over.
        TestSupport.resetMainScreen();
        context = RuntimeEnvironment.getApplication();
        channels = new ChannelTableControler(context);
    }

    /**
     * Adds a visible, non-favourite channel to playlist 1 and returns its new id. The URL is built
     * from the name, so each name gives a distinct URL.
     */
    private int channel(String name) {
        M3UItem item = new M3UItem();
        item.setItemM3uId(1);
        item.setItemNumber("1");
        item.setItemName(name);
        item.setItemUrl("http://127.0.0.1/" + name);
        item.setItemFavorite(0);
        item.setItemVisible(1);
        return channels.create(item);
    }

    private void programme(int epgId, String channel, String title) {
        // The programme runs from now minus 10 minutes to now plus 50, so it is on the air when
        // read() looks. channel_name is the guide's own name, not the channel's.
        long now = System.currentTimeMillis();
        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        db.execSQL("insert into PROGRAMS (epg_id, channel_name, program_title, program_start, program_stop,"
                + " program_duration, program_description, program_episode, program_isorder, program_iscurr_play)"
                + " values (?, ?, ?, ?, ?, 60, 'About', '', 0, 0)",
                new Object[]{epgId, channel, title, now - 10 * TestSupport.MINUTE, now + 50 * TestSupport.MINUTE});
        db.close();
    }

    private Object[] read(boolean withEPG) {
        // Reads only playlist 1's rows in insertion order, so row 0 comes from the first channel()
        // call.
        return channels.read("select * from CHANNELS where m3u_id=1 order by channel_id", withEPG, 3,
                System.currentTimeMillis() + 24 * 60 * TestSupport.MINUTE);
    }

    private static String title(Object[] result, int row) {
        return ((List<EPGItem>) result[1]).get(row).getItemTitle().get(0);
    }

    @Test
    public void channelsMatchTheGuideBySubstringOrExactName() {
        channel("BBC One");
        channel("Radio X");
        programme(3, "bbconehd", "Substring Show");

        // By default the test expects "BBC One" to pick up the guide entry named "bbconehd", and
        // the channel's play-now text to carry that title.
        Object[] result = read(true);
        assertEquals("Substring Show", title(result, 0));
        assertEquals("Substring Show", ((List<M3UItem>) result[0]).get(0).getItemPlayNow());
        // A channel with no guide entry still gets an EPGItem: titled Not Available, with one null
        // start time.
        assertEquals("Not Available", title(result, 1));
        EPGItem none = ((List<EPGItem>) result[1]).get(1);
        assertEquals(1, none.getItemStart().size());
        assertNull(none.getItemStart().get(0));

        // With epg_match on, "bbconehd" no longer counts, and only the entry named "bbcone" is
        // picked up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("epg_match", true).commit();
        assertEquals("Not Available", title(read(true), 0));
        programme(3, "bbcone", "Exact Show");
        assertEquals("Exact Show", title(read(true), 0));
    }

    @Test
    public void favouritesToggleAndSurviveDelete() {
        int kept = channel("Kept");
        channel("Other");

        // Each call flips the flag and returns the new value: 1, then 0, then 1.
        assertEquals(1, channels.updateFavorite(kept));
        assertEquals(0, channels.updateFavorite(kept));
        assertEquals(1, channels.updateFavorite(kept));
        // Deleting by playlist id is expected to spare the favourite, so only Kept remains.
        channels.delete("m3u_id", 1);

        List<M3UItem> left = (List<M3UItem>) read(false)[0];
        assertEquals(1, left.size());
        assertEquals("Kept", left.get(0).getItemName());
    }

    private static PlaylistItem playlist(String url, int visible) {
        PlaylistItem item = new PlaylistItem();
        item.setName(url);
        item.setUrl(url);
        item.setIsvisible(visible);
        item.setIscur(0);
        return item;
    }

    @Test
    public void playlistsAreKeptOncePerUrlAndTheCurrentOneComesBack() {
        M3UTableController playlists = new M3UTableController(context);
        int first = playlists.create(playlist("/a.m3u", 0));
        int second = playlists.create(playlist("/b.m3u", 1));

        // Creating with a known URL returns the existing id instead of adding a row, so the count
        // stays at 2.
        assertEquals(first, playlists.create(playlist("/a.m3u", 1)));
        assertEquals(2, playlists.count());
        // Until updateLastPlayed is called, the row created last is expected to come back.
        assertEquals(second, (int) playlists.getLastPlayed().getId());
        playlists.updateLastPlayed(first);
        assertEquals(first, (int) playlists.getLastPlayed().getId());

        // a.m3u was first stored with isvisible 0 and should not be blocked. b.m3u (isvisible 1)
        // and a URL with no row should be.
        assertFalse(playlists.isBlocked("/a.m3u"));
        assertTrue(playlists.isBlocked("/b.m3u"));
        assertTrue(playlists.isBlocked("/none.m3u"));
    }

    private static EPGMasterItem guide(String url) {
        EPGMasterItem item = new EPGMasterItem();
        item.setName(url);
        item.setUrl(url);
        item.setIscur(0);
        return item;
    }

    @Test
    public void guidesAreKeptOncePerUrlAndTheCurrentOneComesBack() {
        EPGTableController guides = new EPGTableController(context);
        int first = guides.create(guide("http://127.0.0.1/a.xml"));
        int second = guides.create(guide("http://127.0.0.1/b.xml"));

        // Guides follow the same rules: one row per URL, and the last one created comes back.
        assertEquals(first, guides.create(guide("http://127.0.0.1/a.xml")));
        assertEquals(2, guides.count());
        assertEquals(second, (int) guides.getLastEPG().getId());
        guides.updateLastPlayed(first);
        assertEquals(first, (int) guides.getLastEPG().getId());
    }
}
