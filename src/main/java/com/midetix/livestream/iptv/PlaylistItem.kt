/*
 * Mutable record for one playlist source; all properties are nullable and begin as null.
 */
package com.midetix.livestream.iptv

class PlaylistItem {
    //Playlist
    var id: Int? = null
    var name: String? = null
    var url: String? = null
    var iscur: Int? = null
    var islocal: Int? = null
    var input_date: Long? = null
    var isvisible: Int? = null
}
