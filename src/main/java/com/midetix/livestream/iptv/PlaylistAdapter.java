/*
 * Binds playlist channel items to RecyclerView rows, filters them by name, checks each row's
 * stream URL in the background, and starts playback of a chosen item in the activity's shared
 * video view. Binding goes through ItemHolder.update, which marks the playing row, sets the
 * favorite star and a status icon from the shared urlErr and urlFine lists, and queues a
 * _isValidURL probe for any URL not yet in either list. Each finished probe refreshes every row. A
 * row click or a numpad entry reaches clickToPlay, which records positions in MainActivity's
 * static fields, picks a media source from the URL's form and fills the info panel. It also
 * installs prepared and error listeners that build the track menus and retry failed playback a
 * limited number of times.
 */
package com.midetix.livestream.iptv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Filterable lets a search box narrow the rows by item name; every position this adapter reports
 * indexes into mItem, the list currently shown.
 */
public class PlaylistAdapter extends InputTrackingRecyclerViewAdapter<PlaylistAdapter.ItemHolder> implements Filterable
{
    //Directories
    private static final File externalDir = Environment.getExternalStorageDirectory();
    private static final File playlistDir = new File(externalDir.getPath() + "");
    private static final String textPath = playlistDir.getPath() + "/livestreamfav.m3u";

    private final Context mContext;
    /**
     * mItem holds the rows currently shown: the full list, or the last filter result once
     * publishResults has run.
     */
    private List<M3UItem> mItem = new ArrayList<>();
    /**
     * Holds the last non-empty filter result; performFiltering replaces it with a new list on each
     * query.
     */
    private List<M3UItem> mItemFilter = new ArrayList<>();
    /**
     * Holds the full list that every filter query searches; after update(List) it is the same list
     * object as mItem.
     */
    private List<M3UItem> mItemAll = new ArrayList<>();
    private final LayoutInflater mInflater;
    /**
     * Shared between the UI thread, which reads them while binding, and the serial probe task,
     * which appends to them; hence the synchronized wrappers. A URL goes into urlErr on a non-200
     * response or any failure, and into urlFine on a 200.
     */
    private List<String> urlErr = Collections.synchronizedList(new ArrayList<String>());
    private List<String> urlFine = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Ends holding the index of the last track group that had a format while the video and audio
     * tracks are read in onPrepared.
     */
    public Integer in;
    /**
     * Rebuilt on every prepare from the stream's tracks, then copied into MainActivity's
     * resolution and audio adapters.
     */
    public List<String> resolutions = new ArrayList<>();
    public List<String> languages = new ArrayList<>();
    /**
     * mRunnable advances the program seekbar once a second on mHandler; mRunnable2 runs once on
     * mHandler2 to restore the seekbar's size.
     */
    private Runnable mRunnable, mRunnable2;
    private Handler mHandler, mHandler2, mHandler3;
    private VideoView videoView;
    /**
     * A 15 second countdown started on each successful prepare; it hides the info panel when it
     * ends and is cancelled before a new one starts.
     */
    CountDownTimer timer;
    View rootView;

    SeekBar sbProgress;
    RelativeLayout EPGContainer;

    /**
     * Seekbar range and position in seconds; 100 of 100, a full bar, is used when the item has no
     * start and stop time.
     */
    int max = 100;
    int progress = 100;
    /**
     * Adapter position of the row to highlight as playing; clickToPlay sets it.
     */
    int posChanged = 0;
    /**
     * Last position passed to populateVideo; -4 until the first call.
     */
    int curPopulatedPos = -4;

    /**
     * The context is cast to MainActivity and views are looked up from its content root, so the
     * activity must have set its layout before this adapter is built.
     */
    PlaylistAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        rootView = ((MainActivity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);

        videoView = rootView.findViewById(R.id.video_view);
        sbProgress = rootView.findViewById(R.id.sbProgress);
        EPGContainer = rootView.findViewById(R.id.EPGContainer);

        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // adapter must be created on a thread that has one, normally the main thread.
        mHandler = new Handler();
        mHandler2 = new Handler();
        mHandler3 = new Handler();
    }

