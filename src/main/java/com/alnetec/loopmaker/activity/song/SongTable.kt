/*
 * Wires the song player's buttons and draws its bar table, reading and writing the activity's
 * SongInfor directly. The style and section buttons step indices held in SongInfor. The loop
 * buttons open SeqActivity for a result, which PlayerSong stores in the current section before it
 * redraws. The constructor casts the context, so it must be a PlayerSong.
 */
package com.alnetec.loopmaker.activity.song

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import kotlin.reflect.KMutableProperty0

import org.json.JSONObject

import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.activity.sequence.SeqActivity
import com.alnetec.loopmaker.activity.song.player.PlayerSong

/**
 * The song's table of bars and the buttons that pick its style, section and loops.
 */
open class SongTable(context: Context) {
    private val player: PlayerSong = context as PlayerSong

    /**
     * A cell for each bar of each section's loop ("A1", "A2", "B1", ...), masterView's number of
     * cells a row; the current section's cells are marked.
     */
    fun setupChordTable() {
        val songInfor = player.songInfor
        val table = player.findViewById<TableLayout>(R.id.tableLayout)
        table.removeAllViews()
        // "v_4" gives 4 cells a row, so masterView must keep the v_ prefix followed by a number.
        val perRow = songInfor.masterView.removePrefix("v_").toInt()
        val sections = player.resources.getStringArray(R.array.sections)
        var row = TableRow(player)
        // Sections without a loop are skipped, so when only A and C hold loops, C's cells follow
        // A's directly.
        for ((section, loop) in songInfor.loops.withIndex()) {
            if (loop.isEmpty())
                continue
            // Every stored loop must carry sampleBar, which loopMapToJson always writes.
            for (bar in 1..JSONObject(loop).getInt("sampleBar")) {
                // A new row starts once the current one is full, and it joins the table only when
                // its first cell arrives, so no empty row is ever added.
                if (row.childCount == perRow)
                    row = TableRow(player)
                if (row.childCount == 0)
                    table.addView(row)
                val cell = TextView(player)
                cell.text = sections[section] + bar
                cell.setTextColor(Color.BLACK)
                cell.setBackgroundColor(if (section == songInfor.section) Color.rgb(0xff, 0x8c, 0x00) else Color.LTGRAY)
                // All cells in a row share a third of the screen width: at 1080 px and four cells
                // a row, each cell is 90 px wide.
                val params = TableRow.LayoutParams(Gateway.WIDTH / 3 / perRow, TableRow.LayoutParams.WRAP_CONTENT)
                params.setMargins(1, 1, 1, 1)
                row.addView(cell, params)
            }
        }
    }

    /**
     * styleBtn shows the style and steps to the next.
     */
    fun changeStyle() = stepThrough(R.id.styleBtn, R.array.styles, player.songInfor::style) {}

    /**
     * sectionBtn shows the section and steps to the next, and the table marks it.
     */
    fun changeSection() = stepThrough(R.id.sectionBtn, R.array.sections, player.songInfor::section) { setupChordTable() }

    private fun stepThrough(buttonId: Int, arrayId: Int, index: KMutableProperty0<Int>, onStep: () -> Unit) {
        val names = player.resources.getStringArray(arrayId)
        val button = player.findViewById<Button>(buttonId)
        button.text = names[index.get()]
        button.setOnClickListener {
            // The index wraps around: with four sections, index 3 steps back to 0.
            index.set((index.get() + 1) % names.size)
            button.text = names[index.get()]
            // Runs after the new index is stored, so setupChordTable marks the new section.
            onStep()
        }
    }

    /**
     * loopBtn opens the sequencer on a new loop for the current section.
     */
    fun changeLoop() {
        player.findViewById<Button>(R.id.loopBtn).setOnClickListener {
            // No loop extra is sent, so the sequencer starts from saved preferences, and its
            // result replaces whatever loop the current section held.
            player.startActivityForResult(Intent(player, SeqActivity::class.java), 0)
        }
    }

    /**
     * modifyBtn opens the sequencer on the current section's loop; a section with no loop is left.
     */
    fun modifyLoop() {
        player.findViewById<Button>(R.id.modifyBtn).setOnClickListener {
            val loop = player.songInfor.loops[player.songInfor.section]
            if (loop.isNotEmpty())
                player.startActivityForResult(Intent(player, SeqActivity::class.java).putExtra("loop", loop).putExtra("modiMode", true), 0)
        }
    }
}
