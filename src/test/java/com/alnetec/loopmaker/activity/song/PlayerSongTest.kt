/*
 * Exercises the song player end to end: loops are made in a real SeqActivity and returned through
 * receiveResult, and then the bar table's texts and colours are read back. Each test gets a fresh
 * player, because JUnit builds a new instance for every test and the field starts the app again.
 */
package com.alnetec.loopmaker.activity.song

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.activity.song.player.PlayerSong
import com.alnetec.loopmaker.cell
import com.alnetec.loopmaker.openSeq
import com.alnetec.loopmaker.startPlayer

@RunWith(RobolectricTestRunner::class)
class PlayerSongTest {
    private val player: PlayerSong = startPlayer()

    /**
     * Opens the sequencer from a button, sets its bar count, and hands the loop back with the song button.
     */
    private fun loopFromSeq(buttonId: Int, bars: Int): Intent {
        val (intent, seq) = openSeq(player, buttonId)
        seq.findViewById<View>(R.id.barView).performClick()
        seq.findViewById<View>(R.id.barGroup).findViewWithTag<RadioButton>(bars.toString()).isChecked = true
        // Toggles semitone 4 at step 0: this adds the note to a new loop and clears it from a loop
        // that already has it.
        cell(seq, 4, 0).performClick()
        seq.findViewById<View>(R.id.song).performClick()
        // Feeds the sequencer's result into PlayerSong.onActivityResult, as the platform would on
        // return.
        shadowOf(player).receiveResult(intent, shadowOf(seq).resultCode, shadowOf(seq).resultIntent)
        return intent
    }

    private fun rows(): List<List<TextView>> {
        val table = player.findViewById<TableLayout>(R.id.tableLayout)
        // Each row's children as TextViews, in table order.
        return (0 until table.childCount).map { r ->
            val row = table.getChildAt(r) as TableRow
            (0 until row.childCount).map { row.getChildAt(it) as TextView }
        }
    }

    private fun texts() = rows().map { row -> row.map { it.text.toString() } }

    private fun click(id: Int) = player.findViewById<Button>(id).performClick()

    @Test
    fun tableShowsEachSectionsBarsAndMarksTheCurrent() {
        val table = player.findViewById<TableLayout>(R.id.tableLayout)
        // The table takes a third of the screen width and the full screen height.
        assertEquals(Gateway.WIDTH / 3, table.layoutParams.width)
        assertEquals(Gateway.HEIGHT, table.layoutParams.height)
        loopFromSeq(R.id.loopBtn, 2)
        click(R.id.sectionBtn)
        // A gets two bars, then B, now current, gets one; at one cell a row that makes three rows.
        loopFromSeq(R.id.loopBtn, 1)
        assertEquals(listOf(listOf("A1"), listOf("A2"), listOf("B1")), texts())
        val marked = rows().flatten().map { (it.background as ColorDrawable).color }
        // B1 is marked, while A's two cells share the unmarked colour.
        assertTrue(marked[2] != marked[0] && marked[0] == marked[1])
    }

    @Test
    fun masterViewSetsCellsARowAndIsKept() {
        loopFromSeq(R.id.loopBtn, 8)
        // Eight bars at four a row make two rows.
        player.findViewById<RadioButton>(R.id.v_4).isChecked = true
        assertEquals("v_4", player.songInfor.masterView)
        assertEquals(listOf(4, 4), rows().map { it.size })
        // A fresh player shows v_4 checked, so the choice was saved.
        assertTrue(startPlayer().findViewById<RadioButton>(R.id.v_4).isChecked)
    }

    @Test
    fun styleStepsToTheNext() {
        val styles = player.resources.getStringArray(R.array.styles)
        assertEquals(styles[0], player.findViewById<Button>(R.id.styleBtn).text)
        click(R.id.styleBtn)
        assertEquals(styles[1], player.findViewById<Button>(R.id.styleBtn).text)
        // Together with the click above, that makes styles.size clicks, which wraps the index back
        // to 0.
        repeat(styles.size - 1) { click(R.id.styleBtn) }
        assertEquals(0, player.songInfor.style)
    }

    @Test
    fun sectionStepsToTheNextAndTheTableMarksIt() {
        loopFromSeq(R.id.loopBtn, 1)
        val before = (rows()[0][0].background as ColorDrawable).color
        click(R.id.sectionBtn)
        assertEquals("B", player.findViewById<Button>(R.id.sectionBtn).text)
        // A1 loses its mark once B is current.
        assertTrue(before != (rows()[0][0].background as ColorDrawable).color)
    }

    @Test
    fun newLoopLandsInTheCurrentSection() {
        // A new loop is opened without a loop extra.
        assertNull(loopFromSeq(R.id.loopBtn, 2).getStringExtra("loop"))
        assertEquals(2, JSONObject(player.songInfor.loops[0]).getInt("sampleBar"))
        // The note tapped in loopFromSeq is stored under step "0", holding semitone 4.
        assertEquals(4, JSONObject(player.songInfor.loops[0]).getJSONObject("pattern").getInt("0"))
        assertEquals(listOf(listOf("A1"), listOf("A2")), texts())
    }

    @Test
    fun modifyLoopOpensTheSectionsLoopOnlyWhenThereIsOne() {
        click(R.id.modifyBtn)
        // Section A has no loop yet, so nothing starts.
        assertNull(shadowOf(player).nextStartedActivity)
        loopFromSeq(R.id.loopBtn, 1)
        val (intent, seq) = openSeq(player, R.id.modifyBtn)
        assertTrue(intent.getBooleanExtra("modiMode", false))
        // The sequencer loads the stored pattern.
        assertEquals(mapOf(0 to 4), seq.samplePattern)
        loopFromSeq(R.id.modifyBtn, 4)
        // The modified four-bar loop replaces A's single bar.
        assertEquals(listOf("A1", "A2", "A3", "A4"), texts().flatten())
        // the tap in loopFromSeq cleared the note the loop came with
        assertEquals(0, JSONObject(player.songInfor.loops[0]).getJSONObject("pattern").length())
    }
}
