/*
 * Plain holders for ad ids, empty until the launcher sets them.
 */
package com.alnetec.loopmaker.support.util

/**
 * The ad unit ids the launcher reads from its strings. Nothing in this app shows ads.
 */
object AdHelper {
    var ad_app_id = ""
    var ad_sequence = ""
    var ad_group = ""
    var ad_song = ""
}
