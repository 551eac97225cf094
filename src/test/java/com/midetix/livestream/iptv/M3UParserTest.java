package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The rules of M3UParser: entries into channel rows, re-parsing, hidden playlists, the list file. */
@RunWith(RobolectricTestRunner.class)
public class M3UParserTest {
    private Context context;
    private M3UParser parser;

    @Before
    public void setUp() {
        TestSupport.resetMainScreen();
        context = RuntimeEnvironment.getApplication();
        // The parser reports progress through these static views of the main screen.
        MainActivity.progressBar = new ProgressBar(context);
        MainActivity.textView = new TextView(context);
        parser = new M3UParser(context);
    }

    private List<M3UItem> channels(int m3uId) {
        return (List<M3UItem>) new ChannelTableControler(context)
                .read("select * from CHANNELS where m3u_id=" + m3uId + " order by channel_id", false, 0, 0)[0];
    }

    @Test
    public void entriesAreSplitIntoChannelsNumberedWithoutGaps() {
        // "Lost" has no scheme and is dropped; the other six are numbered 1 to 6, with no gap
        // where it was.
        parser.parseString(1, "#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1/a.png\" group-title=\"News\",News One\nhttp://127.0.0.1:9/a\n"
                + "#EXTINF:-1 group-title=\"News\",Lost\n/no/scheme/here\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nrtmp://127.0.0.1/b\n"
                + "#EXTINF:-1,Three\nmms://127.0.0.1/c\n"
                + "#EXTINF:-1,Four\nrtsp://127.0.0.1/d\n"
                + "#EXTINF:-1,Five\np2p://127.0.0.1/e\n"
                + "#EXTINF:-1,Six\nudp://127.0.0.1:1234\n", "no");

        List<M3UItem> rows = channels(1);
        assertEquals(6, rows.size());
        M3UItem first = rows.get(0);
        assertEquals("News One", first.getItemName());
        assertEquals("http://127.0.0.1:9/a", first.getItemUrl());
        assertEquals("http://127.0.0.1/a.png", first.getItemIcon().trim());
        assertEquals("News", first.getItemCategory());
        // Row 2 is "Three", which has no group-title.
        assertEquals("Not Categorized", rows.get(2).getItemCategory());
        String[] urls = {"http://127.0.0.1:9/a", "rtmp://127.0.0.1/b", "mms://127.0.0.1/c",
                "rtsp://127.0.0.1/d", "p2p://127.0.0.1/e", "udp://127.0.0.1:1234"};
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(urls[i], rows.get(i).getItemUrl());
            assertEquals(String.valueOf(i + 1), rows.get(i).getItemNumber());
        }
        // Each group appears once, in the order first met; entries without a group add "Not
        // Categorized".
        assertEquals(Arrays.asList("News", "Sport", "Not Categorized"), MainActivity.categories);
    }

    @Test
    public void parsingAgainReplacesAllButFavourites() {
        parser.parseString(1, "#EXTINF:-1,Keep\nhttp://127.0.0.1/k\n#EXTINF:-1,Drop\nhttp://127.0.0.1/d\n", "no");
        // Stars "Keep" before parsing again.
        new ChannelTableControler(context).updateFavorite(channels(1).get(0).getItemId());

        // "Drop" is gone from the new text; "Keep" stays with its star, and "New" is added after
        // it.
        parser.parseString(1, "#EXTINF:-1,Keep\nhttp://127.0.0.1/k\n#EXTINF:-1,New\nhttp://127.0.0.1/n\n", "no");

        List<M3UItem> rows = channels(1);
        assertEquals(2, rows.size());
        assertEquals("Keep", rows.get(0).getItemName());
        assertEquals(1, (int) rows.get(0).getItemFavorite());
        assertEquals("New", rows.get(1).getItemName());
    }

    @Test
    public void hiddenPlaylistIsLeftOutOnlyUnderParentalControl() {
        PlaylistItem hidden = new PlaylistItem();
        hidden.setName("h.m3u");
        hidden.setUrl("/h.m3u");
        hidden.setIsvisible(0);
        new M3UTableController(context).create(hidden);

        // With nothing stored for parental_control, the second argument decides; once it is stored
        // as false, the hidden playlist is left out either way.
        assertFalse(parser.isHidden("/h.m3u", "false", "playlist"));
        assertTrue(parser.isHidden("/h.m3u", "true", "playlist"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("parental_control", false).commit();
        assertTrue(parser.isHidden("/h.m3u", "false", "playlist"));
    }

    @Test
    public void playlistListMovesRepeatedEntryToEndAndDropsGoneFilesAndEmptyPaths() throws Exception {
        String a = TestSupport.write("lists/a.m3u", "#EXTM3U\n").getPath();
        String b = TestSupport.write("lists/b.m3u", "#EXTM3U\n").getPath();
        // The list file lives in M3UParser.dir, so the directory must exist; deleting the file
        // starts the list empty.
        M3UParser.dir.mkdirs();
        File list = new File(M3UParser.dir, "livestreamlists.txt");
        list.delete();

        parser.updatePlaylistList("a", a);
        // A file that does not exist and an empty path are not listed.
        parser.updatePlaylistList("gone", new File(M3UParser.dir, "gone.m3u").getPath());
        parser.updatePlaylistList("nothing", "");
        parser.updatePlaylistList("b", b);
        // Adding "a" again moves it to the end rather than adding a second line.
        parser.updatePlaylistList("a", a);

        // One "name,path" line per entry.
        assertEquals("b," + b + "\na," + a + "\n", new String(Files.readAllBytes(list.toPath())));
    }
}
