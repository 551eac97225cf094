/*
 * Calls FileBrowser.createFileBrowser and CustomListAdapter directly from a plain Robolectric
 * Activity and reads each row's text through its item_name view. findList searches the dialog's
 * view tree depth-first to reach the picker's ListView.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 14 and 16: the file picker and the plain channel list, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ListView findList(View view) {
        // Depth-first: returns the first ListView found among the children in order, or null when
        // the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    @Test
    public void fileBrowserListsPlaylistFilesAndReportsThePickedOne() throws Exception {
        File news = TestSupport.write("Music/news.m3u", "#EXTM3U\n");
        TestSupport.write("films.m3u", "#EXTM3U\n");
        TestSupport.write("notes.txt", "text");
        List<String> picked = new ArrayList<>();

        AlertDialog dialog = FileBrowser.createFileBrowser(activity, picked::add);
        dialog.show();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Only the two .m3u files are listed and notes.txt is left out, and news.m3u counts
        // although it sits in the Music folder.
        assertEquals(2, list.getAdapter().getCount());
        Set<String> names = new HashSet<>();
        int newsRow = -1;
        // Row order is not assumed, so the names go into a set and the row index of news.m3u is
        // recorded.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(name(row));
            if (name(row).equals("news.m3u")) {
                newsRow = i;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("news.m3u", "films.m3u")), names);

        // The click is made with a null view; the callback receives the full path, and the dialog
        // stays open after the pick.
        list.performItemClick(null, newsRow, newsRow);
        assertEquals(Arrays.asList(news.getPath()), picked);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void customListAdapterDrawsEachChannelName() {
        List<M3UItem> items = new ArrayList<>();
        for (String channel : new String[]{"News", "Sport"}) {
            M3UItem item = new M3UItem();
            item.setItemName(channel);
            items.add(item);
        }
        CustomListAdapter adapter = new CustomListAdapter(activity, items);
        adapter.addAll("News", "Sport");
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        assertEquals(2, list.getCount());
        // getView gets no view to reuse, so each call inflates a fresh row to read.
        assertEquals("News", name(adapter.getView(0, null, list)));
        assertEquals("Sport", name(adapter.getView(1, null, list)));
    }
}
