/*
 * Stores playlist channels in the CHANNELS table that DatabaseHandler creates, reads them back,
 * and joins each channel to its upcoming guide entries in PROGRAMS. Each helper opens a database
 * handle, runs its query or write, and closes the handle before it returns. Channel lists can be
 * read in two ways. read runs on the calling thread and returns two lists. getM3uwithEPG passes
 * the same kind of work to the _read task, which shows its progress and hands over its result
 * through static members of MainActivity. Favorite, visible, history and current-channel flags are
 * INTEGER columns.
 */
package com.midetix.livestream.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gets the schema and the getWritableDatabase/getReadableDatabase handles from DatabaseHandler, so
 * every query here works on the same LivestreamTV database file.
 */
public class ChannelTableControler extends DatabaseHandler {

    protected static final String TABLE_NAME = "CHANNELS";
    /**
     * Pattern for a 14-digit stamp that runs from the year down to seconds. It is parsed in the
     * device's default time zone into epoch milliseconds, the unit that the PROGRAMS start and
     * stop columns are compared in.
     */
    protected static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Kept so that read and _read can open the default shared preferences and look up the
     * epg_match setting.
     */
    Context mContext;

    public ChannelTableControler(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * Adds one channel unless its playlist already has a row with the same URL. Returns the new
     * channel_id, or -1 when the row was skipped as a duplicate. db.insert also returns -1 when
     * the insert fails.
     */
    public int create(M3UItem item) {
        Boolean query = false;
        int lastId = -1;

        ContentValues values = new ContentValues();
        values.put("m3u_id", item.getItemM3uId());
        values.put("channel_number", item.getItemNumber());
        values.put("channel_name", item.getItemName());
        values.put("channel_url", item.getItemUrl());
        values.put("channel_icon", item.getItemIcon());
        values.put("channel_category", item.getItemCategory());
        values.put("channel_timewatched", item.getItemTimeWatched());
        values.put("channel_isvisible", item.getItemVisible());
        values.put("channel_ishistory", item.getItemHistory());
        values.put("channel_isfavorite", item.getItemFavorite());
        values.put("channel_iscurr", item.getItemCurPlay());

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // m3u_id is placed into the SQL as a number, while the URL is bound as a parameter. If
            // the URL is null, String.valueOf turns it into the text "null". If this lookup
            // throws, the exception is swallowed, query stays false and the insert is still tried.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where m3u_id=" + item.getItemM3uId() + " and channel_url=?", new String[]{String.valueOf(item.getItemUrl())});
            if (cursor.moveToFirst()) {
                query = true;
            }
            cursor.close();
        } catch (SQLException e) {
        }

        // Only a playlist/URL pair that was not found reaches the insert. A URL that is already
        // stored under another m3u_id is still added.
        if (!query) {
            lastId = (int) db.insert(TABLE_NAME, null, values);
        }

        db.close();
        return lastId;
    }

