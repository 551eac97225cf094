/*
 * Stores playlist entries in the M3U SQLite table of the inherited database helper, keyed by
 * m3u_id and looked up by m3u_url. The data methods open the writable database, run their query or
 * change, and close the cursor and the database before returning, so no handle is held between
 * calls. create consults exists so that a URL already stored is not inserted twice.
 * updateLastPlayed and getLastPlayed keep and read the row flagged m3u_iscurr=1, while
 * updateBlocked and isBlocked work on the m3u_isvisible flag. read and setPlaylistItem map the
 * same six columns onto PlaylistItem.
 */
package com.midetix.livestream.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M3UTableController extends DatabaseHandler {
    /**
     * Used only by count; the other statements write the table name literally, so renaming the
     * table means changing both.
     */
    protected static final String TABLE_NAME = "M3U";

    public M3UTableController(Context context) {
        super(context);
    }

    /**
     * Counts rows by loading every row into a cursor.
     */
    public int count() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the stored m3u_id when the URL already exists, otherwise inserts a row and returns
     * its new id. For example, a URL already stored as row 7 returns 7 with no write.
     */
    public int create(PlaylistItem item) {
        int id = exists(item.getUrl());

        // exists gives -1 when nothing matches, so any id not above zero leads to the insert.
        if (!(id > 0)) {

            ContentValues params = new ContentValues();
            params.put("m3u_name", item.getName());
            params.put("m3u_url", item.getUrl());
            params.put("m3u_islocal", item.getIslocal());
            params.put("m3u_isvisible", item.getIsvisible());
            params.put("m3u_iscurr", item.getIscur());

            SQLiteDatabase db = this.getWritableDatabase();
            id = (int) db.insert("M3U", null, params);
            db.close();
        }

        return id;
    }

    public void delete(Integer id) {
        String[] _id = {
                String.valueOf(id)
        };

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("M3U", "m3u_id = ?", _id);
        db.close();

    }

    /**
     * Removes every row with exactly this URL; the value is bound as an argument rather than
     * placed in the SQL text.
     */
    public void deleteByURL(String url) {
        String[] _url = { url };

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("M3U", "m3u_url = ?", _url);
        db.close();
    }

    public void deleteLocal() {

    }

    /**
     * Returns the m3u_id of the first row whose URL matches, or -1 when none does. String.valueOf
     * turns a null url into the text "null" before binding.
     */
    public int exists(String url) {
        int ret = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT m3u_id FROM M3U where m3u_url=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        if (cursor.moveToFirst()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Returns the row flagged current, or the row with the highest m3u_id when none is flagged. On
     * an empty table the freshly constructed PlaylistItem comes back unfilled.
     */
    public PlaylistItem getLastPlayed() {
        PlaylistItem item = new PlaylistItem();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "Select * from M3U where m3u_iscurr=1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            setPlaylistItem(item, cursor);
            cursor.close();
        } else {
            // The first cursor is closed before the variable is reused for the fallback query.
            cursor.close();
            String otherSQL = "Select * from M3U order by m3u_id desc LIMIT 1";
            cursor = db.rawQuery(otherSQL, null);
            if (cursor.moveToFirst()) {
                setPlaylistItem(item, cursor);
            }
            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * Returns the URL stored for this id, or an empty string when no row has it. Because id is an
     * int, concatenating it puts only a number into the SQL text.
     */
    public String getUrl(int id) {
        String ret = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT m3u_url FROM M3U where m3u_id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return ret;
    }


    /**
     * Returns false only when a row with this URL has m3u_isvisible=0. A URL with no such row, or
     * a query that throws SQLiteException, yields true.
     */
    public boolean isBlocked(String url) {
        boolean ret = true;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM M3U where m3u_url=? and m3u_isvisible=0";

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
            ret = cursor.getCount() > 0 ? false : true;
            cursor.close();
        } catch (SQLiteException ex) {
            ret = true;
        }
        db.close();

        return ret;
    }

    /**
     * Lists the rows with the given m3u_islocal value in m3u_id order. When isLocal is 1, a row
     * whose m3u_url is not an existing file is deleted from the table, yet it is still added to
     * the list returned by this call.
     */
    public List<PlaylistItem> read(int isLocal) {
        List<PlaylistItem> itemList = new ArrayList<PlaylistItem>();

        String selectQuery = "Select * from M3U where m3u_islocal=" + isLocal + " order by m3u_id";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                // local playlists whose file is gone are removed from the table
                File f = new File(cursor.getString(cursor.getColumnIndex("m3u_url")));
                // The path test leads to a delete only when isLocal is 1; rows of any other kind
                // are kept whatever the test returns.
                if (!f.exists()) {
                    if (isLocal == 1)
                        delete(cursor.getInt(cursor.getColumnIndex("m3u_id")));
                }

                PlaylistItem item = new PlaylistItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("m3u_id")));
                item.setName(cursor.getString(cursor.getColumnIndex("m3u_name")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("m3u_url")));
                item.setIsvisible(cursor.getInt(cursor.getColumnIndex("m3u_isvisible")));
                item.setIslocal(cursor.getInt(cursor.getColumnIndex("m3u_islocal")));
                item.setIscur(cursor.getInt(cursor.getColumnIndex("m3u_iscurr")));

                itemList.add(item);
                Log.d("fakfakkk", "get : " + cursor.getString(cursor.getColumnIndex("m3u_url")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        Log.d("fakfakkk", String.valueOf(itemList.size()));
        return itemList;
    }

    /**
     * Copies the six columns of the cursor's current row into item, so the caller must already
     * have moved the cursor onto a row.
     */
    void setPlaylistItem(PlaylistItem item, Cursor cursor) {
        item.setId(cursor.getInt(cursor.getColumnIndex("m3u_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("m3u_name")));
        item.setUrl(cursor.getString(cursor.getColumnIndex("m3u_url")));
        item.setIsvisible(cursor.getInt(cursor.getColumnIndex("m3u_isvisible")));
        item.setIslocal(cursor.getInt(cursor.getColumnIndex("m3u_islocal")));
        item.setIscur(cursor.getInt(cursor.getColumnIndex("m3u_iscurr")));
    }

    /**
     * The empty where clause makes the delete remove every row of M3U.
     */
    public void truncate() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("M3U", "", null);
        db.close();
    }

    /**
     * Writes blocked into m3u_isvisible for the row. MediaStoreAdapter passes 0 when it hides an
     * entry and 1 when it shows it.
     */
    public void updateBlocked(Integer id, int blocked) {
        ContentValues params = new ContentValues();
        params.put("m3u_isvisible", blocked);

        String[] _id = {
                String.valueOf(id)
        };

        SQLiteDatabase db = this.getWritableDatabase();
        db.update("M3U", params, "m3u_id = ?", _id);
        db.close();
    }

    /**
     * Clears m3u_iscurr on every row first, then sets it on the given id, so at most one row stays
     * current. If the id matches no row, nothing is left current and getLastPlayed falls back to
     * the newest row.
     */
    public void updateLastPlayed(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "UPDATE M3U SET m3u_iscurr=0";
        db.execSQL(selectQuery);
        ContentValues params = new ContentValues();
        params.put("m3u_iscurr", 1);

        String[] _id = {
                String.valueOf(id)
        };

        db.update("M3U", params, "m3u_id = ?", _id);
        db.close();
    }
}
