/*
 * Carries a list of PlaylistItem objects in its own field, reached by the getter and setter; these
 * methods leave the inherited ArrayList contents untouched.
 */
package com.midetix.livestream.iptv;

import java.util.ArrayList;
import java.util.List;

class Playlist extends ArrayList<PlaylistItem>{

    private String playlistName;
    private String playlistParams;
    private List<PlaylistItem> playlistItems;

    List<PlaylistItem> getPlaylistItems() { return playlistItems; }
    void setPlaylistItems(List<PlaylistItem> playlistItems) { this.playlistItems = playlistItems; }

}
