/*
 * Feeds a RecyclerView from one of three lists, playlists, channels or EPG entries, chosen by the
 * mode string that update sets. getItemCount sizes the view by that mode: "channel", "epg", or
 * anything else meaning playlists. Each ItemHolder binds a row's name together with hide and
 * delete buttons. In settings mode the hide checkbox writes the visibility flag through the
 * channel or M3U table controller. Otherwise a tap finishes the hosting MediaThumbMainActivity and
 * starts MainActivity with the row's url, a type code and id, and the delete button removes the
 * row from its table and from the in-memory list.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreAdapter extends RecyclerView.Adapter<MediaStoreAdapter.ItemHolder> {

    final static File externalStorage = Environment.getExternalStorageDirectory();
    public static final File dir = new File(externalStorage.getPath() + "");
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Compared with "true" by string equality; any other value, "false" included, means normal
     * mode.
     */
    String isFromSetting = "false";
    /**
     * Mode string: "channel" selects m3uItem, "epg" selects epgMasterItemlist, and anything else
     * selects mItem. It stays null until update runs, and getItemCount returns 0 until then.
     */
    String PlaylistOrChannel;
    /**
     * Unboxed in ItemHolder.update whenever isFromSetting is not "true", so it must be non-null in
     * that case.
     */
    Boolean isHistory;
    private VideoView videoView;
    private List<PlaylistItem> mItem = new ArrayList<>();
    private List<M3UItem> m3uItem = new ArrayList<>();
    private List<EPGMasterItem> epgMasterItemlist = new ArrayList<>();

    public MediaStoreAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Maps isBlocked to the stored flag (true to 1, false to 0) and writes it to the channel table
     * in "channel" mode or to the M3U table otherwise. PlaylistOrChannel must already be set.
     */
    private void updateBlockedPlaylists(Integer id, Boolean isBlocked) throws IOException {
        int visibility = isBlocked ? 1 : 0;

        if (PlaylistOrChannel.equals("channel")) {
            new ChannelTableControler(mContext).updateBlocked(id, visibility);
        } else {
            new M3UTableController(mContext).updateBlocked(id, visibility);
        }

    }

    @Override
    public int getItemCount() {
        if (PlaylistOrChannel != null) {
            if (PlaylistOrChannel.equals("channel"))
                return m3uItem.size();
            else if (PlaylistOrChannel.equals("epg"))
                return epgMasterItemlist.size();
            else
                return mItem.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same media_image_view layout, so a single view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        PlaylistItem item = new PlaylistItem();
        M3UItem m3uItem1 = new M3UItem();
        EPGMasterItem epgMasterItem1 = new EPGMasterItem();

        if (mItem != null && mItem.size() > 0) {
            item = mItem.get(position);
            holder.update(item, position, isFromSetting, PlaylistOrChannel, isHistory, m3uItem1, epgMasterItem1);
        }

        if (m3uItem != null && m3uItem.size() > 0) {
            m3uItem1 = m3uItem.get(position);
            holder.update(item, position, isFromSetting, PlaylistOrChannel, isHistory, m3uItem1, epgMasterItem1);
        }

        if (epgMasterItemlist != null && epgMasterItemlist.size() > 0) {
            epgMasterItem1 = epgMasterItemlist.get(position);
            holder.update(item, position, isFromSetting, PlaylistOrChannel, isHistory, m3uItem1, epgMasterItem1);
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.media_image_view, parent, false);
        return new ItemHolder(itemView);
    }

    /**
     * Swaps the lists and mode without notifying the RecyclerView, so the display refreshes only
     * after a notify call.
     */
    void update(List<PlaylistItem> items, String isFromSetting, String PlaylistOrChannel, Boolean isHistory, List<M3UItem> m3uItemList, List<EPGMasterItem> epgMasterItemList) {
        mItem = items;
        m3uItem = m3uItemList;
        epgMasterItemlist = epgMasterItemList;
        this.isFromSetting = isFromSetting;
        this.PlaylistOrChannel = PlaylistOrChannel;
        this.isHistory = isHistory;
    }

    /**
     * The row's own click listener opens playback or the playlist screen; the hide and delete
     * buttons receive their listeners in update.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView cImg;
        ImageButton btnFav, btnHide, btnDel;
        final PackageManager pm;

        ItemHolder(View itemView) {
            super(itemView);
            pm = mContext.getPackageManager();
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.item_name);
            cImg = itemView.findViewById(R.id.cimg);
            btnFav = itemView.findViewById(R.id.btnFav);
            btnHide = itemView.findViewById(R.id.btnHide);
            btnDel = itemView.findViewById(R.id.btnDel);
        }


        /**
         * Stores flag 0 for the id, which is the checked, hidden state, then shows a toast and
         * refreshes the whole list. The IOException declared by updateBlockedPlaylists is only
         * printed.
         */
        void addBlockedPlaylist(Integer id, String name) {
            try {
                updateBlockedPlaylists(id, false);
                Toast.makeText(mContext, name + " added to hidden lists", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            String strUrl = "";
            int type = 0;
            int id = 0;

            // The layout position indexes the current list directly.
            int position = getLayoutPosition();
            // In settings mode only rows in "playlists" mode respond to a tap.
            if (isFromSetting.equals("true")) {
                if (PlaylistOrChannel.equals("playlists")) {
                    PlaylistItem item = mItem.get(position);
                    // isVisible is true when the stored flag is 0, which is the state shown with a
                    // checked box. Only rows with another flag open PlaylistsActivity; checked
                    // rows just show a toast.
                    Boolean isVisible = item.getIsvisible() == 0 ? true : false;
                    if (!isVisible) {
                        // The intent carries the url, the playlist's islocal value as type, and
                        // the id. The context is cast to MediaThumbMainActivity and finished
                        // before the start, so this path requires that activity as host.
                        Intent intent = new Intent(mContext, PlaylistsActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("type", item.getIslocal());
                        intent.putExtra("id", item.getId());
                        ((MediaThumbMainActivity) mContext).finish();
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "Uncheck to select partial channel", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                if (PlaylistOrChannel.equals("channel")) {
                    M3UItem item = m3uItem.get(position);
                    strUrl = item.getItemUrl();
                    // Type codes passed to MainActivity: 2 for a channel, 3 for an EPG entry, and
                    // the islocal value for a playlist.
                    type = 2;
                    id = item.getItemId();
                } else if (PlaylistOrChannel.equals("epg")) {
                    EPGMasterItem item = epgMasterItemlist.get(position);
                    strUrl = item.getUrl();
                    type = 3;
                    id = item.getId();
                } else {
                    PlaylistItem item = mItem.get(position);
                    strUrl = item.getUrl();
                    type = item.getIslocal();
                    id = item.getId();
                }
                // An empty URL opens nothing and shows a toast instead.
                if (!strUrl.equals("")) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("url", strUrl);
                    intent.putExtra("type", type);
                    intent.putExtra("id", id);
                    ((MediaThumbMainActivity) mContext).finish();
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, " No History", Toast.LENGTH_SHORT).show();
                }
            }
        }

        void removeBlockedPlaylist(Integer id, String name) {
            try {
                updateBlockedPlaylists(id, true);
                Toast.makeText(mContext, name + " removed from hidden lists", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes url, name, id and flag from the object that matches the mode. EPG entries carry no
         * flag, so they keep the default 1 and show an unchecked box.
         */
        void update(final PlaylistItem item, final int pos, String isFromSetting, final String PlaylistOrChannel, Boolean isHistory, final M3UItem m3UItem, EPGMasterItem epgMasterItem) {
            String strUrl = "";
            String strName = "";
            int intId = 0;
            int intIsVisible = 1;

            if (PlaylistOrChannel.equals("channel")) {
                strUrl = m3UItem.getItemUrl();
                strName = m3UItem.getItemName();
                intId = m3UItem.getItemId();
                intIsVisible = m3UItem.getItemVisible();
            } else if (PlaylistOrChannel.equals("epg")) {
                strName = epgMasterItem.getName();
                strUrl = epgMasterItem.getUrl();
                intId = epgMasterItem.getId();

            } else {
                strUrl = item.getUrl();
                strName = item.getName();
                intId = item.getId();
                intIsVisible = item.getIsvisible();
            }

            // In settings mode the hide button acts as a checkbox that is checked when the flag is
            // 0. Otherwise a history list shows the delete button on every row except the "No
            // history" placeholder.
            if (isFromSetting.equals("true")) {
                btnHide.setVisibility(View.VISIBLE);
                btnHide.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);

                if (intIsVisible == 0) {
                    btnHide.setImageResource(R.drawable.ic_check_box_black_24dp);
                }
            } else if (isHistory && !strName.equals("No history")) {
                btnDel.setVisibility(View.VISIBLE);
            }

            btnFav.setVisibility(View.GONE);

            name.setText(strName);

            // Final copies let the anonymous listeners capture this row's values as they were at
            // bind time.
            final String finalStrUrl = strUrl;
            final String finalStrName = strName;
            final int finalIntId = intId;
            final int finalIsVisible = intIsVisible;

            btnHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String urlName = finalStrUrl.trim();
                    String channel = finalStrName.trim();
                    Integer id = finalIntId;
                    int blockVal = 0;
                    // A flag of 0 becomes 1 through removeBlockedPlaylist, and any other flag
                    // becomes 0 through addBlockedPlaylist. The new value is also written into the
                    // in-memory item so the next bind shows it.
                    if (finalIsVisible == 0) { //remove from block list
                        blockVal = 1;
                        removeBlockedPlaylist(id, channel);
                    } else {  //add to block list
                        blockVal = 0;
                        addBlockedPlaylist(id, channel);
                    }
                    // Only "playlists" mode updates the PlaylistItem; every other mode, "epg"
                    // included, writes into m3UItem.
                    if (PlaylistOrChannel.equals("playlists")) {
                        item.setIsvisible(blockVal);
                    } else {
                        m3UItem.setItemVisible(blockVal);
                    }
                    notifyItemChanged(pos);
                    notifyDataSetChanged();
                }
            });

            // Deletes by id from the table that matches the mode, then removes index pos from the
            // list. pos is the position captured at bind time, so it must still refer to this row
            // when the button is clicked.
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = finalIntId;

                    if (PlaylistOrChannel.equals("playlists")) {
                        M3UTableController dbcontroller = new M3UTableController(mContext);
                        dbcontroller.delete(id);
                        mItem.remove(pos);
                    } else if (PlaylistOrChannel.equals("epg")) {//epg
                        EPGTableController epgTableControler = new EPGTableController(mContext);
                        epgTableControler.delete(id);
                        epgMasterItemlist.remove(pos);
                    } else {
                        ChannelTableControler dbcontroller = new ChannelTableControler(mContext);
                        // Channel rows are deleted through the "channel_id" column.
                        dbcontroller.delete("channel_id", id);
                        m3uItem.remove(pos);
                    }
                    notifyItemRemoved(pos);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
