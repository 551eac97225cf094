package com.midetix.livestream.iptv;

import java.util.List;

/**
 * The channels of one playlist, as the parsers and the channel table hand them on.
 */
class M3UPlaylist {

    /**
     * Null until set; the getter hands back this same list.
     */
    private List<M3UItem> playlistItems;

    List<M3UItem> getPlaylistItems() { return playlistItems; }
    void setPlaylistItems(List<M3UItem> playlistItems) { this.playlistItems = playlistItems; }

}
