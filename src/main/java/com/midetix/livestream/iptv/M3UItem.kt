/*
 * Mutable holder for one channel entry in a playlist; every property is nullable and starts as
 * null until assigned.
 */
package com.midetix.livestream.iptv

import java.util.Date

class M3UItem {
    var itemId: Int? = null
    var itemName: String? = null
    var itemCategory: String? = null
    var itemUrl: String? = null
    var itemIcon: String? = null
    var itemDesc: String? = null
    var itemDuration: String? = null
    var itemConnect: Boolean? = null
    var itemCurPlay: Int? = null
    var itemPlayNow: String? = null
    /**
     * Unlike the guide records, which keep start and stop times as Long values, this class holds
     * them as java.util.Date objects.
     */
    var itemStart: Date? = null
    var itemStop: Date? = null
    var itemNumber: String? = null
    var itemM3uId: Int? = null
    var itemFavorite: Int? = null
    var itemHistory: Int? = null
    var itemTimeWatched: Int? = null
    var itemVisible: Int? = null
}
