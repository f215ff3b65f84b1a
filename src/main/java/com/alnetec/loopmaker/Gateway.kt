/*
 * Stores the screen's pixel size in static fields, then opens the song player and finishes itself
 * so that it does not stay on the back stack.
 */
package com.alnetec.loopmaker

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alnetec.loopmaker.activity.song.player.PlayerSong

class Gateway : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens size their strips from these pixels.
        WIDTH = resources.displayMetrics.widthPixels
        HEIGHT = resources.displayMetrics.heightPixels
        startActivity(Intent(this, PlayerSong::class.java))
        finish()
    }

    companion object {
        /**
         * Zero until Gateway.onCreate runs; SongTable works out its cell widths from this value.
         */
        var WIDTH = 0
        var HEIGHT = 0
    }
}
