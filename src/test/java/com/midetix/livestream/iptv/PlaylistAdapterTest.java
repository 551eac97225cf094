/*
 * Drives the main screen's channel list against a local HTTP server and a port with no listener,
 * using a three-channel playlist written to disk. setUp starts the server and frees a port by
 * opening and then closing a ServerSocket. It then writes the playlist, opens the main screen and
 * waits until three rows are laid out. Each test reads row icons, the playing channel's name or
 * key results through small helpers. layout() re-lays the activity and refreshes the list field,
 * so key() always sends to the RecyclerView from the latest layout() call.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The channel list's rules: the URL probe, stream retries, numbers out of range, and the remote's
 * D-pad keys (InputTrackingRecyclerViewAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlaylistAdapterTest {
    private HttpServer server;
    /**
     * Counts only GET requests to exactly /bad, so requests made with any other method leave it
     * unchanged and a test can read how many times that stream was opened.
     */
    private final AtomicInteger badOpens = new AtomicInteger();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetMainScreen();
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // An exact path match keeps Good's /badge from counting as /bad, even though it starts
            // with the same four characters.
            boolean bad = exchange.getRequestURI().getPath().equals("/bad");
            if (bad && exchange.getRequestMethod().equals("GET")) {
                badOpens.incrementAndGet();
            }
            // A length of -1 sends headers only, so each reply is an empty 404 or 200.
            exchange.sendResponseHeaders(bad ? 404 : 200, -1);
            exchange.close();
        });
        server.start();

        // Binding port 0 and closing the socket leaves a port number with nothing listening, so
        // connections to Dead are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String host = "http://127.0.0.1:";
        // The channels sit at positions 0, 1 and 2 in the order Good, Bad, Dead, and the tests
        // address them by those indexes.
        File file = TestSupport.write("rules.m3u", "#EXTM3U\n" // Good's URL begins with Bad's
                + "#EXTINF:-1,Good\n" + host + server.getAddress().getPort() + "/badge\n"
                + "#EXTINF:-1,Bad\n" + host + server.getAddress().getPort() + "/bad\n"
                + "#EXTINF:-1,Dead\n" + host + closedPort + "/dead\n");
        activity = TestSupport.openOnMainScreen(file);
        // View holders for positions 0 to 2 exist only once all three rows are laid out.
        TestSupport.waitFor(() -> layout().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Lays the activity out again before each lookup because rows change after asynchronous work,
     * and stores the list that key() later dispatches to.
     */
    private RecyclerView layout() {
        TestSupport.layOut(activity);
        list = activity.findViewById(R.id.playlist_recycler);
        return list;
    }

    private static int icon(ImageView view) {
        // Returns 0 when there is no drawable, and otherwise the resource id Robolectric recorded
        // when the drawable was created.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int rowIcon(int position) {
        return icon(((PlaylistAdapter.ItemHolder) layout().findViewHolderForAdapterPosition(position)).imgErr);
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.txtNamaChannel)).getText().toString();
    }

    private boolean key(int action, int code, int flags) {
        // The repeat count is 1 whenever flags are given and 0 otherwise, so a FLAG_LONG_PRESS
        // event arrives as a held key's repeated down.
        return list.dispatchKeyEvent(new KeyEvent(0, 0, action, code, flags == 0 ? 0 : 1, 0, 0, 0, flags));
    }

    @Test
    public void probeMarksAnsweringUrlsFineAndOthersAsErrors() throws Exception {
        // Waits until no row still shows the unknown icon, so the assertions see the probe's final
        // verdicts.
        TestSupport.waitFor(() -> rowIcon(0) != R.drawable.ic_url_unknown && rowIcon(1) != R.drawable.ic_url_unknown
                && rowIcon(2) != R.drawable.ic_url_unknown);
        // Good answers 200, Bad answers 404, and Dead refuses the connection, so only row 0 gets
        // the check mark.
        assertEquals(R.drawable.ic_check_circle_black_24dp, rowIcon(0));
        assertEquals(R.drawable.ic_error_outline_black_24dp, rowIcon(1));
        assertEquals(R.drawable.ic_error_outline_black_24dp, rowIcon(2));
    }

    @Test
    public void threeStreamErrorsRetryAndTheFourthShowsRefresh() throws Exception {
        layout().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Bad", playing());
        TestSupport.waitFor(() -> MainActivity.isPlayerError);
        // Four GETs mean the first open plus three retries before the player gives up.
        assertEquals(4, badOpens.get());
        ImageView pause = activity.findViewById(R.id.btnPause);
        // After the last failure, the pause button stays visible but shows the refresh icon.
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(pause));
        assertEquals(R.drawable.ic_error_outline_black_24dp, icon((ImageView) activity.findViewById(R.id.imageError)));
    }

    @Test
    public void numbersOutOfRangeDoNothing() {
        // With three channels, the digits 0 and 4 select nothing; afterwards 3 plays Dead, the
        // third row.
        activity.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        activity.onKeyDown(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        assertEquals("", playing());
        activity.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        assertEquals("Dead", playing());
    }

    @Test
    public void dpadMovesWithinTheListCentreClicksLongPressOnlyLongClicks() throws Exception {
        PlaylistAdapter adapter = MainActivity.playlistAdapter;
        assertTrue(layout().requestFocus());
        // Up on row 0 returns false because the key is not handled at the top edge, and the
        // selection stays at 0.
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0));
        assertEquals(0, adapter.getSelectedItem());

        final boolean[] longClicked = {false};
        // Row 0 gets a recording listener so the test can tell a long click apart from a plain
        // click.
        list.findViewHolderForAdapterPosition(0).itemView.setOnLongClickListener(v -> longClicked[0] = true);
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        // A repeated down carrying FLAG_LONG_PRESS fires the long click, and the following up does
        // not also play the row, so the name stays empty.
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.FLAG_LONG_PRESS));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(longClicked[0]);
        assertEquals("", playing());

        // Three Down presses from row 0 stop at row 2, the last row, and each layout lets the list
        // move to the new selection.
        for (int i = 0; i < 3; i++) {
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0);
            layout();
        }
        assertEquals(2, adapter.getSelectedItem());
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0));
        assertEquals(1, adapter.getSelectedItem());
        layout();
        // The centre key plays the selected row on its up event, here row 1, Bad.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertEquals("Bad", playing());

        MainActivity.editTextSearch.setText("Dead"); // the list shrinks under the selected row 1
        // The filter keeps only Dead, so the selected index 1 is now past the end; the centre key
        // is still handled but starts nothing, and Bad keeps playing.
        TestSupport.waitFor(() -> layout().getChildCount() == 1);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertEquals("Bad", playing());
    }
}
