/*
 * Shows the channels of one stored playlist for editing: onCreate takes the playlist id from the
 * intent, reads that playlist's CHANNELS rows and binds them to a MediaStoreAdapter in channel
 * mode on a vertical list.
 */
package com.midetix.livestream.iptv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Settings mode for one playlist (extra id): lists its channels, each with a box that hides or
 * shows it.
 */
public class PlaylistsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlists);

        // A missing extra gives 0, so the query then looks for m3u_id "0".
        int id = getIntent().getIntExtra("id", 0);
        // read returns an array whose first element is the channel list, hence the unchecked cast.
        @SuppressWarnings("unchecked")
        List<M3UItem> channels = (List<M3UItem>) new ChannelTableControler(this).read("select * from CHANNELS where m3u_id=?", false, 0, 0, String.valueOf(id))[0];

        RecyclerView channelList = findViewById(R.id.channel_recycler);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        MediaStoreAdapter adapter = new MediaStoreAdapter(this);
        adapter.update(null, "true", "channel", false, channels, null);
        channelList.setAdapter(adapter);
    }
}
