/*
 * Defines and manages the app's SQLite database. There are four tables: M3U holds playlists and
 * EPG holds guide sources. CHANNELS holds the channels of each playlist and PROGRAMS holds the
 * guide entries. The tables are created the first time the database opens. Any change of schema
 * version drops all four tables and builds them again, so the stored rows are lost.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper run onUpgrade, which discards every stored playlist,
     * channel and program.
     */
    private static final int DATABASE_VERSION = 4;
    protected static final String DATABASE_NAME = "LivestreamTV";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_TABLE_M3U = "CREATE TABLE IF NOT EXISTS M3U ( " +
                "m3u_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "m3u_name TEXT, " +
                "m3u_url TEXT, " +
                "m3u_islocal INTEGER, " +
                "input_date INTEGER, " +
                "m3u_isvisible INTEGER," +
                "m3u_iscurr INTEGER" +
                ") ";

        String CREATE_TABLE_EPG = "CREATE TABLE IF NOT EXISTS EPG ( " +
                "epg_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "epg_name TEXT, " +
                "epg_url TEXT, " +
                "epg_islocal INTEGER, " +
                "input_date INTEGER, " +
                "epg_iscurr INTEGER" +
                ") ";

        // m3u_id ties a channel to its M3U row, but no foreign key is declared, so deleting a
        // playlist does not remove its channels.
        String CREATE_TABLE_CHANNELS = "CREATE TABLE IF NOT EXISTS CHANNELS ( " +
                "channel_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "m3u_id INTEGER, " +
                "channel_number TEXT, " +
                "channel_name TEXT, " +
                "channel_url TEXT, " +
                "channel_icon TEXT, " +
                "channel_category TEXT, " +
                "channel_timewatched INTEGER, " +
                "channel_isfavorite INTEGER, " +
                "channel_isvisible INTEGER," +
                "channel_ishistory INTEGER," +
                "channel_iscurr INTEGER" +
                ") ";

        // Program start and stop are INTEGER epoch milliseconds. The guide queries join on
        // channel_name rather than channel_id.
        String CREATE_TABLE_PROGRAMS = "CREATE TABLE IF NOT EXISTS PROGRAMS ( " +
                "program_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "epg_id INTEGER, " +
                "channel_id INTEGER, " +
                "channel_name TEXT, " +
                "program_title TEXT, " +
                "program_start INTEGER, " +
                "program_stop INTEGER, " +
                "program_duration INTEGER, " +
                "program_description TEXT, " +
                "program_episode TEXT, " +
                "program_isorder INTEGER, " +
                "program_iscurr_play INTEGER" +
                ") ";

        db.execSQL(CREATE_TABLE_M3U);
        db.execSQL(CREATE_TABLE_EPG);

        db.execSQL(CREATE_TABLE_CHANNELS);
        db.execSQL(CREATE_TABLE_PROGRAMS);

        // Unlike the tables, these indexes lack IF NOT EXISTS. That works because onCreate runs
        // only on a new database, and onUpgrade's table drops remove the indexes together with the
        // tables.
        db.execSQL(" CREATE INDEX pid ON PROGRAMS(program_id);");
        db.execSQL(" CREATE INDEX cname ON PROGRAMS(channel_name);");
        db.execSQL(" CREATE INDEX idname ON PROGRAMS(program_id,channel_name);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The tables are dropped whatever oldVersion and newVersion are, and onCreate then
        // rebuilds the schema.
        db.execSQL("DROP TABLE IF EXISTS M3U");
        db.execSQL("DROP TABLE IF EXISTS CHANNELS");
        db.execSQL("DROP TABLE IF EXISTS PROGRAMS");
        db.execSQL("DROP TABLE IF EXISTS EPG");

        onCreate(db);
    }

}
