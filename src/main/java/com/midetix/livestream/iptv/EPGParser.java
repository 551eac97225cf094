/*
 * Turns an XML programme guide held in one string into per-channel EPGItem records and stores them
 * through ProgramsTableController. parseString first drops the rows already stored for the epg id.
 * It then builds a window from the current hour to two days later, splits the text on the
 * programme tag and starts the parse task on the thread pool. The task reads attributes and child
 * text with plain string searches and keeps programmes that overlap the window. It groups
 * consecutive entries of one channel into one EPGItem, bulk-inserts them, and reports progress to
 * MainActivity when its progress bar exists, otherwise to SplashScreen.
 */
package com.midetix.livestream.iptv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class EPGParser {
    private final Context mContext;
    List<M3UPlaylist> mPlaylist = new ArrayList<>();

    /**
     * Start and stop stamps are 14 digits, year through seconds. parse reads only this prefix, so
     * trailing text such as a zone offset is ignored and the time is taken in the device's default
     * zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public EPGParser(Context context) {
        this.mContext = context;
    }
    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream;
     * an empty stream throws NoSuchElementException and yields "".
     */
    public String convertStreamToString(InputStream is) {
        try {
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }
    /**
     * Returns epoch milliseconds, or null when parsing fails, for example on the "" that
     * getItemVar gives for a missing attribute; callers must check for null before doing
     * arithmetic.
     */
    public Long getDate(String value){
        Long timestamp = null;
        try {
            timestamp = simpleDateFormat.parse(value).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("fakfakfak",e.getMessage());
        }
        return timestamp;
    }
    /**
     * Reads the text of the first matching child element. For `<title lang="en">News &amp;
     * Weather</title>`, skipping the tag plus one character leaves `lang="en">News &amp;
     * Weather</title>`, cutting at "</" leaves `lang="en">News &amp; Weather`, and dropping
     * through ">" gives "News & Weather". For `<title>News</title>` no ">" remains, indexOf gives
     * -1 and "News" is kept whole.
     */
    public String getItemTag(String entry, String tag) {
        String value = "";
        if(entry.contains(tag)){
            value = entry.substring(entry.indexOf(tag)+tag.length()+1);
            value = value.substring(0,value.indexOf("</"));
            value = value.substring(value.indexOf(">")+1);
            value = value.replace("\n", "").replace("&amp;", "&");
        }

        return value;
    }
    /**
     * The "+1" skips the opening double quote after "=", and the value ends at the next double
     * quote, so channel="Sky_News" gives Sky_News; a missing attribute gives "".
     */
    public String getItemVar(String entry,String tag) {
        String value = "";
        if(entry.contains(tag)){
            value = entry.substring(entry.indexOf(tag)+tag.length()+1);
            value = value.substring(0,value.indexOf("\""));
            value = value.replace("\n", "").replace("&amp;", "&");
        }

        return value;
    }
    public void parseString(String strLst,int epgid, Boolean alert) {
        Log.d("fakfak","start inserting epg");
        // Stored programmes for this guide are removed before parsing starts, so until the task's
        // bulk insert the guide has none.
        if(new ProgramsTableController(mContext).exists("epg_id",String.valueOf(epgid))){
            new ProgramsTableController(mContext).delete("epg_id",epgid); //remove
        }
        Date startDate;
        Date endDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The window starts at the current hour with the minute set to 0: at 14:37 it starts at
        // 14:00 and ends at 14:00 two days later.
        Calendar calStart = Calendar.getInstance();
        startDate = new Date();
        calStart.setTime(startDate);
        calStart.set(Calendar.HOUR_OF_DAY,calStart.get(Calendar.HOUR_OF_DAY));
        calStart.set(Calendar.MINUTE,0);
        startDate = new Date(calStart.getTimeInMillis());

        calStart.add(Calendar.DAY_OF_YEAR,2);
        endDate = new Date(calStart.getTimeInMillis());

        // doInBackground reads the arguments by position as String[], Date, Date, Integer, so this
        // order must stay. split removes the "<programme" marker, so each piece after the first
        // begins with one programme's attributes. The call returns at once, so the log below runs
        // before parsing ends.
        new parse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,strLst.split(EXT_PROGRAMME),startDate,endDate,epgid);

        Log.d("fakfak","done inserting epg");
    }

    private static final String EXT_PROGRAMME = "<programme";
    private static final String EXT_CHANNEL = "channel=";
    private static final String EXT_START = "start=";
    private static final String EXT_STOP = "stop=";
    private static final String EXT_TITLE = "<title";
    private static final String EXT_DESC = "<desc";
    private static final String EXT_EPISODE = "<episode";
    static final File externalStorage = Environment.getExternalStorageDirectory();
    public static final File dir = new File(externalStorage.getPath()+"");


    List<String> channels = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    protected class parse extends AsyncTask<Object, Integer, List<EPGItem>> {
        @Override
        protected List<EPGItem> doInBackground(Object... args) {
            List<EPGItem> programs = new ArrayList<>();

            String[] epgres = (String[]) args[0];
            Date startDate = (Date) args[1];
            Date endDate = (Date) args[2];
            Integer epgid = (Integer) args[3];
            int size = epgres.length;

            List<String> titles = new ArrayList<>();
            List<Long> starts = new ArrayList<>();
            List<Long> stops = new ArrayList<>();
            List<String> descs = new ArrayList<>();
            List<Integer> durations = new ArrayList<>();
            List<String> episodes = new ArrayList<>();
            List<Integer> orders = new ArrayList<>();
            List<Integer> currentPlays = new ArrayList<>();

            publishProgress(size,0);

            for (int i =0; i<size;i++) {
                String epgItem = epgres[i];
                String channel; String nextChannel="";
                if (epgItem.length() > 1 && epgItem.contains(EXT_TITLE)) {
                    if(i<size-1){
                        // The next piece's channel is read ahead for the grouping test below; for
                        // the last piece it stays "", so the final group is flushed unless its own
                        // channel is also empty.
                        nextChannel = getItemVar(epgres[i+1], EXT_CHANNEL).replace("'", "").replace("_","").replace(" ","").toLowerCase()  ;
                    }
                    // Single quotes, underscores and spaces are removed and the result is
                    // lower-cased, so "Sky_News" and "sky news" both become "skynews".
                    channel = getItemVar( epgItem, EXT_CHANNEL).replace("'", "").replace("_","").replace(" ","").toLowerCase()    ;

                    Long startTime = getDate(getItemVar( epgItem, EXT_START)) ;
                    Long stopTime = getDate(getItemVar( epgItem, EXT_STOP)) ;
                    long duration = 0;
                    if(startTime!=null && stopTime!=null){
                        // 12:00 to 12:45 is 2,700,000 ms, and /1000/60 gives 45 minutes; if either
                        // stamp failed to parse, duration stays 0.
                        duration = (stopTime - startTime) / 1000 / 60;
                    }
                    try {
                        // A programme is kept only if it overlaps the window: it ends after the
                        // window start and begins before the window end. With the window starting
                        // at 14:00, a 13:30–14:30 show is kept and one ending exactly at 14:00 is
                        // not. A stamp that fails to parse throws here, and the piece is dropped.
                        if(simpleDateFormat.parse(getItemVar( epgItem, EXT_STOP)).after(startDate) && simpleDateFormat.parse(getItemVar( epgItem, EXT_START)).before(endDate)){
                            titles.add(getItemTag( epgItem, EXT_TITLE));
                            descs.add(getItemTag( epgItem, EXT_DESC));
                            starts.add(startTime);
                            stops.add(stopTime);
                            durations.add((int)duration);

                            // The guide has no source for these values, so a placeholder is added
                            // per programme to keep every list the same length as titles.
                            episodes.add("");
                            currentPlays.add(0);
                            orders.add(0);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }



                    // A group is flushed under its own channel when the next entry belongs to
                    // another channel, or when this is the last entry.
                    if(!channel.equals(nextChannel)){
                        // A run whose programmes all fell outside the window leaves titles empty
                        // and creates no EPGItem.
                        if(titles.size()>0) {
                            //save last channel programs
                            EPGItem prgs = new EPGItem();
                            prgs.setEpgId(epgid);
                            prgs.setChannelId(0);
                            prgs.setItemTitle(titles);
                            prgs.setItemChannel(channel);
                            prgs.setItemDesc(descs);
                            prgs.setItemStart(starts);
                            prgs.setItemStop(stops);
                            prgs.setItemDuration(durations);
                            prgs.setItemEpisode(episodes);
                            prgs.setItemIscurrplay(currentPlays);
                            prgs.setItem_isorder(orders);

                            programs.add(prgs);


                            // Fresh lists are created rather than cleared, so the lists just
                            // handed to the EPGItem are not emptied.
                            titles = new ArrayList<>();
                            starts = new ArrayList<>();
                            stops = new ArrayList<>();
                            descs = new ArrayList<>();
                            durations = new ArrayList<>();
                            episodes = new ArrayList<>();
                            currentPlays = new ArrayList<>();
                            orders = new ArrayList<>();
                        }

                    }
                }
                publishProgress(size,i);


            }
            // The insert runs on the background thread before returning, so onPostExecute can
            // already query the stored dates.
            new ProgramsTableController(mContext).bulkInsert(programs);
            return programs;
        }
        /**
         * Every item carries the same epg id, so the first one is used for the staleness check,
         * which warns when getLastDate for that id is already in the past.
         */
        protected void onPostExecute(List<EPGItem> infos) {
            if(infos!=null) {
                if(infos.size()>0) {
                    long time = new ProgramsTableController(mContext).getLastDate(infos.get(0).getEpgId());
                    Date lastdate = new Date(time);
                    if(lastdate.before(new Date())){
                        //Out of date epg
                        Toast.makeText(mContext, "Your EPG is out of date!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if(MainActivity.progressBar!=null){
                MainActivity.textView.setText("Enjoy");
                MainActivity.progressBar.setVisibility(View.GONE);
                MainActivity.textView.setVisibility(View.GONE);
                MainActivity.loadLastPlaylist();
            }else {
                SplashScreen.callBack(mContext);
            }
            super.onPostExecute(infos);

        }
        @Override
        protected void onPreExecute() {
            if(MainActivity.progressBar!=null){
                MainActivity.textView.setVisibility(View.VISIBLE);
                MainActivity.progressBar.setVisibility(View.VISIBLE);
                MainActivity.progressBar.setMax(100);
                MainActivity.progressBar.setProgress(0);
                MainActivity.textView.setText("Loading channels...");
            }else {
                SplashScreen.txtLoading.setText("Loading channels...");
            }
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Works from (piece count, index): with 400 pieces at index 100, 100*100/400 is 25%.
            // setMax also replaces the 100 set in onPreExecute with the piece count.
            final int percent = progress[1]*100/progress[0];
            if(MainActivity.progressBar!=null){
                MainActivity.progressBar.setMax(progress[0]);
                MainActivity.progressBar.setProgress(progress[1]);
                MainActivity.textView.setText("Updating programs "+percent +"%");
            }else {
                SplashScreen.txtLoading.setText("Updating programs "+percent +"%");
            }
            super.onProgressUpdate(progress);
        }
    }
}
