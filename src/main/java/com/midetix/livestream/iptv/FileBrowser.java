/*
 * Builds a dialog that lists .m3u files and passes the chosen file's path to a listener.
 * createFileBrowser wires a header, a ListView and a SimpleAdapter around two parallel lists, data
 * for display and files for clicks, which refreshData refills in place. The file entries come from
 * a recursive scan of external storage on every refresh, held in the static m3uFiles, whatever
 * directory the header shows.
 */
package com.midetix.livestream.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileBrowser {
    private static final String KEY_NAME = "Name";
    private static final String KEY_ICON = "Icon";
    /**
     * Holds the scan result; it is cleared at the start of each refresh and filled by walkdir.
     */
    static ArrayList<File> m3uFiles = new ArrayList<>();

    public static AlertDialog createFileBrowser(Context context, final FileBrowser.OnFileSelectedListener fileSelectedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(8,8,8,8);

        final TextView head = new TextView(context);
        final ListView listView = new ListView(context);
        // "/" counts as the root, where no "../" entry is shown.
        final File rootDir = new File("/");
        head.setText(rootDir.getPath());
        final ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        final ArrayList<File> files = new ArrayList<>();
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files directly, which holds because data and files are filled
                // in the same order.
                File clickedFile = files.get(position);
                if(clickedFile.isDirectory()) {
                    head.setText(clickedFile.getPath());
                    refreshData(rootDir, clickedFile, data, files, (SimpleAdapter)listView.getAdapter());
                } else {
                    if (fileSelectedListener != null) {
                        try {
                            // The dialog is not dismissed here, and an IOException from the
                            // listener is only printed.
                            fileSelectedListener.onFileSelected(clickedFile.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // data is filled before the adapter exists, hence the null. The adapter then wraps this
        // same list, so later refreshes must change it in place and call notifyDataSetChanged.
        refreshData(rootDir, rootDir, data, files, null);
        SimpleAdapter listAdapter = new SimpleAdapter(context, data, R.layout.listitem, new String[]{KEY_ICON, KEY_NAME}, new int[]{R.id.item_icon, R.id.item_name});
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listener);
        layout.addView(head);
        layout.addView(listView);
        builder.setView(layout);
        return builder.create();
    }

    private static void refreshData(File rootDir, File currentDir, ArrayList<HashMap<String, Object>> data, ArrayList<File> files, SimpleAdapter listAdapter) {
        data.clear();
        files.clear();
        // Outside the root the parent directory goes first in files, and after the loop its
        // display row is relabelled "../" with a folder icon.
        boolean isRoot = rootDir.equals(currentDir);
        if(!isRoot) {
            files.add(currentDir.getParentFile());
        }
        m3uFiles.clear();
        // Scans all of external storage rather than currentDir, so the entries below "../" are the
        // same in every directory.
        walkdir(Environment.getExternalStorageDirectory());
        files.addAll(m3uFiles);
        for(File file: files) {
            HashMap<String, Object> item = new HashMap<>();
            item.put(KEY_ICON, file.isDirectory() ? R.drawable.ic_dir : R.drawable.ic_doc);
            item.put(KEY_NAME, file.getName());
            data.add(item);
        }
        if(!isRoot) {
            data.get(0).put(KEY_ICON, R.drawable.ic_dir);
            data.get(0).put(KEY_NAME, "../");
        }
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Searches depth-first and adds each file whose name ends in ".m3u", case-sensitively.
     * Directories for which listFiles returns null are skipped.
     */
    public static void walkdir(File dir) {
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".m3u")) {
                        m3uFiles.add(listFile[i]);
                    }
                }
            }
        }
    }
    public interface OnFileSelectedListener {
        void onFileSelected(String filePath) throws IOException;
    }

}