    /**
     * Deletes the rows whose column `name` equals val, but only non-favorite rows match. For
     * example, delete("m3u_id", 3) removes playlist 3's channels and keeps its favorites. `name`
     * goes into the SQL as a column name, so it must name a real CHANNELS column.
     */
    public void delete(String name, Integer val) {
        // It's a good practice to use parameter ?, instead of concatenate string
        String where = name + " = ? and channel_isfavorite=?";
        // The favorite flag is bound as the text "0". SQLite applies the column's INTEGER affinity
        // to the comparison, so it still matches a stored 0.
        String[] whereArgs = {String.valueOf(val), "0"};

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, where, whereArgs);
        db.close();
    }

    /**
     * Returns true when at least one row of playlist m3u_id has column `name` equal to val. `name`
     * is placed into the SQL directly, so it must be a column name.
     */
    public boolean exists(int m3u_id, String name, String val) {
        Boolean query = false;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where m3u_id=" + m3u_id + " and " + name + "=?", new String[]{String.valueOf(val)});
        if (cursor.getCount() > 0) {
            query = true;
        }
        cursor.close();
        db.close();
        return query;
    }

    /**
     * Collects channel names. With favorite set, it takes every favorite channel across all
     * playlists and ignores m3u_id. Otherwise it takes every channel of that playlist. DISTINCT
     * covers the unique channel_id as well, so two channels that share a name both appear.
     */
    public List<String> getAllChannels(int m3u_id, boolean favorite) {

        List<String> categories = new ArrayList<>();

        String selectQuery = "select distinct channel_id,channel_name from " + TABLE_NAME + " " +
                (favorite ? "where channel_isfavorite=1" : "where m3u_id=" + m3u_id);

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 1 is channel_name, because column 0 is channel_id.
                categories.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // The list is never empty. With no rows, callers get a single "No data" entry.
        if (categories.size() == 0) {
            categories.add("No data");
        }
        return categories;
    }

    /**
     * Returns the distinct category values of one playlist. A category stored as NULL comes back
     * as a null element. An empty result becomes the single "No data" entry.
     */
    public List<String> getCategories(int m3u_id) {

        List<String> categories = new ArrayList<>();

        String selectQuery = "select distinct channel_category from " + TABLE_NAME + " where m3u_id=" + m3u_id;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                categories.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        if (categories.size() == 0) {
            categories.add("No data");
        }
        return categories;
    }

    /**
     * Counts every row in CHANNELS across all playlists, using the size of a full SELECT cursor.
     */
    public int getCount() {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    //convert string to date
    public Long getDate(String str) {
        // Returns epoch milliseconds for a stamp in the 14-digit format. Text that fails to parse
        // is logged and gives null, so callers must handle a null Long.
        Long output = null;
        try {
            Date date = simpleDateFormat.parse(str);
            output = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("fakfakfak", e.getMessage());
        }
        return output;
    }

    /**
     * Starts a _read task on the shared thread pool and returns at once. The result arrives later
     * through onPostExecute. AsyncTask arguments are Strings, so the flags and numbers are encoded
     * here in the order query, withEPG, epg_id, stop, favorite, and doInBackground reads them back
     * by those indexes. The opened handle is passed to the task, and the task closes it.
     */
    public void getM3uwithEPG(String query, Boolean withEPG, int epg_id, long stop, Boolean favorite) {
        String with_epg_str = withEPG ? "true" : "false";
        String favorite_str = favorite ? "true" : "false";
        SQLiteDatabase db = this.getWritableDatabase();
        new _read(db).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, with_epg_str, String.valueOf(epg_id), String.valueOf(stop), favorite_str);
    }

    /**
     * Returns true when no row in CHANNELS, in any playlist, has this URL, and false as soon as
     * one does.
     */
    public boolean isBlocked(String url) {
        Boolean query = true;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where channel_url=?", new String[]{String.valueOf(url)});
        if (cursor.getCount() > 0) {
            query = false;
        }
        cursor.close();
        db.close();
        return query;
    }

    /**
     * Reads channels on the calling thread. The caller's query, with args bound, must return every
     * CHANNELS column that is fetched by name below. Returns {List<M3UItem>, List<EPGItem>}. The
     * second list stays empty unless withEPG is set.
     */
    public Object[] read(String query, Boolean withEPG, int epg_id, long stop, String... args) {

        List<M3UItem> PlaylistModel = new ArrayList<>();
        List<EPGItem> EpgModel = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor channels = db.rawQuery(query, args);

        Date now = new Date();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The epg_match preference selects exact matching of guide names. When the preference is
        // unset, it defaults to substring matching.
        Boolean exactMatch = sharedPreferences.getBoolean("epg_match", false);

        if (channels.moveToFirst()) {
            do {
                M3UItem channel = new M3UItem();

                channel.setItemId(channels.getInt(channels.getColumnIndex("channel_id")));
                channel.setItemM3uId(channels.getInt(channels.getColumnIndex("m3u_id")));
                channel.setItemNumber(channels.getString(channels.getColumnIndex("channel_number")));
                channel.setItemName(channels.getString(channels.getColumnIndex("channel_name")));
                channel.setItemUrl(channels.getString(channels.getColumnIndex("channel_url")));
                channel.setItemIcon(channels.getString(channels.getColumnIndex("channel_icon")));
                channel.setItemCategory(channels.getString(channels.getColumnIndex("channel_category")));
                channel.setItemTimeWatched(channels.getInt(channels.getColumnIndex("channel_timewatched")));
                channel.setItemFavorite(channels.getInt(channels.getColumnIndex("channel_isfavorite")));
                channel.setItemVisible(channels.getInt(channels.getColumnIndex("channel_isvisible")));
                channel.setItemHistory(channels.getInt(channels.getColumnIndex("channel_ishistory")));
                channel.setItemCurPlay(channels.getInt(channels.getColumnIndex("channel_iscurr")));

                if (withEPG) {
                    EPGItem show = new EPGItem();
                    show.setChannelId(channels.getInt(channels.getColumnIndex("channel_id")));
                    show.setItemNumber(channels.getString(channels.getColumnIndex("channel_number")));
                    show.setItemChannel(channels.getString(channels.getColumnIndex("channel_name")));

                    // These eight lists are parallel. Index i of each one describes the same
                    // program, so they must always grow together.
                    List<String> title = new ArrayList<>();
                    List<Long> startDt = new ArrayList<>();
                    List<Long> endDt = new ArrayList<>();
                    List<String> description = new ArrayList<>();
                    List<Integer> duration = new ArrayList<>();
                    List<String> episode_num = new ArrayList<>();
                    List<Integer> is_order = new ArrayList<>();
                    List<Integer> is_cur_play = new ArrayList<>();

                    // Normalizes the channel name by removing spaces, underscores and apostrophes
                    // and lowercasing the rest. For example, "Sky_News HD" becomes "skynewshd".
                    // The result is placed inside a single-quoted SQL literal.
                    String channelEpgId = channels.getString(channels.getColumnIndex("channel_name")).replace(" ", "").replace("_", "").replace("\'", "").toLowerCase().trim();

                    // LIKE '%x%' finds the normalized name anywhere in a stored guide name, and
                    // SQLite's LIKE ignores ASCII case. The exact form matches only a stored name
                    // equal to it, case included.
                    String epg_query="like '%" + channelEpgId + "%'";
                    if(exactMatch){
                        epg_query=" = '" + channelEpgId + "'";
                    }

                    // Subquery a picks a single guide channel name (LIMIT 1), so when several
                    // guide names match, only the first one found is joined. Subquery b keeps
                    // programs that end after now and end before `stop`. For example, with
                    // now=1000 and stop=5000, a 900–1200 program is kept but a 4000–6000 program
                    // is dropped.
                    Cursor programs = db.rawQuery("select b.* from " +
                            "(select channel_name from programs " +
                            "where channel_name " + epg_query + " AND epg_id=" + epg_id + " LIMIT 1) a " +
                            "INNER JOIN  " +
                            "(select DISTINCT channel_name,program_title,program_start,program_stop," +
                            "program_duration,program_description, program_episode," +
                            "program_isorder, program_iscurr_play from PROGRAMS " +
                            "WHERE epg_id=" + epg_id + " and program_stop>" + now.getTime() + " and program_stop<" + stop + " and channel_name " + epg_query + ") b on a.channel_name = b.channel_name", null);

                    if (programs.moveToFirst()) {
                        do {
                            title.add(programs.getString(programs.getColumnIndex("program_title")));
                            startDt.add(programs.getLong(programs.getColumnIndex("program_start")));
                            endDt.add(programs.getLong(programs.getColumnIndex("program_stop")));
                            duration.add(programs.getInt(programs.getColumnIndex("program_duration")));
                            description.add(programs.getString(programs.getColumnIndex("program_description")));
                            episode_num.add(programs.getString(programs.getColumnIndex("program_episode")));
                            is_order.add(programs.getInt(programs.getColumnIndex("program_isorder")));
                            is_cur_play.add(programs.getInt(programs.getColumnIndex("program_iscurr_play")));

                            Date startdate = new Date(programs.getLong(programs.getColumnIndex("program_start")));
                            Date enddate = new Date(programs.getLong(programs.getColumnIndex("program_stop")));

                            // A program is current when it starts strictly before now and ends
                            // strictly after now. Its details are copied onto the channel, and if
                            // several overlap, the last row read wins.
                            if (startdate.before(now) && enddate.after(now)) {
                                channel.setItemPlayNow(programs.getString(programs.getColumnIndex("program_title")));
                                channel.setItemDesc(programs.getString(programs.getColumnIndex("program_description")));
                                channel.setItemStart(startdate);
                                channel.setItemStop(enddate);
                                channel.setItemDuration(String.valueOf(programs.getInt(programs.getColumnIndex("program_duration"))));
                            }
                        } while (programs.moveToNext());
                    } else {
                        // When no program matches, one placeholder entry is written into every
                        // list, with null start and stop times, so the show never has empty lists.
                        title.add("Not Available");
                        startDt.add(null);
                        endDt.add(null);
                        description.add("Not Available");
                        duration.add(0);
                        episode_num.add("");
                        is_order.add(0);
                        is_cur_play.add(0);
                    }
                    show.setItemTitle(title);
                    show.setItemStart(startDt);
                    show.setItemStop(endDt);
                    show.setItemDesc(description);
                    show.setItemDuration(duration);
                    show.setItemEpisode(episode_num);
                    show.setItem_isorder(is_order);
                    show.setItemIscurrplay(is_cur_play);

                    programs.close();
                    EpgModel.add(show);
                }
                // Every channel row is added whether or not guide data was found. With withEPG
                // set, index i of EpgModel belongs to index i of PlaylistModel.
                PlaylistModel.add(channel);
            } while (channels.moveToNext());
        }
        channels.close();
        db.close();

        return new Object[]{PlaylistModel, EpgModel};
    }

    /**
     * Writes `visible` into channel_isvisible for the single channel whose channel_id matches. An
     * unknown id updates nothing.
     */
    public void updateBlocked(Integer item_Id, int visible) {
        final String name = "channel_isvisible";

        ContentValues contentValues = new ContentValues();
        contentValues.put(name, visible);

        String where = "channel_id" + " = ?";
        String[] whereArgs = {String.valueOf(item_Id)};

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME, contentValues, where, whereArgs);
        db.close();
    }

    /**
     * Toggles the favorite flag and returns the new value. A stored 0 becomes 1, and any non-zero
     * value becomes 0. For example, a stored 1 returns 0. For an id with no row, the read leaves
     * 0, so the method returns 1 even though the update changes nothing.
     */
    public int updateFavorite(Integer item_Id) {
        final String name = "channel_isfavorite";
        ContentValues contentValues = new ContentValues();
        int favorite = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select " + name + " from " + TABLE_NAME + " where channel_id=" + item_Id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            favorite = cursor.getInt(0);
        }
        cursor.close();

        if (favorite == 0) {
            favorite = 1;
        } else {
            favorite = 0;
        }
        contentValues.put(name, favorite);
        // It's a good practice to use parameter ?, instead of concatenate string
        String where = "channel_id" + " = ?";
        String[] whereArgs = {String.valueOf(item_Id)};

        db.update(TABLE_NAME, contentValues, where, whereArgs);
        db.close();
        return favorite;
    }

    /**
     * Marks one channel as the current one by first clearing channel_iscurr on every row in every
     * playlist and then writing val on the given channel.
     */
    public void updateLastChannel(Integer item_Id, int val) {
        final String name = "channel_iscurr";

        SQLiteDatabase db = this.getWritableDatabase();
        // This reset has to run before the update. Run afterwards, it would wipe the mark that was
        // just set.
        db.execSQL("UPDATE CHANNELS SET channel_iscurr=0");

        ContentValues contentValues = new ContentValues();
        contentValues.put(name, val);

        String where = "channel_id" + " = ?";
        String[] whereArgs = {String.valueOf(item_Id)};

        db.update(TABLE_NAME, contentValues, where, whereArgs);
        db.close();
    }

    /**
     * Background loader behind getM3uwithEPG. It owns the handle it is given and closes it once
     * the rows are read. onPreExecute, onProgressUpdate and onPostExecute run on the main thread
     * and drive MainActivity's static progress bar and text view.
     */
    public class _read extends AsyncTask<String, Integer, Object[]> {
        SQLiteDatabase db;

        public _read(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            // The indexes follow the order in which getM3uwithEPG passes its arguments. The flag
            // strings are turned back into booleans, and stop is in epoch milliseconds.
            String query = params[0];
            Boolean withEPG = params[1] == "true" ? true : false;
            Boolean favorite = params[4] == "true" ? true : false;
            int epg_id = Integer.parseInt(params[2]);
            Long stop = Long.valueOf(params[3]);

            List<M3UItem> PlaylistModel = new ArrayList<>();
            List<EPGItem> EpgModel = new ArrayList<>();

            // No bind arguments are passed, so the query must be complete SQL. Like read, it must
            // return every CHANNELS column that is fetched by name.
            Cursor channels = this.db.rawQuery(query, null);
            // The first progress update sets the bar's maximum to the row count and its position
            // to 0, replacing the 10/100 that onPreExecute set.
            publishProgress(channels.getCount(), 0);

            Date now = new Date();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Boolean exactMatch = sharedPreferences.getBoolean("epg_match", false);

            if (channels.moveToFirst()) {
                do {
                    M3UItem channel = new M3UItem();

                    channel.setItemId(channels.getInt(channels.getColumnIndex("channel_id")));
                    channel.setItemM3uId(channels.getInt(channels.getColumnIndex("m3u_id")));
                    channel.setItemNumber(channels.getString(channels.getColumnIndex("channel_number")));
                    channel.setItemName(channels.getString(channels.getColumnIndex("channel_name")));
                    channel.setItemUrl(channels.getString(channels.getColumnIndex("channel_url")));
                    channel.setItemIcon(channels.getString(channels.getColumnIndex("channel_icon")));
                    channel.setItemCategory(channels.getString(channels.getColumnIndex("channel_category")));
                    channel.setItemTimeWatched(channels.getInt(channels.getColumnIndex("channel_timewatched")));
                    channel.setItemFavorite(channels.getInt(channels.getColumnIndex("channel_isfavorite")));
                    channel.setItemVisible(channels.getInt(channels.getColumnIndex("channel_isvisible")));
                    channel.setItemHistory(channels.getInt(channels.getColumnIndex("channel_ishistory")));
                    channel.setItemCurPlay(channels.getInt(channels.getColumnIndex("channel_iscurr")));

                    if (withEPG) {
                        EPGItem show = new EPGItem();

                        // Unlike read, this path stores the guide id on each show, and subquery b
                        // also selects epg_id.
                        show.setEpgId(epg_id);
                        show.setChannelId(channels.getInt(channels.getColumnIndex("channel_id")));
                        show.setItemNumber(channels.getString(channels.getColumnIndex("channel_number")));
                        show.setItemChannel(channels.getString(channels.getColumnIndex("channel_name")));

                        List<String> title = new ArrayList<>();
                        List<Long> startDt = new ArrayList<>();
                        List<Long> endDt = new ArrayList<>();
                        List<String> description = new ArrayList<>();
                        List<Integer> duration = new ArrayList<>();
                        List<String> episode_num = new ArrayList<>();
                        List<Integer> is_order = new ArrayList<>();
                        List<Integer> is_cur_play = new ArrayList<>();

                        String channelEpgId = channels.getString(channels.getColumnIndex("channel_name")).replace(" ", "").replace("_", "").replace("\'", "").toLowerCase().trim();

                        String epg_query="like '%" + channelEpgId + "%'";
                        if(exactMatch){
                            epg_query=" = '" + channelEpgId + "'";
                        }

                        // The time window differs from read. Here a program is kept when it ends
                        // after now and starts before `stop`. With now=1000 and stop=5000, a
                        // 4000–6000 program is kept.
                        Cursor programs = this.db.rawQuery("select b.* from " +
                                "(select channel_name from programs " +
                                "where channel_name " + epg_query + " AND epg_id=" + epg_id + " LIMIT 1) a " +
                                "INNER JOIN  " +
                                "(select DISTINCT epg_id,channel_name,program_title,program_start," +
                                "program_stop,program_duration,program_description, program_episode," +
                                "program_isorder, program_iscurr_play from PROGRAMS " +
                                "WHERE epg_id=" + epg_id + " and program_stop>" + now.getTime() + " and program_start<" + stop + " and channel_name " + epg_query + ") b on a.channel_name = b.channel_name", null);

                        if (programs.moveToFirst()) {
                            do {
                                title.add(programs.getString(programs.getColumnIndex("program_title")));
                                startDt.add(programs.getLong(programs.getColumnIndex("program_start")));
                                endDt.add(programs.getLong(programs.getColumnIndex("program_stop")));
                                duration.add(programs.getInt(programs.getColumnIndex("program_duration")));
                                description.add(programs.getString(programs.getColumnIndex("program_description")));
                                episode_num.add(programs.getString(programs.getColumnIndex("program_episode")));
                                is_order.add(programs.getInt(programs.getColumnIndex("program_isorder")));
                                is_cur_play.add(programs.getInt(programs.getColumnIndex("program_iscurr_play")));

                                Date startdate = new Date(programs.getLong(programs.getColumnIndex("program_start")));
                                Date enddate = new Date(programs.getLong(programs.getColumnIndex("program_stop")));

                                if (startdate.before(now) && enddate.after(now)) {
                                    channel.setItemPlayNow(programs.getString(programs.getColumnIndex("program_title")));
                                    channel.setItemDesc(programs.getString(programs.getColumnIndex("program_description")));
                                    channel.setItemStart(startdate);
                                    channel.setItemStop(enddate);
                                    channel.setItemDuration(String.valueOf(programs.getInt(programs.getColumnIndex("program_duration"))));
                                }
                            } while (programs.moveToNext());
                        } else {
                            title.add("Not Available");
                            startDt.add(null);
                            endDt.add(null);
                            description.add("Not Available");
                            duration.add(0);
                            episode_num.add("");
                            is_order.add(0);
                            is_cur_play.add(0);
                        }
                        show.setItemTitle(title);
                        show.setItemStart(startDt);
                        show.setItemStop(endDt);
                        show.setItemDesc(description);
                        show.setItemDuration(duration);
                        show.setItemEpisode(episode_num);
                        show.setItem_isorder(is_order);
                        show.setItemIscurrplay(is_cur_play);

                        programs.close();

                        EpgModel.add(show);
                    }
                    // getPosition is zero-based, so for 50 rows the last update shows "Loading
                    // 49/50 channels".
                    publishProgress(channels.getCount(), channels.getPosition());
                    PlaylistModel.add(channel);

                } while (channels.moveToNext());
            }
            channels.close();
            db.close();
            // Result layout: [0] is the M3UPlaylist, [1] is the EPG, and [2] is the favorite flag
            // that onPostExecute uses to choose a callback.
            Object[] result = new Object[3];
            M3UPlaylist playlist = new M3UPlaylist();
            playlist.setPlaylistItems(PlaylistModel);

            EPG epg = new EPG();
            epg.setEpgItems(EpgModel);

            result[0] = playlist;
            result[1] = epg;
            result[2] = favorite;

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            MainActivity.textView.setText("Enjoy");
            MainActivity.progressBar.setVisibility(View.GONE);
            MainActivity.textView.setVisibility(View.GONE);
            if ((Boolean) result[2]) {
                MainActivity.getFavoriteCallBack(result);
            } else {
                MainActivity.getM3uCallback(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.progressBar.setVisibility(View.VISIBLE);
            MainActivity.progressBar.setMax(100);
            MainActivity.progressBar.setProgress(10);
            MainActivity.textView.setVisibility(View.VISIBLE);
            MainActivity.textView.setText("Loading channels...");
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            MainActivity.progressBar.setMax(values[0]);
            MainActivity.progressBar.setProgress(values[1]);
            MainActivity.textView.setText("Loading " + values[1] + "/" + values[0] + " channels");
        }
    }
}
