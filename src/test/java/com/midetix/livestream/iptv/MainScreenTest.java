/*
 * Drives MainActivity as a user would, with a local playlist whose header names a local XMLTV
 * file, so opening it stores the channels and reads the guide. Each test first calls open, which
 * writes both files, opens the playlist and waits for three bound rows; every lookup lays the
 * activity out first. The channel URLs point at an HTTP server on a free local port that answers
 * each request with an empty 200, so playing a channel stays on the machine.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The main screen as a user meets it (jobs 4 to 8): a local playlist of three channels whose
 * header names a local guide, opened from the playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainScreenTest {
    private static final String[] NAMES = {"Alpha One", "Beta Two", "Gamma Three"};
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetMainScreen();
        // Port 0 lets the system pick a free port, read back through getAddress when the playlist
        // is written.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Writes the guide and the playlist, stores the playlist and opens it as the manager does. */
    private void open() throws Exception {
        StringBuilder guide = new StringBuilder("<?xml version=\"1.0\"?>\n<tv>\n");
        StringBuilder m3u = new StringBuilder();
        for (String name : NAMES) {
            // Each channel's first word names its URL path and its two programmes; the guide ids
            // drop the space, yet the rows below still show these programmes against the spaced
            // names.
            String word = name.split(" ")[0];
            // Now playing runs from 30 minutes ago to 30 from now, the later programme for the
            // hour after.
            guide.append(TestSupport.programme(name.replace(" ", ""), -30, 30, word + " News"));
            guide.append(TestSupport.programme(name.replace(" ", ""), 30, 90, word + " Later"));
            m3u.append("#EXTINF:-1,").append(name).append("\nhttp://127.0.0.1:")
                    .append(server.getAddress().getPort()).append("/").append(word).append("\n");
        }
        File xmltv = TestSupport.write("guide.xml", guide.append("</tv>\n").toString());
        // openPlaylist reads the tvg-url from this header line; a path that does not start with
        // http is stored as a local guide, and one never updated counts as over a day old, so it
        // is read at once.
        File file = TestSupport.write("three.m3u",
                "#EXTM3U tvg-url=\"" + xmltv.getPath() + "\"\n" + m3u);
        activity = TestSupport.openOnMainScreen(file);
        waitForRows(R.id.playlist_recycler, 3);
    }

    private RecyclerView list(int id) {
        // RecyclerView creates its child views only during layout, so the activity is laid out
        // before each lookup.
        TestSupport.layOut(activity);
        return activity.findViewById(id);
    }

    private void waitForRows(final int id, final int count) throws Exception {
        // Both counts must match: the adapter can hold the rows before layout has bound them to
        // views, and row needs bound holders.
        TestSupport.waitFor(() -> list(id).getAdapter().getItemCount() == count
                && list(id).getChildCount() == count);
    }

    private PlaylistAdapter.ItemHolder row(int id, int position) {
        // Gives null for a position that has no bound view.
        return (PlaylistAdapter.ItemHolder) list(id).findViewHolderForAdapterPosition(position);
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.txtNamaChannel)).getText().toString();
    }

    /** The channels stored as last played (channel_iscurr=1). */
    private List<M3UItem> current() {
        return (List<M3UItem>) new ChannelTableControler(activity)
                .read("select * from CHANNELS where channel_iscurr=1", false, 0, 0)[0];
    }

    @Test
    public void channelsLoadWithNowPlayingAndATapPlaysAndRemembers() throws Exception {
        open();
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], row(R.id.playlist_recycler, i).name.getText().toString());
            assertEquals(NAMES[i].split(" ")[0] + " News", row(R.id.playlist_recycler, i).program.getText().toString());
        }

        // Row 1 is Beta Two, whose now-playing programme is Beta News.
        row(R.id.playlist_recycler, 1).itemView.performClick();
        assertEquals("Beta Two", playing());
        assertEquals("Beta News", ((TextView) activity.findViewById(R.id.txtNamaProgram)).getText().toString());
        // The last played channel is stored after the click returns, so the table is polled;
        // exactly one row must be marked current.
        TestSupport.waitFor(() -> !current().isEmpty());
        List<M3UItem> current = current();
        assertEquals(1, current.size());
        assertEquals("Beta Two", current.get(0).getItemName());
    }

    @Test
    public void starredChannelsAreOnFavoritesWhenTheTabIsChosenAndAfterARestart() throws Exception {
        open();
        assertEquals(0, list(R.id.playlist_recycler2).getAdapter().getItemCount());
        row(R.id.playlist_recycler, 0).btnFav.performClick();
        row(R.id.playlist_recycler, 2).btnFav.performClick();
        assertEquals(R.drawable.ic_star_black_24dp,
                shadowOf(row(R.id.playlist_recycler, 2).btnFav.getDrawable()).getCreatedFromResId());

        // Choosing tab 0 runs onTabChanged, which reloads the favourites from the table, so the
        // stars just set appear.
        MainActivity.tabHost.setCurrentTab(0);
        waitForRows(R.id.playlist_recycler2, 2);
        assertEquals("Alpha One", row(R.id.playlist_recycler2, 0).name.getText().toString());
        // Favourites are numbered by their place in that list, so Gamma Three, third in the
        // playlist, shows 2.
        assertEquals("1", row(R.id.playlist_recycler2, 0).num.getText().toString());
        assertEquals("Gamma Three", row(R.id.playlist_recycler2, 1).name.getText().toString());
        assertEquals("2", row(R.id.playlist_recycler2, 1).num.getText().toString());

        MainActivity.tabHost.setCurrentTab(1);
        row(R.id.playlist_recycler, 0).btnFav.performClick();
        MainActivity.tabHost.setCurrentTab(0);
        waitForRows(R.id.playlist_recycler2, 1);
        assertEquals("Gamma Three", row(R.id.playlist_recycler2, 0).name.getText().toString());

        TestSupport.resetMainScreen();
        // With no extras the type is -1, so the new activity loads the last played playlist and
        // the favourites from the tables alone.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(R.id.playlist_recycler, 3);
        waitForRows(R.id.playlist_recycler2, 1);
        // The playlist's stored name is its file name.
        assertEquals("three.m3u", ((TextView) activity.findViewById(R.id.txtCategory)).getText().toString());
        assertEquals("Alpha News", row(R.id.playlist_recycler, 0).program.getText().toString());
        assertEquals("Gamma Three", row(R.id.playlist_recycler2, 0).name.getText().toString());
    }

    @Test
    public void digitKeyPlaysThatNumberAndSearchNarrowsTheList() throws Exception {
        open();
        // onKeyDown passes the digit plus one to numpadPressed, which counts from 2, so key 2
        // plays the second channel.
        activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        assertEquals("Beta Two", playing());

        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("GAM");
        // The upper-case query still finds Gamma Three, so the filter ignores case.
        waitForRows(R.id.playlist_recycler, 1);
        assertEquals("Gamma Three", row(R.id.playlist_recycler, 0).name.getText().toString());
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("");
        // Clearing the text brings back all three rows.
        waitForRows(R.id.playlist_recycler, 3);
    }

    @Test
    public void guideShowsProgrammeBoxesUnderTheTimeHeaderAndOpensDetails() throws Exception {
        open();
        // One click makes the guide visible, so it starts hidden.
        activity.findViewById(R.id.btnGuide).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.EPGContainer).getVisibility());
        waitForRows(R.id.epgRecycler, 3);

        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        RecyclerView header = list(R.id.epgHeader);
        // The first two labels are the current hour and half past, as MainActivity builds them.
        assertEquals(format.format(hour.getTime()), ((TextView) header.getChildAt(0)).getText().toString());
        hour.add(Calendar.MINUTE, 30);
        assertEquals(format.format(hour.getTime()), ((TextView) header.getChildAt(1)).getText().toString());

        EPGAdapter.ItemHolder beta = (EPGAdapter.ItemHolder) list(R.id.epgRecycler).findViewHolderForAdapterPosition(1);
        // Children 0 and 2 of the row's text container hold the two programmes, in start order.
        assertEquals("Beta News", ((TextView) beta.textContainer.getChildAt(0)).getText().toString());
        assertEquals("Beta Later", ((TextView) beta.textContainer.getChildAt(2)).getText().toString());

        beta.textContainer.getChildAt(2).performClick();
        // Opening the box notifies the adapters, which can rebind the row to another holder, so
        // the holder is fetched again.
        beta = (EPGAdapter.ItemHolder) list(R.id.epgRecycler).findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, beta.infoDetailContainer.getVisibility());
        // Beta Later runs from 30 to 90 minutes ahead, hence its 60 minutes.
        assertTrue(beta.txtStartStop.getText().toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d\\(60 minutes\\)"));
        assertEquals("About Beta Later", beta.txtDescription.getText().toString());
        // the channel row beside it opens its space too
        assertEquals(View.VISIBLE, row(R.id.playlist_recycler, 1).infoDetailContainer.getVisibility());
    }
}
