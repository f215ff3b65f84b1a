/*
 * Hosts the song screen: it loads the saved master view into SongInfor, builds PlayerTable and
 * stores each loop the sequencer returns, redrawing the table every time.
 */
package com.alnetec.loopmaker.activity.song.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.activity.song.SongInfor
import com.alnetec.loopmaker.support.util.PrefsHandler

/**
 * The song player. A loop the sequencer hands back lands in the current section.
 */
class PlayerSong : AppCompatActivity() {
    val prefsHandler by lazy { PrefsHandler(this) }
    val songInfor = SongInfor()
    var masterView = "v_1"
    private lateinit var playerTable: PlayerTable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // Copied into songInfor before PlayerTable is made, because setupChordTable reads the
        // number of cells a row from there.
        masterView = prefsHandler.option.getString("masterView", "v_1")!!
        songInfor.masterView = masterView
        playerTable = PlayerTable(this)
    }

    fun rebuildTable() {
        playerTable.setupChordTable()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted; a cancelled or empty result leaves the song unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The result must carry a loop extra, which overwrites the current section's loop.
            songInfor.loops[songInfor.section] = data.getStringExtra("loop")!!
            rebuildTable()
        }
    }
}
