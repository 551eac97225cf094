/*
 * Mutable holder for guide data about one channel; single values and the list-valued title,
 * description, episode, time and flag fields are all nullable and start as null.
 */
package com.midetix.livestream.iptv

class EPGItem {
    var itemId: Int? = null
    var epgId: Int? = null
    var itemChannel: String? = null
    var itemTitle: List<String>? = null
    var itemDesc: List<String>? = null
    var itemEpisode: List<String>? = null
    var itemStart: List<Long>? = null
    var itemStop: List<Long>? = null
    var itemDuration: List<Int>? = null
    var itemIscurrplay: List<Int>? = null
    var channelId: Int? = null
    var item_isorder: List<Int>? = null
    var itemNumber: String? = null
}
