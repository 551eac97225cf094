/*
 * Mutable record for one guide source; all properties are nullable and start as null.
 */
package com.midetix.livestream.iptv

class EPGMasterItem {
    //Epg
    var id: Int? = null
    var name: String? = null
    var url: String? = null
    var iscur: Int? = null
    var islocal: Int? = null
    var input_date: Long? = null
}