    /**
     * Each call returns a new Filter; performFiltering runs on a worker thread and publishResults
     * on the UI thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full list. Any other query is trimmed and
                // lowercased, so " News " matches an item named "World News HD".
                if(charSequence.length() == 0)
                {
                    filterResults.values = mItemAll;
                    filterResults.count = mItemAll.size();
                }else {
                    // A new list is made instead of clearing the old one, so the list already
                    // published as mItem is not changed while a later query is being filtered.
                    mItemFilter = new ArrayList<M3UItem>();
                    String filterPattern = charSequence.toString().toLowerCase().trim();

                    for (M3UItem item : mItemAll) {
                        if (item.getItemName().toLowerCase().contains(filterPattern)) {
                            mItemFilter.add(item);
                        }
                    }
                    filterResults.values = mItemFilter;
                    filterResults.count = mItemFilter.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The filter result is shown; mItemAll keeps the whole list for the next filter.
                mItem = (List<M3UItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Holds the views of one row; a tap on the row plays the item at that row's layout position.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView name, title, num, program;
        ImageView imgErr, cImg;
        ImageButton btnFav;
        RelativeLayout infoDetailContainer;

        ItemHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.item_name);
            cImg = itemView.findViewById(R.id.cimg);
            btnFav = itemView.findViewById(R.id.btnFav);
            imgErr = itemView.findViewById(R.id.imgError);
            title = itemView.findViewById(R.id.firstTitle);
            num = itemView.findViewById(R.id.txtNumber);
            program = itemView.findViewById(R.id.item_title);
            infoDetailContainer = itemView.findViewById(R.id.infoDetailContainer);
        }

        @Override
        public void onClick(View v)
        {
            // changeCategory is false, so a tap does not re-scroll the playlist and EPG recyclers.
            clickToPlay(getLayoutPosition(),false);
        }

        /**
         * Every piece of row state is set again here, because RecyclerView reuses row views for
         * other items.
         */
        void update(M3UItem itemData)
        {
            //Highlight the item that is currently playing
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Only the row at posChanged gets the highlight color and focus; the transparent reset
            // above clears it from reused rows.
            if(getAdapterPosition() == posChanged)
            {
                itemView.setBackgroundColor(Color.parseColor("#f00a3d62"));
                itemView.requestFocus();
            }


            // The detail container of the MainActivity.posOpen row is shown only while the EPG
            // container is visible and the open tab matches the list, tab 0 for favorites and tab
            // 1 for the full list; every other row has its detail views removed and hidden.
            if(getAdapterPosition() == MainActivity.posOpen)
            {
                if(EPGContainer.getVisibility() == View.VISIBLE)
                {
                    if(MainActivity.isFav == true && MainActivity.tabHost.getCurrentTab() == 0)
                        infoDetailContainer.setVisibility(View.VISIBLE);

                    if(MainActivity.isFav == false && MainActivity.tabHost.getCurrentTab() == 1)
                        infoDetailContainer.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                infoDetailContainer.removeAllViews();
                infoDetailContainer.setVisibility(View.GONE);
            }

            //Button Favorite Yellow Star
            btnFav.setVisibility(View.VISIBLE);
            // The outline star is set first, so a reused view does not keep a filled star; a
            // favorite flag of 1 then fills it.
            btnFav.setImageResource(R.drawable.ic_star_border_black_24dp);

            if(itemData.getItemFavorite() == 1)
                btnFav.setImageResource(R.drawable.ic_star_black_24dp);

            //Error image
            Boolean found = false;

            // A URL in urlErr gets the error icon and a URL in urlFine gets the check icon.
            // urlFine is scanned second, so a URL found in both ends with the check. found marks a
            // URL that has already been probed.
            if(urlErr.size() > 0)
                for (int i = 0; i < urlErr.size(); i++)
                {
                    if(itemData.getItemUrl() != null)
                    {
                        try
                        {
                            if (urlErr.get(i).equals(itemData.getItemUrl()))
                            {
                                imgErr.setImageResource(R.drawable.ic_error_outline_black_24dp);
                                found = true;
                            }
                        }
                        catch (NullPointerException e)
                        {

                        }

                    }
                }

            if(urlFine.size() > 0)
                for (int i = 0; i < urlFine.size(); i++)
                {
                    if(itemData.getItemUrl() != null)
                    {
                        try
                        {
                            if (urlFine.get(i).equals(itemData.getItemUrl()))
                            {
                                imgErr.setImageResource(R.drawable.ic_check_circle_black_24dp);
                                found = true;
                            }
                        }
                        catch (NullPointerException e)
                        {

                        }
                    }
                }

            name.setText(itemData.getItemName());
            num.setText(itemData.getItemNumber());
            program.setText(itemData.getItemPlayNow());

            // The position is read when the star is tapped, not when the row is bound, so it
            // follows the row if items have shifted since.
            btnFav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    fav(getAdapterPosition());
                }
            });

            try
            {
                // fit() sizes the image to cImg's bounds. Exceptions thrown while building the
                // request, for example for an invalid path, are caught so binding continues.
                Picasso.with(mContext)
                        .load(itemData.getItemIcon())
                        .fit()
                        .into(cImg);
            } catch(Exception e)
            {
            }

            // A row whose URL is in neither list starts a probe; a rejected submit is dropped, and
            // the next bind of that row tries again. A row without a URL has nothing to probe.
            if(found != true && itemData.getItemUrl() != null)
            {
                try
                {
                    // SERIAL_EXECUTOR runs probes one at a time in submit order. Every bind of a
                    // row that has not been probed yet enqueues another probe, so one URL can be
                    // queued several times; doInBackground checks both lists again to skip those.
                    new _isValidURL().executeOnExecutor (AsyncTask.SERIAL_EXECUTOR, itemData.getItemUrl());
                }
                catch (RejectedExecutionException e)
                {
                }
            }

        }
    }

    /**
     * Probes one stream URL with an HTTP HEAD request and records the result in urlErr or urlFine;
     * as an inner class it holds a reference to the adapter for its whole run.
     */
    @SuppressLint("StaticFieldLeak")
    class _isValidURL extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String ... params)
        {
            String myURI = params[0];

            Boolean success = false;

            //URI already exist
            if(urlErr.size() > 0)
            {
                for(int i = 0 ; i < urlErr.size() ; i++)
                {
                    if(urlErr.get(i).equals(myURI))
                    {
                        success = true;
                    }
                }
            }

            if(urlFine.size() > 0)
            {
                for(int i = 0 ; i < urlFine.size() ; i++)
                {
                    if(urlFine.get(i).equals(myURI))
                    {
                        success = true;
                    }
                }
            }

            if(success == false)
            {
                HttpURLConnection hUC = null;
                try
                {
                    hUC = (HttpURLConnection) new URL(myURI).openConnection();
                    // HEAD asks for headers only, so no stream data is downloaded.
                    hUC.setRequestMethod("HEAD");
                    // Connect and read timeouts are 2 seconds each, so one unreachable URL can
                    // hold the serial queue for about 4 seconds, and 50 such URLs delay the last
                    // probe by about 200 seconds.
                    hUC.setConnectTimeout(2000); //set timeout to 2 seconds
                    hUC.setReadTimeout(2000);
                    int responseCode = hUC.getResponseCode();

                    // Any status other than 200, for example 204 or 403, puts the URL in urlErr.
                    if(responseCode != HttpURLConnection.HTTP_OK)
                    {
                        Boolean found = false;
                        // The scan before adding keeps each URL at most once in a list.
                        for(int i = 0 ; i < urlErr.size() ; i++)
                        {
                            if(urlErr.get(i).equals(myURI))
                            {
                                found = true;
                            }
                        }

                        if(found == false)
                            urlErr.add(myURI);
                    }
                    else
                    {
                        //Add fine to valid URL
                        Boolean found = false;
                        for(int i = 0 ; i < urlFine.size() ; i++)
                        {
                            if(urlFine.get(i).equals(myURI))
                            {
                                found = true;
                            }
                        }

                        if(found == false)
                            urlFine.add(myURI);
                    }
                }
                catch (SocketTimeoutException e)
                {
                    Boolean found = false;
                    for(int i = 0 ; i < urlErr.size() ; i++)
                    {
                        if(urlErr.get(i).equals(myURI))
                        {
                            found = true;
                        }
                    }

                    if(found == false)
                        urlErr.add(myURI);
                    cancel(true);
                }

                catch (Exception e)
                {
                    Boolean found = false;
                    for(int i = 0 ; i < urlErr.size() ; i++)
                    {
                        if(urlErr.get(i).equals(myURI))
                        {
                            found = true;
                        }
                    }

                    if(found == false)
                        urlErr.add(myURI);
                    cancel(true);
                }

                catch (OutOfMemoryError e)
                {
                    Boolean found = false;
                    for(int i = 0 ; i < urlErr.size() ; i++)
                    {
                        if(urlErr.get(i).equals(myURI))
                        {
                            found = true;
                        }
                    }

                    if(found == false)
                        urlErr.add(myURI);
                    cancel(true);
                }
                finally
                {
                    // Disconnecting in finally releases the connection on every path, including
                    // the failure paths.
                    if(hUC != null)
                        hUC.disconnect();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Runs on the UI thread and rebinds every row, so the newly cached URLs get their
            // icons. Rows whose URLs are still unprobed enqueue probes again during that rebind.
            notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Both fields point to the same list object, so filtering reads the given list directly. No
     * notify call is made here, so the rows change only on a later notify or layout pass.
     */
    void update(List<M3UItem> items) { mItem = items; mItemAll = items; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position)
    {
        // Positions index into mItem, the currently shown list, not into the full list.
        holder.update(mItem.get(position));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.item_playlist, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Starts playback of mItem[position] and moves the selection state to it; out-of-range
     * positions return before any state is touched.
     */
    @SuppressLint("SetTextI18n")
    private void clickToPlay(Integer position, Boolean changeCategory)
    {
        TabHost tabHost = rootView.findViewById(R.id.tabHost);

        if(position >= mItem.size()) //If more than array length then exit
            return;

        //Exit if it clicked less than 0 item
        if(position < 0)
            return;

        M3UItem itemData = mItem.get(position);

        //Cancel hide
        MainActivity.cancelHideMenu();

        // Drops the resolution and audio choices of the previous stream; onPrepared rebuilds them
        // for the new one.
        MainActivity.resContainer.removeAllViews();
        resolutions.clear();
        languages.clear();
        MainActivity.arrayAdapter.clear();
        MainActivity.arrayAdapterAudio.clear();

        videoView = rootView.findViewById(R.id.video_view);
        // Clears any video track picked for the previous channel, so the new stream starts with
        // the player's default selection.
        videoView.clearSelectedTracks(ExoMedia.RendererType.VIDEO);

        //Clear search
        MainActivity.editTextSearch.setText("");

        LinearLayout mAdView = rootView.findViewById(R.id.banner_container);

        LinearLayout settings = rootView.findViewById(R.id.settings);
        TextView txtUrl = rootView.findViewById(R.id.txtURL);
        TextView title = rootView.findViewById(R.id.txtNamaChannel);
        TextView txtNamaProgram = rootView.findViewById(R.id.txtNamaProgram);
        TextView desc = rootView.findViewById(R.id.txtDesc);
        ImageView chImage = rootView.findViewById(R.id.logoChannel);
        TextView number = rootView.findViewById(R.id.txtNoBesar);
        TextView txtCategoryTitle = rootView.findViewById(R.id.txtCategoryName);
        TextView txtCategory =  rootView.findViewById(R.id.txtCategory);
        TextView txtStart =  rootView.findViewById(R.id.txtStart);
        TextView txtStop =  rootView.findViewById(R.id.txtStop);

        RecyclerView playlistRecycler2 = rootView.findViewById(R.id.playlist_recycler2);
        RecyclerView playlistRecycler = rootView.findViewById(R.id.playlist_recycler);
        RecyclerView epgRecyclerFav = rootView.findViewById(R.id.epgRecyclerFav);
        RecyclerView epgRecycler = rootView.findViewById(R.id.epgRecycler);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        LinearLayoutManager llm2 = new LinearLayoutManager(mContext);
        LinearLayoutManager llm2epg = new LinearLayoutManager(mContext);
        LinearLayoutManager llm1epg = new LinearLayoutManager(mContext);

        ImageButton btnPause = rootView.findViewById(R.id.btnPause);
        ImageView imgError = rootView.findViewById(R.id.imageError);
        ProgressBar progressError = rootView.findViewById(R.id.progressLoad);
        LinearLayout infoContainer = rootView.findViewById(R.id.infoContainer);
        RelativeLayout EPGContainer = rootView.findViewById(R.id.EPGContainer);
        LinearLayout OSDMenuContainer = rootView.findViewById(R.id.menu_container);

        //Store first run variable
        if(MainActivity.prevPos == -3)
        {
            MainActivity.prevPos = position;
            MainActivity.isPrevFav = tabHost.getCurrentTab() != 1;
        }

        // Records the channel and favorites flag that were in effect before this call.
        MainActivity.prevPos = MainActivity.curPos;
        MainActivity.isPrevFav = MainActivity.isFav;

        // Tab 1 holds the full list and any other tab the favorites; isFav follows this, matching
        // the tab test in ItemHolder.update.
        if(tabHost.getCurrentTab() == 1)
        {
            MainActivity.isFav = false;

            //Change Title
            txtCategoryTitle.setText(txtCategory.getText());

            //Movement category to title
            if(changeCategory == true)
            {
                // A new LinearLayoutManager replaces the recycler's manager and scrolls the target
                // row to 200 pixels from the top. The playlist and its EPG recycler scroll to the
                // same position, so their rows stay aligned.
                llm.setAutoMeasureEnabled(false);
                playlistRecycler.setLayoutManager(llm);
                llm.scrollToPositionWithOffset(position, 200);
                epgRecycler.setLayoutManager(llm1epg);
                llm1epg.scrollToPositionWithOffset(position, 200);
            }
        }
        else
        {
            MainActivity.isFav = true;
            //Change Title
            txtCategoryTitle.setText("Favorites");

            //Movement category to title
            if(changeCategory == true)
            {
                llm2.setAutoMeasureEnabled(false);
                playlistRecycler2.setLayoutManager(llm2);
                llm2.scrollToPositionWithOffset(position, 200);
                epgRecyclerFav.setLayoutManager(llm2epg);
                llm2epg.scrollToPositionWithOffset(position, 200);
            }
        }


        // The notifyDataSetChanged at the end rebinds all rows, which moves the highlight to this
        // position.
        posChanged = position;
        MainActivity.curPos = position;

        Uri videoURI = Uri.parse( itemData.getItemUrl() );

        // Playback and the info panel update only while the EPG container is hidden; with the EPG
        // shown, only the positions and the highlight change.
        if(EPGContainer.getVisibility() == RelativeLayout.GONE)
        {
            //Check if it udp else use default parser
            if(videoURI.toString().startsWith("udp"))
            {
                DataSource.Factory udpDataSourceFactory = new DataSource.Factory()
                {
                    @Override
                    public DataSource createDataSource()
                    {
                        // Arguments are a null transfer listener, a maximum packet size of 30000
                        // bytes and a socket timeout of 100000 ms.
                        return new UdpDataSource(null,30000, 100000);
                    }
                };

                ExtractorsFactory tsExtractorsFactory = new ExtractorsFactory()
                {
                    @Override
                    public Extractor[] createExtractors()
                    {
                        // Only a transport stream extractor is offered, so the UDP payload must be
                        // an MPEG transport stream.
                        return new TsExtractor[] {new TsExtractor(1, new TimestampAdjuster(0), new DefaultTsPayloadReaderFactory())};
                    };

                };

                // The null handler and listener mean this source reports no load events.
                ExtractorMediaSource udpMediaSource =
                        new ExtractorMediaSource(videoURI, udpDataSourceFactory, tsExtractorsFactory,
                                null, null);

                videoView.setVideoURI(videoURI, udpMediaSource);
                videoView.setMeasureBasedOnAspectRatioEnabled(false);
                videoView.setScaleType(ScaleType.FIT_XY);
                desc = rootView.findViewById(R.id.txtDesc);
                videoView.start();
            }
            else if(videoURI.toString().contains("m3u8"))
            {
                // The string passed to the HTTP factory is the User-Agent sent with every playlist
                // and segment request.
                DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer-codelab");
                HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(videoURI);

                videoView.setVideoURI(videoURI, videoSource);
                videoView.setMeasureBasedOnAspectRatioEnabled(false);
                videoView.setScaleType(ScaleType.FIT_XY);
                desc = rootView.findViewById(R.id.txtDesc);
                videoView.start();
            }
            else //Default thing
            {
                videoView.setVideoURI(videoURI);
                videoView.setMeasureBasedOnAspectRatioEnabled(false);
                videoView.setScaleType(ScaleType.FIT_XY);
                desc = rootView.findViewById(R.id.txtDesc);
                videoView.start();
            }


            // HH:mm gives 24-hour local times, such as 20:00 and 21:30.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String startDate = "";
            String endDate = "";

            //Seekbar program
            Date curDate = new Date();

            // Removes the previous channel's tick, so only one seekbar updater runs at a time.
            if (mHandler != null)
                mHandler.removeCallbacks(mRunnable);


            //Program length
            if (itemData.getItemStart() != null && itemData.getItemStop() != null)
            {

                startDate = sdf.format(itemData.getItemStart()); //Start time
                endDate = sdf.format(itemData.getItemStop());// End time

                //Date string extract
                long millPrgrmLength = itemData.getItemStop().getTime() - itemData.getItemStart().getTime();
                long millCurLength = curDate.getTime() - itemData.getItemStart().getTime();

                max = (int) TimeUnit.MILLISECONDS.toSeconds(millPrgrmLength);
                progress = (int) TimeUnit.MILLISECONDS.toSeconds(millCurLength);
            }
            else
            {
                max = 100;
                progress = 100;
            }

            // The seekbar is shrunk to zero size here; initializeSeekBar posts a runnable that
            // restores full size one second later.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0);
            sbProgress.setLayoutParams(param);

            initializeSeekBar();

            // The play icon is set but hidden just below while loading; onPrepared shows the pause
            // icon, and the error path shows a refresh icon.
            btnPause.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);

            if(itemData.getItemName() != null)
                title.setText(itemData.getItemName());

            if(itemData.getItemNumber() != null)
                number.setText(itemData.getItemNumber());

            if (itemData.getItemPlayNow() != null)
                txtNamaProgram.setText(itemData.getItemPlayNow());
            else
                txtNamaProgram.setText("n/a");

            if (itemData.getItemDesc() != null)
                desc.setText(itemData.getItemDesc());
            else
                desc.setText("Description Not Available");

            if (itemData.getItemStart() != null)
                txtStart.setText(startDate);
            else
                txtStart.setText("n/a");

            if (itemData.getItemStop() != null)
                txtStop.setText(endDate);
            else
                txtStop.setText("n/a");

            // A null icon clears the logo, while a blank non-null icon leaves the logo of the
            // previous channel in place.
            if(itemData.getItemIcon() != null)
            {
                if(itemData.getItemIcon().trim().isEmpty() == false)
                {
                    Picasso.with(mContext)
                            .load(itemData.getItemIcon())
                            .into(chImage);
                }
            }
            else
            {
                chImage.setImageDrawable(null);
            }

            //Reserve text from item
            infoContainer.setVisibility(View.VISIBLE);
            txtUrl.setText(itemData.getItemUrl());

            progressError.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);

            //Set buffering true
            MainActivity.isBuffering = true;

            // A one-element array lets both anonymous listeners change the retry counter; it is
            // local to this call, so each click starts counting from 1.
            final Integer[] count = {1};
            videoView.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared()
                {
                    Log.d("tracks ", "prepared");

                    // Cleared again because onPrepared can run more than once for one click, after
                    // each retry, and the lists would otherwise collect duplicates.
                    MainActivity.resContainer.removeAllViews();
                    resolutions.clear();
                    languages.clear();
                    MainActivity.arrayAdapter.clear();
                    MainActivity.arrayAdapterAudio.clear();

                    if (videoView.trackSelectionAvailable())
                    {
                        Map<ExoMedia.RendererType, TrackGroupArray> allTracks = videoView.getAvailableTracks();


                        for(ExoMedia.RendererType type : allTracks.keySet())
                        {
                            if(type == ExoMedia.RendererType.VIDEO)
                            {
                                TrackGroupArray array = allTracks.get(type);
                                // Each video format becomes a menu label: its width, with " /
                                // <kbps> Kbps" added when the bitrate is known. Width 1280 at
                                // 2,500,000 bps gives "1280 / 2500 Kbps". A width of 0 with no
                                // bitrate gives "0", since -1 / 1000 is 0 in integer division, and
                                // that label is skipped.
                                for (int u = 0; u < array.length; u++)
                                {
                                    for (int y = 0; y < array.get(u).length; y++)
                                    {

                                        in = u;
                                        // After the loops, in and MainActivity.inTrackIndex hold
                                        // the index of the last video group.
                                        MainActivity.inTrackIndex = u;

                                        String data = String.valueOf(array.get(u).getFormat(y).width);
                                        Integer bitrate = (array.get(u).getFormat(y).bitrate) / 1000;
                                        if(data.equals("-1"))
                                            data = String.valueOf(bitrate) +" Kbps";

                                        if(bitrate > 0)
                                            data = data + " / " + String.valueOf(bitrate) +" Kbps";

                                        if(data.equals("0") == false)
                                            resolutions.add(data);

                                        Log.d("Tracks quality ", array.get(u).getFormat(y).toString());
                                    }
                                }
                            }

                            if(type == ExoMedia.RendererType.AUDIO)
                            {
                                TrackGroupArray array = allTracks.get(type);
                                for (int u = 0; u < array.length; u++)
                                {
                                    Log.d("Tracks " + type.toString() + " " + String.valueOf(u), "is " + array.get(u).length);
                                    for (int y = 0; y < array.get(u).length; y++)
                                    {
                                        in = u;
                                        // Ends holding the format index within the last audio
                                        // group, not the group index.
                                        MainActivity.inAudioTrackIndex = y;
                                        // Formats without a label are skipped, so languages can
                                        // hold fewer entries than there are audio formats.
                                        String data = array.get(u).getFormat(y).label;
                                        if(data != null) {
                                            Log.d("Tracks audio u=" + String.valueOf(y), " track " + data);
                                            languages.add(data);
                                        }
                                    }
                                }
                            }

                            // Metadata and closed-caption tracks are only logged; they add nothing
                            // to the menus.
                            if(type == ExoMedia.RendererType.METADATA)
                            {
                                TrackGroupArray array = allTracks.get(type);
                                for (int u = 0; u < array.length; u++)
                                {
                                    for (int y = 0; y < array.get(u).length; y++)
                                    {
                                        Log.d("Tracks metadata ", array.get(u).getFormat(y).toString());
                                    }
                                }
                            }

                            if(type == ExoMedia.RendererType.CLOSED_CAPTION)
                            {
                                TrackGroupArray array = allTracks.get(type);
                                for (int u = 0; u < array.length; u++)
                                {
                                    for (int y = 0; y < array.get(u).length; y++)
                                    {
                                        Log.d("Tracks closed captions ", array.get(u).getFormat(y).toString());
                                    }
                                }
                            }
                        }

                        // The activity's adapters back the resolution and audio menus; they were
                        // cleared above, so they hold only this stream's entries.
                        for (int i = 0; i < resolutions.size(); i++)
                        {
                            MainActivity.arrayAdapter.add(resolutions.get(i));
                        }

                        for (int i = 0; i < languages.size(); i++)
                        {
                            MainActivity.arrayAdapterAudio.add(languages.get(i));
                        }
                    }
                    else
                    {
                        Log.d("tracks", " are not available");
                    }

                    // A successful prepare resets the retry counter, so a later failure of the
                    // same stream gets a fresh set of retries.
                    count[0] = 1;

                    // Cancels the hide timer of an earlier prepare, so only the newest countdown
                    // can hide the panel.
                    if (timer != null)
                    {
                        timer.cancel();
                        timer = null;
                    }

                    MediaThumbMainActivity.getSettingBoolean(mContext,"showads",true).booleanValue();

                    final boolean advertisement = false;

                    if(advertisement == true)
                        mAdView.setVisibility(View.VISIBLE);

                    btnPause.setVisibility(View.VISIBLE);
                    btnPause.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                    progressError.setVisibility(View.GONE);
                    imgError.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    imgError.setVisibility(View.VISIBLE);

                    MainActivity.isPlayerError = false;
                    MainActivity.isBuffering = false;

                    // 15000 ms with 1000 ms ticks that do nothing. When it ends, the banner,
                    // settings and info panel are hidden, but only if the info panel is still
                    // shown and the EPG is hidden.
                    timer = new CountDownTimer(15000, 1000)
                    {
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        @Override
                        public void onFinish()
                        {
                            if(infoContainer.getVisibility() == View.VISIBLE && EPGContainer.getVisibility() == View.GONE)
                            {
                                mAdView.setVisibility(View.GONE);
                                settings.setVisibility(View.GONE);
                                infoContainer.setVisibility(View.GONE);
                            }

                            timer = null;
                        }
                    };
                    timer.start();

                    //Update channel information
                    try
                    {
                        // Stores this item's id as the last channel; an IOException is logged and
                        // playback continues.
                        updatelastchannel(itemData.getItemId());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                }
            });


            videoView.setOnErrorListener(new OnErrorListener()
            {
                @Override
                public boolean onError(Exception e)
                {
                    // count starts at 1. Errors seen at counts 1, 2 and 3 reload and restart the
                    // stream and bump the count; the fourth error, at count 4, stops retrying and
                    // shows the refresh icon and error state.
                    if(count[0] > 3)
                    {
                        MainActivity.cancelHideMenu();

                        btnPause.setVisibility(View.VISIBLE);
                        btnPause.setImageResource(R.drawable.ic_refresh_black_24dp);
                        progressError.setVisibility(View.GONE);
                        imgError.setImageResource(R.drawable.ic_error_outline_black_24dp);
                        imgError.setVisibility(View.VISIBLE);

                        MainActivity.cancelHideMenu();

                        MainActivity.isPlayerError = true;
                        MainActivity.isBuffering = true;

                        //Show menu
                        MainActivity.showMenu();

                        // Returning true tells ExoMedia the error has been handled.
                        return true;
                    }

                    if(infoContainer.getVisibility() == View.GONE) //Show infocontainer
                        infoContainer.setVisibility(View.VISIBLE);

                    btnPause.setVisibility(View.GONE);
                    progressError.setVisibility(View.VISIBLE);

                    MainActivity.isPlayerError = false;
                    MainActivity.isBuffering = true;

                    // A retry passes only the URI, so a UDP or HLS stream is reloaded through
                    // ExoMedia's default source choice instead of the custom source built above.
                    videoView.setVideoURI(videoURI);
                    videoView.start();

                    count[0]++;
                    return true;
                }
            });

            Log.e("Google", itemData.getItemUrl());
        }


        // Runs whether or not playback started, so the highlight always follows posChanged.
        notifyDataSetChanged();
    }

    /**
     * Marks the channel as last watched through the channel table, with a flag value of 1.
     */
    private void updatelastchannel(Integer itemId) throws IOException
    {
        ChannelTableControler channelTableControler = new ChannelTableControler(mContext);
        channelTableControler.updateLastChannel(itemId, 1);
    }

    void changeResolution()
    {
    }

    @Override
    public int getItemCount() { return mItem.size(); }

    /**
     * Entering 5 plays position 3; a number that maps outside mItem is turned away by
     * clickToPlay's bounds check.
     */
    void numpadPressed(Integer number)
    {
        clickToPlay(number - 2,true);
    }

    /**
     * position is the row's adapter position at tap time, read in the star's click listener.
     */
    void fav(int position)
    {
        int itemId = mItem.get(position).getItemId();
        favorite(itemId, position, mItem.get(position));
    }

    public void favorite(int itemId, int position, M3UItem model)
    {
        ChannelTableControler cTC = new ChannelTableControler(mContext);
        // updateFavorite returns the item's new favorite flag, which is written into the model so
        // the star is redrawn from it on the next bind.
        model.setItemFavorite(cTC.updateFavorite(itemId));
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    /**
     * Scales the image so its longer side equals maxSize while keeping the aspect ratio. A
     * 1920x1080 image with maxSize 300 has ratio 1.777…, so width is 300 and height is (int)
     * 168.75 = 168. A square image takes the else branch and becomes maxSize by maxSize. A null
     * image returns null.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if(image != null)
        {
            int width = image.getWidth();
            int height = image.getHeight();

            float bitmapRatio = (float)width / (float) height;
            if (bitmapRatio > 1) {
                width = maxSize;
                height = (int) (width / bitmapRatio);
            } else {
                height = maxSize;
                width = (int) (height * bitmapRatio);
            }
            return Bitmap.createScaledBitmap(image, width, height, true);
        }
        else
            return null;
    }

    /**
     * Sets the bar's range from max, then every second shows progress and adds one. Starting from
     * 2700, the bar shows 2700 after one second and 2701 after two. clickToPlay removes the
     * previous mRunnable before calling this, so ticks from an earlier channel do not pile up.
     */
    protected void initializeSeekBar()
    {
        sbProgress.setMax(max);
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                sbProgress.setProgress(progress);
                // The next tick is posted before progress is incremented, so each run shows the
                // value from the end of the run before it.
                mHandler.postDelayed(mRunnable, 1000);
                progress = progress + 1;
            }
        };
        //Header of a seekbar
        mHandler.postDelayed(mRunnable, 1000);

        mRunnable2 = new Runnable()
        {
            @Override
            public void run()
            {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                sbProgress.setLayoutParams(param);
                // Removing its own callbacks makes this a one-shot restore of the seekbar's size.
                mHandler2.removeCallbacks(mRunnable2);
            }
        };
        //Restore the seekbar size after a second
        mHandler2.postDelayed(mRunnable2, 1000);

    }

    /**
     * Adds a preview player for mItem[position] to the given container, filling it, and starts
     * playback at once.
     */
    void populateVideo(Integer position, RelativeLayout relativeLayout)
    {
        curPopulatedPos = position;
        M3UItem itemData = mItem.get(position);

        //Add a preview player only when the container holds exactly five children
        if(relativeLayout.getChildCount() == 5)
        {
            VideoView video_view = new VideoView(mContext);
            video_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(video_view);


            // Only the URI is given, so ExoMedia chooses the source itself, without the UDP and
            // HLS handling used in clickToPlay.
            Uri videoURI = Uri.parse( itemData.getItemUrl() );

            video_view.setVideoURI(videoURI);
            video_view.setMeasureBasedOnAspectRatioEnabled(false);
            video_view.setScaleType(ScaleType.FIT_XY);
            video_view.start();
        }
    }
}
