/*
 * Reads and writes the EPG table, with one row per guide source holding its name, URL, local flag,
 * current flag and input date. Every method opens the database, runs its statements and closes it,
 * so no connection is kept between calls. create deduplicates by URL through exists,
 * updateLastPlayed and getLastEPG track which source is current, and delete removes a source
 * together with its programme rows.
 */
package com.midetix.livestream.iptv;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EPGTableController extends DatabaseHandler{
    protected static final String TABLE_NAME = "EPG";

    public EPGTableController(Context con) {
        super(con);
    }
    /**
     * The cursor must already be on a row from a query that returns these six columns, such as
     * "select *".
     */
    void setEPGMasterItem(EPGMasterItem item,Cursor cursor){
        item.setId(cursor.getInt(cursor.getColumnIndex("epg_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("epg_name")));
        item.setUrl(cursor.getString(cursor.getColumnIndex("epg_url")));
        item.setIslocal(cursor.getInt(cursor.getColumnIndex("epg_islocal")));
        item.setIscur(cursor.getInt(cursor.getColumnIndex("epg_iscurr")));
        item.setInput_date(cursor.getLong(cursor.getColumnIndex("input_date")));
    }
    // mark only the given EPG as current
    public void updateLastPlayed(Integer Id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clearing every flag before setting one leaves at most the given source flagged; if no
        // row has that id, none is.
        db.execSQL("UPDATE " + TABLE_NAME + " SET epg_iscurr=0");
        db.execSQL("UPDATE " + TABLE_NAME + " SET epg_iscurr=1 where epg_id="+Id);
        db.close();
    }
    /**
     * Returns 0 when no row matches the id.
     */
    public long getLastUpdate(int id){
        long updatedDate = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT input_date" +" FROM "+TABLE_NAME+" where epg_id="+id, null);
        if (cursor.moveToFirst()) {
            updatedDate = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return updatedDate;
    }
    /**
     * Prefers the row flagged current and falls back to the highest epg_id; on an empty table a
     * new EPGMasterItem with no fields set is returned.
     */
    public EPGMasterItem getLastEPG(){
        EPGMasterItem item = new EPGMasterItem();
        SQLiteDatabase db = this.getWritableDatabase();
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("Select * from "+TABLE_NAME+" where epg_iscurr=1", null);
        if (cursor.moveToFirst()) {
            setEPGMasterItem(item,cursor);
            cursor.close();
        }else{
            cursor.close();
            cursor = db.rawQuery("Select * from "+TABLE_NAME+" order by epg_id desc LIMIT 1", null);
            if (cursor.moveToFirst()) {
                setEPGMasterItem(item,cursor);
            }
            cursor.close();
        }
        db.close();
        return item;
    }
    /**
     * Returns the stored id when the URL already exists, otherwise inserts a row and returns its
     * id. exists gives -1 for no match, which the "<=0" test sends to the insert branch; if the
     * insert fails, db.insert returns -1 and that value is returned as is.
     */
    public int create(EPGMasterItem item) {
        int exists = exists(item.getUrl());
        long lastInsertedId = 0;
        if(exists<=0){
            ContentValues values = new ContentValues();
            values.put("epg_name", item.getName());
            values.put("epg_url", item.getUrl());
            values.put("epg_islocal", item.getIslocal());
            values.put("epg_iscurr", item.getIscur());
            values.put("input_date", item.getInput_date());
            SQLiteDatabase db = this.getWritableDatabase();
            lastInsertedId = db.insert(TABLE_NAME,null, values);
            db.close();
        }else {
            lastInsertedId = exists;
        }


        return (int) lastInsertedId;
    }
    public int count(){
        SQLiteDatabase db = this.getWritableDatabase();
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    public List<EPGMasterItem> read() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<EPGMasterItem> epgitems = new ArrayList<>();
        // Rows come back in ascending epg_id order; an empty table gives an empty list.
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("Select * from " + TABLE_NAME + " order by epg_id", null);
        if (cursor.moveToFirst()) {
            do {
                EPGMasterItem epgItem = new EPGMasterItem();
                epgItem.setId(cursor.getInt(cursor.getColumnIndex("epg_id")));
                epgItem.setName(cursor.getString(cursor.getColumnIndex("epg_name")));
                epgItem.setUrl(cursor.getString(cursor.getColumnIndex("epg_url")));
                epgItem.setIslocal(cursor.getInt(cursor.getColumnIndex("epg_islocal")));
                epgItem.setIscur(cursor.getInt(cursor.getColumnIndex("epg_iscurr")));
                epgItem.setInput_date(cursor.getLong(cursor.getColumnIndex("input_date")));
                epgitems.add(epgItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return epgitems;
    }
    public int exists(String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The URL is bound as a "?" argument; the first matching id is returned, or -1 when there
        // is none.
        Cursor cursor = db.rawQuery("SELECT epg_id" +" FROM "+TABLE_NAME+" where epg_url=?", new String[]{String.valueOf(url)});
        int epgid = -1;
        if (cursor.moveToFirst()) {
            epgid = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return epgid;
    }

    /**
     * Removes the source row and every PROGRAMS row with the same epg_id.
     */
    public void delete(Integer id) {
        String[] args = new String[]{String.valueOf(id)};
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "epg_id = ?", args);
        db.delete("PROGRAMS", "epg_id = ?", args);
        db.execSQL("delete from epg where epg_id = " + id);
        db.close();
    }
    /**
     * Clears only the EPG table; programme rows stay, unlike in delete.
     */
    public void truncate() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "", null);
        db.close();
    }

}
