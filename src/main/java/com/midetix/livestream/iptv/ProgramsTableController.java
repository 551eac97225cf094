/*
 * Reads and writes the PROGRAMS table of EPG program rows through the database opened by
 * DatabaseHandler; each method opens a writable database and closes it before returning. create
 * and bulkInsert turn one EPGItem into one row per program by reading its parallel per-program
 * lists at the same index, and bulkInsert also stamps input_date on the matching EPG row.
 * deleteEPGByM3uID reaches programs through the CHANNELS table by channel_id.
 */
package com.midetix.livestream.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

public class ProgramsTableController extends DatabaseHandler {

    protected static final String TABLE_NAME = "PROGRAMS";

    public ProgramsTableController(Context context) {
        super(context);
    }


    public void create(EPGItem epgItem) {

        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        // Every per-program list must be at least as long as the title list, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < epgItem.getItemTitle().size(); i++) {

            // One ContentValues object is reused; every key is overwritten on each pass, so no
            // value carries over from the row before.
            values.put("epg_id", epgItem.getEpgId());
            values.put("channel_id", epgItem.getChannelId());
            values.put("channel_name", epgItem.getItemChannel());
            values.put("program_title", epgItem.getItemTitle().get(i));
            values.put("program_start", epgItem.getItemStart().get(i));
            values.put("program_stop", epgItem.getItemStop().get(i));
            values.put("program_duration", epgItem.getItemDuration().get(i));
            values.put("program_description", epgItem.getItemDesc().get(i));
            values.put("program_episode", epgItem.getItemEpisode().get(i));
            values.put("program_isorder", epgItem.getItem_isorder().get(i));
            values.put("program_iscurr_play", epgItem.getItemIscurrplay().get(i));

            db.insert(TABLE_NAME, null, values);

        }
        db.close();
    }

    public void bulkInsert(List<EPGItem> items) {


        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO PROGRAMS (epg_id, channel_id, channel_name, program_title, program_start, program_stop, program_duration, program_description, program_episode, program_isorder, program_iscurr_play) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // One compiled statement is reused for every row, with its bindings cleared before each
        // one.
        SQLiteStatement statement = db.compileStatement(sql);
        int epg_id = 0;
        // If any row throws, finally ends the transaction without marking it successful, so every
        // insert is rolled back and the exception propagates.
        db.beginTransaction();
        try {

            for (EPGItem epgItem : items) {

                for(int i =0; i < epgItem.getItemTitle().size(); i++) {
                    statement.clearBindings();
                    statement.bindLong(1, epgItem.getEpgId());
                    statement.bindLong(2, epgItem.getChannelId());
                    // bindString throws IllegalArgumentException on null, so channel name, title,
                    // description and episode must be non-null.
                    statement.bindString(3, epgItem.getItemChannel());
                    statement.bindString(4, epgItem.getItemTitle().get(i));
                    statement.bindLong(5, epgItem.getItemStart().get(i));
                    statement.bindLong(6, epgItem.getItemStop().get(i));
                    statement.bindLong(7, epgItem.getItemDuration().get(i));
                    statement.bindString(8, epgItem.getItemDesc().get(i));
                    statement.bindString(9, epgItem.getItemEpisode().get(i));
                    statement.bindLong(10, epgItem.getItem_isorder().get(i));
                    statement.bindLong(11, epgItem.getItemIscurrplay().get(i));

                    statement.execute();
                }

            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }

        // The EPG row is stamped with the epg_id of the first item only, in milliseconds since the
        // epoch; an empty list updates nothing.
        if (items.size() > 0) {
            epg_id = items.get(0).getEpgId();
            String update_sql = "UPDATE EPG SET input_date=" + new Date().getTime() + " where epg_id=" + epg_id;
            db.execSQL(update_sql);
        }

        db.close();
    }


    public boolean exists(String key, String value) {

        boolean exists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // key is joined into the SQL, so it must be a column name. Only value is bound.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + key + "=?", new String[]{value});
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;

    }

    public void delete(String key, Integer value) {


        String where = key + " = ?";
        String[] whereArgs = {String.valueOf(value)};
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, where, whereArgs);
        db.close();

    }

    public void deleteEPGByM3uID(int m3u_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes programs of every channel whose CHANNELS row has this m3u_id; the int is joined
        // into the SQL directly.
        final String delsql = "DELETE FROM " + TABLE_NAME + " WHERE channel_id in(select channel_id from CHANNELS where m3u_id=" + m3u_id + ")";
        db.execSQL(delsql);
        db.close();
    }

    public long getLastDate(Integer epg_id){
        SQLiteDatabase db = this.getWritableDatabase();
        long last = 0;
        // A max query yields one row, so last is normally set from getLong; it stays 0 only if no
        // row comes back.
        Cursor cursor = db.rawQuery("SELECT max(program_stop) FROM " + TABLE_NAME+" where epg_id="+epg_id, null);
        if (cursor.moveToFirst()) {
            last = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return last;
    }


    public void truncate() {

        SQLiteDatabase db = this.getWritableDatabase();

        // An empty where clause deletes every row in the table.
        db.delete(TABLE_NAME, "", null);
        db.close();

    }


}
