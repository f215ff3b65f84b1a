/*
 * Builds the loop editor from an optional loop JSON in the intent, falling back to saved
 * preferences and then to defaults, lets SeqControl wire the controls and draws the grid. Tapping
 * a cell edits samplePattern and redraws the whole grid. loopInfor mirrors the loop's settings and
 * is what loopMapToJson reads, so any change that must reach the song has to land in loopInfor and
 * not only in the plain fields.
 */
package com.alnetec.loopmaker.activity.sequence

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONObject

import com.alnetec.loopmaker.Config
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.support.util.PrefsHandler
import com.alnetec.sequencer.midi.Timing

/**
 * The loop sequencer: a table of 12 semitone rows over the loop's steps, wired by SeqControl.
 */
class SeqActivity : AppCompatActivity() {
    val prefsHandler by lazy { PrefsHandler(this) }
    val loopInfor = LoopInfor()
    /**
     * Read once when the activity is constructed, so Config must already be filled by then.
     */
    val instrument = Config.mainInst
    var modiMode = false
    var convertFlag = false
    var sampleBar = 0
    var subdivision = 0
    var swing = 0
    var sampleChord = ""
    var voicing = 0
    var topNote = 0
    /**
     * step -> semitone above the sample chord's root, one note a step.
     */
    var samplePattern: MutableMap<Int, Int> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seq)
        modiMode = intent.getBooleanExtra("modiMode", false)
        // A loop handed in wins; each value it lacks comes from the preference SeqControl saves.
        val loop = JSONObject(intent.getStringExtra("loop") ?: "{}")
        val option = prefsHandler.option
        sampleBar = loop.optInt("sampleBar", option.getInt("sampleBar", 1))
        subdivision = loop.optInt("subdivision", option.getInt("subdivision", 4))
        // Swing has no preference fallback, so a loop without it always starts at 0.
        swing = loop.optInt("swing", 0)
        sampleChord = loop.optString("sampleChord", option.getString("sampleChord", "C:ma:C"))
        voicing = loop.optInt("voicing", option.getInt("voicing", 0))
        topNote = loop.optInt("topNote", option.getInt("topNote", 67))
        val pattern = loop.optJSONObject("pattern")
        // JSON keys are strings, so each step is parsed back to Int; a key that is not a number
        // makes toInt throw.
        pattern?.keys()?.forEach { samplePattern[it.toInt()] = pattern.getInt(it) }
        loopInfor.sampleBar = sampleBar
        loopInfor.subdivision = subdivision
        loopInfor.swing = swing
        loopInfor.sampleChord = sampleChord
        loopInfor.voicing = voicing
        loopInfor.topNote = topNote
        // The saved latency goes into the shared Timing object each time a sequencer opens.
        Timing.VIEW_LATENCY = option.getInt("viewLatency", 0)
        findViewById<Button>(R.id.swingView).text = "$swing%"
        SeqControl(this)
        rebuildTable()
    }

    /**
     * Redraws the table: a row a semitone, highest on top, a cell a step; a lit cell is a note,
     * and a tap sets or clears it.
     */
    fun rebuildTable() {
        val table = findViewById<TableLayout>(R.id.seqTable)
        table.removeAllViews()
        // Cells are 32 dp square, which is 64 px at density 2.0.
        val size = (32 * resources.displayMetrics.density).toInt()
        // The row index is 11 - semitone, so row 0 is B and row 11 is C.
        for (semitone in 11 downTo 0) {
            val row = TableRow(this)
            val label = TextView(this)
            label.text = NOTE_NAMES[semitone]
            row.addView(label)
            // There is one cell a step: one bar at subdivision 4 gives 1*4*4 = 16 cells after the
            // label.
            for (step in 0 until sampleBar * 4 * subdivision) {
                val cell = View(this)
                // Beats alternate two greys so that the steps can be counted.
                cell.setBackgroundColor(
                    when {
                        samplePattern[step] == semitone -> Color.rgb(0xff, 0x8c, 0x00)
                        // At subdivision 4, steps 0-3 are light, 4-7 are dark and 8-11 are light
                        // again.
                        step / subdivision % 2 == 0 -> Color.LTGRAY
                        else -> Color.GRAY
                    })
                cell.setOnClickListener {
                    // A step holds only one note, so tapping the lit cell clears it and tapping
                    // another row's cell moves the note there.
                    if (samplePattern[step] == semitone) samplePattern.remove(step) else samplePattern[step] = semitone
                    rebuildTable()
                }
                val params = TableRow.LayoutParams(size, size)
                params.setMargins(1, 1, 1, 1)
                row.addView(cell, params)
            }
            table.addView(row)
        }
    }

    /**
     * The loop as JSON: loopInfor's six values by their names and "pattern" (step -> semitone).
     */
    fun loopMapToJson(): String = JSONObject()
        .put("sampleBar", loopInfor.sampleBar)
        .put("subdivision", loopInfor.subdivision)
        .put("swing", loopInfor.swing)
        .put("sampleChord", loopInfor.sampleChord)
        .put("voicing", loopInfor.voicing)
        .put("topNote", loopInfor.topNote)
        .put("pattern", JSONObject(samplePattern.mapKeys { it.key.toString() }))
        .toString()

    companion object {
        // Indexed by semitone above C, 0 to 11.
        private val NOTE_NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")
    }
}
