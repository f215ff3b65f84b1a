/*
 * Holds the song state that the player screen and SongTable's table and buttons share.
 */
package com.alnetec.loopmaker.activity.song

/**
 * The song: its view, style and current section, and one loop JSON a section (A, B, C, D), ""
 * while it has none.
 */
class SongInfor {
    var masterView = "v_1"
    var style = 0
    var section = 0
    val loops = Array(4) { "" }
}
