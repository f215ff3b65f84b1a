/*
 * Exercises the sequencer as the player opens it for a new loop: a fresh grid of one bar at
 * subdivision 4, whose controls SeqControl wires and whose choices are saved to the "option"
 * preferences. The helpers tap views, type into fields and confirm with an editor action, and they
 * read the preferences straight from the application.
 */
package com.alnetec.loopmaker.activity.sequence

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TableRow

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.cell
import com.alnetec.loopmaker.openSeq
import com.alnetec.loopmaker.startPlayer
import com.alnetec.sequencer.midi.Timing

@RunWith(RobolectricTestRunner::class)
class SeqActivityTest {
    private lateinit var seq: SeqActivity

    @Before
    fun openNewLoop() {
        // No loop extra is sent, so every test starts from the defaults: one bar, subdivision 4
        // and 16 steps.
        seq = openSeq(startPlayer(), R.id.loopBtn).second
    }

    private fun option() = RuntimeEnvironment.getApplication().getSharedPreferences("option", Context.MODE_PRIVATE)

    private fun click(id: Int) = seq.findViewById<View>(id).performClick()

    private fun typeDone(id: Int, text: String) {
        seq.findViewById<EditText>(id).setText(text)
        // onEditorAction passes the action to the field's listener, as the keyboard's Done key
        // would.
        seq.findViewById<EditText>(id).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun pickBars(bar: Int) {
        click(R.id.barView)
        // Radios are found by their tag, which holds the bar count as text; the popup is opened
        // first.
        seq.findViewById<View>(R.id.barGroup).findViewWithTag<RadioButton>(bar.toString()).isChecked = true
    }

    @Test
    fun tableSetsAndClearsOneNoteAStep() {
        val table = seq.findViewById<TableLayout>(R.id.seqTable)
        assertEquals(12, table.childCount)
        // The label plus 1 bar * 4 beats * 4 steps.
        assertEquals(1 + 1 * 4 * 4, (table.getChildAt(0) as TableRow).childCount)
        cell(seq, 7, 3).performClick()
        assertEquals(mapOf(3 to 7), seq.samplePattern)
        // Tapping another row at the same step moves the note instead of adding a second one.
        cell(seq, 2, 3).performClick()
        assertEquals(mapOf(3 to 2), seq.samplePattern)
        cell(seq, 2, 3).performClick()
        assertEquals(emptyMap<Int, Int>(), seq.samplePattern)
    }

    @Test
    fun moreTogglesTheStrip() {
        val moreCtr = seq.findViewById<View>(R.id.moreCtr)
        // The strip's height is a seventh of the screen height.
        assertEquals(Gateway.HEIGHT / 7, moreCtr.layoutParams.height)
        assertEquals(View.GONE, moreCtr.visibility)
        click(R.id.moreImgBtn)
        assertEquals(View.VISIBLE, moreCtr.visibility)
        click(R.id.moreImgBtn)
        assertEquals(View.GONE, moreCtr.visibility)
    }

    @Test
    fun barsFromRadioOrTypedNumberOnly() {
        pickBars(4)
        assertEquals(4, seq.loopInfor.sampleBar)
        assertEquals("4", seq.findViewById<Button>(R.id.barView).text)
        assertEquals(4, option().getInt("sampleBar", 0))
        // Four bars give 64 steps plus the label.
        assertEquals(1 + 4 * 4 * 4, (seq.findViewById<TableLayout>(R.id.seqTable).getChildAt(0) as TableRow).childCount)
        // Choosing a radio closes the bar popup.
        assertEquals(View.GONE, seq.findViewById<View>(R.id.loopBarPop).visibility)
        click(R.id.barView)
        typeDone(R.id.barEt, "3")
        assertEquals(3, seq.sampleBar)
        // A value with letters is rejected, and the bar count stays at 3.
        typeDone(R.id.barEt, "3x")
        assertEquals(3, seq.loopInfor.sampleBar)
        // Next comes with no key event and leaves the bar as it is
        seq.findViewById<EditText>(R.id.barEt).setText("5")
        seq.findViewById<EditText>(R.id.barEt).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(3, seq.sampleBar)
        // the popup shows a typed bar in the text field, with no radio checked
        click(R.id.barView)
        assertEquals("3", seq.findViewById<EditText>(R.id.barEt).text.toString())
    }

    @Test
    fun subdivisionResetsSwingAndConvertsWhenOn() {
        seq = Robolectric.buildActivity(SeqActivity::class.java,
            Intent().putExtra("loop", """{"swing":50,"subdivision":4,"pattern":{"4":2}}""")).setup().get()
        // With the converter off, picking subdivision 2 leaves the swing and the pattern's steps
        // as they are.
        seq.findViewById<RadioButton>(R.id.div_2).isChecked = true
        assertEquals(50, seq.swing)
        assertEquals(mapOf(4 to 2), seq.samplePattern)
        // With the converter on, switching from 2 to 6 moves step 4 to 4*6/2 = 12.
        seq.findViewById<Switch>(R.id.converter).isChecked = true
        seq.findViewById<RadioButton>(R.id.div_6).isChecked = true
        // The new subdivision resets the swing in loopInfor and on its button, and the subdivision
        // is saved.
        assertEquals(0, seq.loopInfor.swing)
        assertEquals("0%", seq.findViewById<Button>(R.id.swingView).text)
        assertEquals("1/24", seq.findViewById<Button>(R.id.divView).text)
        assertEquals(6, seq.loopInfor.subdivision)
        assertEquals(6, option().getInt("subdivision", 0))
        assertEquals(mapOf(12 to 2), seq.samplePattern)
    }

    @Test
    fun sampleChordSetsLabelAndPreference() {
        seq.findViewById<RadioButton>(R.id.chord_mi).isChecked = true
        assertEquals("C:mi:C", seq.loopInfor.sampleChord)
        assertEquals("Cm", seq.findViewById<Button>(R.id.chordView).text)
        assertEquals("C:mi:C", option().getString("sampleChord", ""))
    }

    @Test
    fun latencyIsSavedWhenTheDragEndsAndReadBack() {
        click(R.id.adjView)
        assertEquals(View.VISIBLE, seq.findViewById<View>(R.id.adjPop).visibility)
        val seekBar = seq.findViewById<SeekBar>(R.id.adjSeekBar)
        // Moving the bar changes the latency and the button label at once; the asserted values are
        // the pair that this progress gives.
        seekBar.progress = 70
        assertEquals(-200, Timing.VIEW_LATENCY)
        assertEquals("200", seq.findViewById<Button>(R.id.adjView).text)
        // Only the end of a drag saves the value, as a real touch release would.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        click(R.id.adjView)
        // Tapping the button again brings back its Sync label.
        assertEquals("Sync", seq.findViewById<Button>(R.id.adjView).text)
        // Cleared so that the value read below can only come from the saved preference.
        Timing.VIEW_LATENCY = 0
        seq = openSeq(startPlayer(), R.id.loopBtn).second
        assertEquals(-200, Timing.VIEW_LATENCY)
        // The seek bar is restored to the same progress as well.
        assertEquals(70, seq.findViewById<SeekBar>(R.id.adjSeekBar).progress)
    }

    @Test
    fun extractKeepsBarsStartToEnd() {
        pickBars(4)
        // One note a bar, at the second step of each bar: steps 1, 17, 33 and 49, holding
        // semitones 0 to 3.
        for (bar in 0 until 4) cell(seq, bar, bar * 16 + 1).performClick()
        click(R.id.extractBtn)
        assertEquals(View.VISIBLE, seq.findViewById<View>(R.id.extractPop).visibility)
        seq.findViewById<EditText>(R.id.extractStartBarEt).setText("2")
        seq.findViewById<EditText>(R.id.extractEndBarEt).setText("3")
        click(R.id.doExtractBtn)
        assertEquals(2, seq.loopInfor.sampleBar)
        // Bars 2 and 3 remain and shift to the start, so steps 17 and 33 become 1 and 17.
        assertEquals(mapOf(1 to 1, 17 to 2), seq.samplePattern)
        assertEquals(View.GONE, seq.findViewById<View>(R.id.extractPop).visibility)
    }

    @Test
    fun extractIgnoresInputOutOfRange() {
        pickBars(2)
        cell(seq, 5, 20).performClick()
        // The pairs are: a start below 1, a start after the end, an end past the two bars, a start
        // that is not a number and an empty end.
        for ((start, end) in listOf("0" to "1", "2" to "1", "1" to "3", "a" to "2", "1" to "")) {
            seq.findViewById<EditText>(R.id.extractStartBarEt).setText(start)
            seq.findViewById<EditText>(R.id.extractEndBarEt).setText(end)
            click(R.id.doExtractBtn)
            assertEquals(2, seq.sampleBar)
            // The note at step 20 must survive every rejected extract.
            assertEquals(mapOf(20 to 5), seq.samplePattern)
        }
    }

    @Test
    fun songButtonHandsTheLoopBack() {
        // The loop carries only sampleBar and a pattern, so its other values must come from the
        // fallbacks.
        seq = Robolectric.buildActivity(SeqActivity::class.java,
            Intent().putExtra("loop", """{"sampleBar":2,"pattern":{"9":4}}""").putExtra("modiMode", true)).setup().get()
        val song = seq.findViewById<ImageButton>(R.id.song)
        // In modify mode the song button shows the red icon.
        assertEquals(R.drawable.ic_song_red, shadowOf(song.drawable).createdFromResId)
        song.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(seq).resultCode)
        assertTrue(seq.isFinishing)
        val loop = JSONObject(shadowOf(seq).resultIntent.getStringExtra("loop")!!)
        assertEquals(2, loop.getInt("sampleBar"))
        // These match the fallbacks in SeqActivity.onCreate.
        assertEquals(4, loop.getInt("subdivision"))
        assertEquals(0, loop.getInt("swing"))
        assertEquals("C:ma:C", loop.getString("sampleChord"))
        assertEquals(0, loop.getInt("voicing"))
        assertEquals(67, loop.getInt("topNote"))
        assertEquals(4, loop.getJSONObject("pattern").getInt("9"))
    }
}
