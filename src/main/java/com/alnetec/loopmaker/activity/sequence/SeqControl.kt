/*
 * Builds and wires the settings controls of the sequencer screen for the SeqActivity passed in as
 * its context: loop length in bars, rhythmic subdivision, sample chord, voicing, top note, display
 * latency and bar extraction. Each control follows the same pattern: a label button toggles a
 * popup between GONE and VISIBLE, and the popup's inputs write the new value into a field on the
 * activity. The value is then copied into activity.loopInfor and saved under a named key through
 * activity.prefsHandler.optionEditor. Changes that alter the grid's shape (bars, subdivision,
 * extraction) also call activity.rebuildTable(). The song button ends the screen and hands the
 * serialized loop back to the caller as the activity result.
 */
package com.alnetec.loopmaker.activity.sequence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.alnetec.loopmaker.Config
import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.activity.Control
import com.alnetec.loopmaker.support.util.ViewUtil
import com.alnetec.sequencer.midi.RhinoUtil
import com.alnetec.sequencer.midi.Timing
import com.alnetec.sequencer.note.Octave
import com.alnetec.sequencer.rhythm.SubdivConvert
import com.alnetec.sequencer.rhythm.Subdivision
import com.alnetec.sequencer.voicing.GuitarVoicing
import com.alnetec.sequencer.voicing.KeyVoicing

/**
 * Every setup step runs once from init, which hides each popup and installs its listeners; the
 * listeners then read and write the activity's fields for the lifetime of the screen.
 */
class SeqControl(context: Context) : Control(context) {
    /**
     * Cast once so every handler can reach SeqActivity fields directly; a context of any other
     * type throws ClassCastException during construction.
     */
    val activity: SeqActivity = context as SeqActivity
    /**
     * Highlight colour for the selected octave and degree buttons in the top-note picker;
     * unselected buttons are set back to Color.BLACK.
     */
    val seleColor: Int = Color.parseColor("#ce0606")

    init {
        setSize()
        more()
        song()
        bar()
        division()
        latency()
        sampleChord()
        import_()
        extract()
    }

    private fun setSize() {
        // Both control rows get one seventh of Gateway.HEIGHT, so a height of 1400 gives each row
        // 200.
        val height = Gateway.HEIGHT / 7
        activity.findViewById<View>(R.id.moreCtr).layoutParams.height = height
        activity.findViewById<View>(R.id.mainCtr).layoutParams.height = height
    }

    private fun more() {
        activity.findViewById<ImageButton>(R.id.moreImgBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles the extra control row; any state other than GONE (VISIBLE or INVISIBLE)
                // hides it.
                when (activity.findViewById<View>(R.id.moreCtr).visibility) {
                    View.GONE -> {
                        activity.findViewById<View>(R.id.moreCtr).visibility = View.VISIBLE
                    }
                    else -> {
                        activity.findViewById<View>(R.id.moreCtr).visibility = View.GONE
                    }
                }
            }
        })
        // The row starts hidden until the more button is pressed.
        activity.findViewById<View>(R.id.moreCtr).visibility = View.GONE
    }

    private fun song() {
        // In modiMode the song button shows the red icon.
        if (activity.modiMode)
            activity.findViewById<ImageButton>(R.id.song).setImageResource(R.drawable.ic_song_red)
        activity.findViewById<ImageButton>(R.id.song).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                backToSongWith()
            }
        })
    }

    /**
     * Returns to the calling screen: clears modiMode, serializes the loop with loopMapToJson and
     * returns it under the "loop" extra with RESULT_OK before finishing.
     */
    fun backToSongWith() {
        activity.modiMode = false
        val loopJson = activity.loopMapToJson()
        val intent = Intent()
        intent.putExtra("loop", loopJson)
        // Only for drumloopmaker, the "position" extra received in the launching intent (0 if
        // absent) is echoed back so the caller can tell which slot the loop belongs to.
        if (Config.APP_NAME == "drumloopmaker")
            intent.putExtra("position", activity.intent.getIntExtra("position", 0))
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun bar() {
        // The label shows the current bar count, and saveBar keeps it in step after every change.
        activity.findViewById<Button>(R.id.barView).text = activity.sampleBar.toString()
        activity.findViewById<Button>(R.id.barView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (activity.findViewById<LinearLayout>(R.id.loopBarPop).visibility) {
                    View.GONE -> {
                        activity.findViewById<LinearLayout>(R.id.loopBarPop).visibility = View.VISIBLE
                        // The radio state is rebuilt each time the popup opens, so it always
                        // matches the current sampleBar.
                        setBarRadio()
                    }
                    else -> {
                        activity.findViewById<LinearLayout>(R.id.loopBarPop).visibility = View.GONE
                    }
                }
            }
        })
        activity.findViewById<LinearLayout>(R.id.loopBarPop).visibility = View.GONE
    }

    /**
     * Brings the bar popup in line with activity.sampleBar and then re-attaches the handlers that
     * change it.
     */
    fun setBarRadio() {
        // Both listeners are detached first so that setting the check and the text below does not
        // fire saveBar with the value it already holds.
        activity.findViewById<EditText>(R.id.barEt).setOnEditorActionListener(null)

        activity.findViewById<RadioGroup>(R.id.barGroup).setOnCheckedChangeListener(null)
        // Radio buttons are matched by a String tag equal to the bar count, so sampleBar 4 selects
        // the button tagged "4".
        val sameBtn = activity.findViewById<RadioGroup>(R.id.barGroup).findViewWithTag<RadioButton>(activity.sampleBar.toString())
        if (sameBtn != null) {
            sameBtn.isChecked = true
            activity.findViewById<EditText>(R.id.barEt).setText("")
        } else {
            activity.findViewById<EditText>(R.id.barEt).setText(activity.sampleBar.toString())
            activity.findViewById<RadioGroup>(R.id.barGroup).clearCheck()
        }
        activity.findViewById<RadioGroup>(R.id.barGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
                // Picking a preset clears the free-entry field so only one source of the value is
                // visible.
                activity.findViewById<EditText>(R.id.barEt).setText("")
                val groupRadio = radioGroup.findViewById<RadioButton>(checkedId)
                // The tag of the checked button is parsed as the new bar count, so every button in
                // barGroup needs a numeric tag.
                activity.sampleBar = groupRadio.tag.toString().toInt()
                saveBar()
            }
        })

        activity.findViewById<EditText>(R.id.barEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(eT: TextView, keyCode: Int, event: KeyEvent?): Boolean {
                // Fires on the IME Done action or a hardware Enter key; the event is null for IME
                // actions, hence the safe call.
                if (keyCode == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (activity.findViewById<EditText>(R.id.barEt).text != null) {
                        val numStr = activity.findViewById<EditText>(R.id.barEt).text.toString()
                        // Non-numeric text is ignored, leaving sampleBar unchanged.
                        if (RhinoUtil.isNumeric(numStr)) {
                            activity.sampleBar = numStr.toInt()
                            saveBar()
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })
    }

    /**
     * Commits the current activity.sampleBar: closes the popup, updates the label, copies the
     * value into loopInfor, rebuilds the table for the new length and stores it under "sampleBar".
     * Both the bar popup and the extract button call it.
     */
    fun saveBar() {
        activity.findViewById<LinearLayout>(R.id.loopBarPop).visibility = View.GONE
        activity.findViewById<Button>(R.id.barView).text = activity.sampleBar.toString()
        activity.loopInfor.sampleBar = activity.sampleBar
        activity.rebuildTable()

        activity.prefsHandler.optionEditor.putInt("sampleBar", activity.sampleBar)
        activity.prefsHandler.optionEditor.apply()
    }

    private fun division() {
        if (activity.instrument == "drum") {
            activity.findViewById<RadioButton>(R.id.div_8).visibility
        } else
            activity.findViewById<RadioButton>(R.id.div_8).visibility

        // The label shows the subdivision as text produced by Subdivision.subdivToString.
        activity.findViewById<Button>(R.id.divView).text = Subdivision.subdivToString(activity.subdivision)
        activity.findViewById<Button>(R.id.divView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (activity.findViewById<LinearLayout>(R.id.divPop).visibility) {
                    View.GONE -> activity.findViewById<LinearLayout>(R.id.divPop).visibility = View.VISIBLE
                    else -> activity.findViewById<LinearLayout>(R.id.divPop).visibility = View.GONE
                }
            }
        })
        // The radio for the current subdivision is looked up by resource name, so subdivision 6
        // resolves to the id named "div_6".
        val id = "div_" + activity.subdivision
        val btnId = activity.resources.getIdentifier(id, "id", activity.packageName)
        val radioBtn: RadioButton = activity.findViewById<RadioGroup>(R.id.divGroup).findViewById<RadioButton>(btnId)
        // The group listener is removed before the initial check so that restoring the saved
        // subdivision does not run the conversion and rebuild below.
        activity.findViewById<RadioGroup>(R.id.divGroup).setOnCheckedChangeListener(null)
        radioBtn.isChecked = true
        activity.findViewById<Switch>(R.id.converter).isChecked = activity.convertFlag
        activity.findViewById<Switch>(R.id.converter).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // The conversion switch only sets activity.convertFlag, which the subdivision
                // listener reads on each later change.
                activity.convertFlag = isChecked
            }
        })

        activity.findViewById<RadioGroup>(R.id.divGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // The old subdivision is captured before it is replaced because the pattern
                // conversion needs both the source and the target values.
                val oldDiv = activity.subdivision
                when (checkedId) {
                    R.id.div_2 -> {
                        activity.subdivision = 2
                    }
                    R.id.div_3 -> {
                        activity.subdivision = 3
                        // Choosing 3, 6 or 8 resets swing to 0, while 2 and 4 keep the current
                        // swing; the swing label is refreshed below in every case.
                        activity.swing = 0
                    }
                    R.id.div_4 -> {
                        activity.subdivision = 4
                    }
                    R.id.div_6 -> {
                        activity.subdivision = 6
                        activity.swing = 0
                    }
                    R.id.div_8 -> {
                        activity.subdivision = 8
                        activity.swing = 0
                    }
                }
                // rewrite the pattern for the new subdivision when conversion is on
                if (activity.convertFlag) {
                    // With conversion on, the pattern is remapped from the old subdivision to the
                    // new one, for example from 4 to 3 steps per beat; with it off, the pattern
                    // map is kept as it is while the table is rebuilt for the new step count.
                    activity.samplePattern = SubdivConvert(activity.samplePattern).convert(oldDiv, activity.subdivision)
                }
                activity.findViewById<Button>(R.id.divView).text = Subdivision.subdivToString(activity.subdivision)
                activity.findViewById<Button>(R.id.swingView).text = activity.swing.toString() + "%"
                activity.loopInfor.subdivision = activity.subdivision
                activity.loopInfor.swing = activity.swing
                // The table is rebuilt after loopInfor is updated so that it is drawn with the new
                // subdivision and swing.
                activity.rebuildTable()
                
                activity.prefsHandler.optionEditor.putInt("subdivision", activity.subdivision)
                activity.prefsHandler.optionEditor.apply()
                activity.findViewById<LinearLayout>(R.id.divPop).visibility = View.GONE
            }
        })
        activity.findViewById<LinearLayout>(R.id.divPop).visibility = View.GONE
    }

    private fun sampleChord() {
        // The drum app has no chord control, so its button is hidden and no chord, voicing or
        // top-note handlers are installed.
        if (Config.APP_NAME == "drumloopmaker") {
            activity.findViewById<Button>(R.id.chordView).visibility = View.GONE
        } else {
            activity.findViewById<Button>(R.id.chordView).text = sampleChord(activity.sampleChord)
            activity.findViewById<Button>(R.id.chordView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (activity.findViewById<LinearLayout>(R.id.chordPop).visibility) {
                        View.GONE -> {
                            activity.findViewById<LinearLayout>(R.id.chordPop).visibility = View.VISIBLE
                            // Opening the chord popup also shows the voicing panel for guitar, and
                            // both the voicing and top-note panels for keyboard; closing hides
                            // only chordPop.
                            when (activity.instrument) {
                                "guitar" -> {
                                    activity.findViewById<LinearLayout>(R.id.voicePop).visibility = View.VISIBLE
                                }
                                "keyboard" -> {
                                    activity.findViewById<LinearLayout>(R.id.voicePop).visibility = View.VISIBLE
                                    activity.findViewById<LinearLayout>(R.id.topNotePop).visibility = View.VISIBLE
                                }
                            }
                        }
                        else -> {
                            activity.findViewById<LinearLayout>(R.id.chordPop).visibility = View.GONE
                        }
                    }
                }
            })
            // The listener is detached so that restoring the saved chord does not write it back to
            // loopInfor and preferences.
            activity.findViewById<RadioGroup>(R.id.chordGroup).setOnCheckedChangeListener(null)
            val btn = activity.findViewById<RadioButton>(getChordId(activity.sampleChord))
            btn!!.isChecked = true
            activity.findViewById<RadioGroup>(R.id.chordGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // Each radio maps to a chord string in the form used by sampleChord and
                    // getChordId; any other id falls back to the dominant seventh.
                    activity.sampleChord = when (checkedId) {
                        R.id.chord_ma -> "C:ma:C"
                        R.id.chord_mi -> "C:mi:C"
                        R.id.chord_dom_7 -> "C:dom_7:C"
                        else -> "C:dom_7:C"
                    }
                    // The label becomes the short chord name, for example "C:mi:C" shows as "Cm".
                    activity.findViewById<Button>(R.id.chordView).text = sampleChord(activity.sampleChord)
                    activity.loopInfor.sampleChord = activity.sampleChord
                    activity.prefsHandler.optionEditor.putString("sampleChord", activity.sampleChord)
                    activity.prefsHandler.optionEditor.apply()
                }
            })
            activity.findViewById<LinearLayout>(R.id.chordPop).visibility = View.GONE
            // The guitar app builds only the voicing picker and the keyboard app builds both
            // voicing and top note. Because voicing() checks the saved voicing's radio during
            // setup, its handler replaces the chord label just set with the voicing name.
            when (Config.APP_NAME) {
                "guitarloopmaker" -> {
                    voicing()
                }
                "keyboardloopmaker" -> {
                    voicing()
                    topNote()
                }
                else -> {
                }
            }
        }
    }

    private fun voicing() {
        // Maps voicing codes to display names in insertion order, which is the order the radios
        // are added. Guitar uses codes 0 to 5 and keyboard uses 0, 1, 5, 6, 8 and 10.
        val strMap = LinkedHashMap<Int, String>()
        when (Config.APP_NAME) {
            "guitarloopmaker" -> {
                strMap[0] = GuitarVoicing.gtToStr(0)
                strMap[1] = GuitarVoicing.gtToStr(1)
                strMap[2] = GuitarVoicing.gtToStr(2)
                strMap[3] = GuitarVoicing.gtToStr(3)
                strMap[4] = GuitarVoicing.gtToStr(4)
                strMap[5] = GuitarVoicing.gtToStr(5)
            }
            "keyboardloopmaker" -> {
                strMap[0] = KeyVoicing.keyToStr(0)
                strMap[1] = KeyVoicing.keyToStr(1)
                strMap[5] = KeyVoicing.keyToStr(5)
                strMap[6] = KeyVoicing.keyToStr(6)
                strMap[8] = KeyVoicing.keyToStr(8)
                strMap[10] = KeyVoicing.keyToStr(10)
            }
        }

        // replace the previously built radio grid, if any
        if (activity.findViewById<LinearLayout>(R.id.voicePop).getChildAt(1) != null)
            // The grid lives at child index 1 of voicePop, so removing it first keeps repeated
            // builds from stacking grids.
            activity.findViewById<LinearLayout>(R.id.voicePop).removeViewAt(1)

        val radioLayout = activity.layoutInflater.inflate(R.layout.layout_voice_radiobutton, activity.findViewById<LinearLayout>(R.id.voicePop), false) as GridLayout
        activity.findViewById<LinearLayout>(R.id.voicePop).addView(radioLayout, 1)

        for ((key, value) in strMap) {
            val radio = activity.layoutInflater.inflate(R.layout.slot_radiobutton, radioLayout, false) as RadioButton
            // The Int code is stored as the tag, and all later lookups use findViewWithTag with
            // that code.
            radio.tag = key
            radio.text = value
            radioLayout.addView(radio)
            // The radios sit in a GridLayout instead of a RadioGroup, so exclusivity is enforced
            // by hand: when one becomes checked it saves its code and unchecks every other radio.
            radio.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, check: Boolean) {
                    when (check) {
                        true -> for ((voicing, voicingStr) in strMap) {
                            when (button.tag) {
                                is Int -> when (voicing) {
                                    // Only the entry whose code equals the checked button's tag is
                                    // saved. It updates activity.voicing, loopInfor and the
                                    // "voicing" preference, and the chord label shows that
                                    // voicing's name.
                                    button.tag -> {
                                        activity.voicing = voicing
                                        activity.findViewById<Button>(R.id.chordView).text = voicingStr
                                        activity.loopInfor.voicing = activity.voicing
                                        activity.prefsHandler.optionEditor.putInt("voicing", activity.voicing)
                                        activity.prefsHandler.optionEditor.apply()
                                    }
                                    else -> {
                                        radioLayout.findViewWithTag<RadioButton>(voicing).isChecked = false
                                    }
                                }
                                else -> {
                                    // A non-Int tag matches no entry, so every radio is unchecked.
                                    radioLayout.findViewWithTag<RadioButton>(voicing).isChecked = false
                                }
                            }
                        }
                        // Unchecking a radio does nothing here, so the unchecks above cause no
                        // further writes.
                        false -> {}
                    }
                }
            })
        }
        // Checking the saved voicing fires the handler above during setup, which stores the value
        // again and sets the chord label. activity.voicing must be one of the map's codes for the
        // lookup to find a radio.
        val btn = radioLayout.findViewWithTag<RadioButton>(activity.voicing)
        btn.isChecked = true
    }

    private fun topNote() {
        // octave, range and degree are locals captured by both rows of click handlers, so they act
        // as shared state between the octave row and the degree row for as long as the handlers
        // live.
        var octave = 4
        var range = 60
        var degree = 7
        // The stored MIDI-style note is split into octave and degree against the bases 48, 60 and
        // 72. A topNote of 67 that falls in octRange_4 gives octave 4 and degree 7. A value in
        // none of the ranges keeps the defaults, octave 4 and degree 7.
        when (activity.topNote) {
            in Octave.octRange_3 -> {
                octave = 3
                degree = activity.topNote - 48
                activity.findViewById<Button>(R.id.range_3).setTextColor(seleColor)
                activity.findViewById<Button>(R.id.range_4).setTextColor(Color.BLACK)
                activity.findViewById<Button>(R.id.range_5).setTextColor(Color.BLACK)
            }
            in Octave.octRange_4 -> {
                octave = 4
                degree = activity.topNote - 60
                activity.findViewById<Button>(R.id.range_3).setTextColor(Color.BLACK)
                activity.findViewById<Button>(R.id.range_4).setTextColor(seleColor)
                activity.findViewById<Button>(R.id.range_5).setTextColor(Color.BLACK)
            }
            in Octave.octRange_5 -> {
                octave = 5
                degree = activity.topNote - 72
                activity.findViewById<Button>(R.id.range_3).setTextColor(Color.BLACK)
                activity.findViewById<Button>(R.id.range_4).setTextColor(Color.BLACK)
                activity.findViewById<Button>(R.id.range_5).setTextColor(seleColor)
            }
        }
        // All degree buttons are reset to black, then the one whose String tag equals the degree
        // is highlighted.
        for (i in 0 until activity.findViewById<LinearLayout>(R.id.topNoteLine2).childCount) {
            (activity.findViewById<LinearLayout>(R.id.topNoteLine2).getChildAt(i) as Button).setTextColor(Color.BLACK)
        }
        (activity.findViewById<LinearLayout>(R.id.topNoteLine2).findViewWithTag<Button>(degree.toString())).setTextColor(seleColor)
        for (i in 0 until activity.findViewById<LinearLayout>(R.id.topNoteLine1).childCount) {
            val btn = activity.findViewById<LinearLayout>(R.id.topNoteLine1).getChildAt(i) as Button
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Octave buttons carry their octave as a tag, and 3, 4 and 5 map to the bases
                    // 48, 60 and 72.
                    octave = view.tag.toString().toInt()
                    when (octave) {
                        3 -> {
                            range = 48
                            activity.findViewById<Button>(R.id.range_3).setTextColor(seleColor)
                            activity.findViewById<Button>(R.id.range_4).setTextColor(Color.BLACK)
                            activity.findViewById<Button>(R.id.range_5).setTextColor(Color.BLACK)
                        }
                        4 -> {
                            range = 60
                            activity.findViewById<Button>(R.id.range_3).setTextColor(Color.BLACK)
                            activity.findViewById<Button>(R.id.range_4).setTextColor(seleColor)
                            activity.findViewById<Button>(R.id.range_5).setTextColor(Color.BLACK)
                        }
                        5 -> {
                            range = 72
                            activity.findViewById<Button>(R.id.range_3).setTextColor(Color.BLACK)
                            activity.findViewById<Button>(R.id.range_4).setTextColor(Color.BLACK)
                            activity.findViewById<Button>(R.id.range_5).setTextColor(seleColor)
                        }
                    }
                    // The note is recomputed from the new base and the last chosen degree, so
                    // octave 5 with degree 4 gives 76, which is saved to loopInfor and to
                    // "topNote".
                    activity.topNote = range + degree
                    activity.loopInfor.topNote = activity.topNote
                    activity.prefsHandler.optionEditor.putInt("topNote", activity.topNote)
                    activity.prefsHandler.optionEditor.apply()
                }
            })
        }
        for (i in 0 until activity.findViewById<LinearLayout>(R.id.topNoteLine2).childCount) {
            val btn = activity.findViewById<LinearLayout>(R.id.topNoteLine2).getChildAt(i) as Button
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Degree buttons carry the semitone offset as a tag, and the base is
                    // re-derived from the shared octave before the sum is formed.
                    degree = view.tag.toString().toInt()
                    when (octave) {
                        3 -> range = 48
                        4 -> range = 60
                        5 -> range = 72
                    }
                    // For example, octave 3 and a degree tag of 2 store a topNote of 50.
                    activity.topNote = range + degree
                    activity.loopInfor.topNote = activity.topNote
                    activity.prefsHandler.optionEditor.putInt("topNote", activity.topNote)
                    activity.prefsHandler.optionEditor.apply()

                    // The highlight is moved to the newly chosen degree button, the same way as at
                    // setup.
                    for (i in 0 until activity.findViewById<LinearLayout>(R.id.topNoteLine2).childCount) {
                        (activity.findViewById<LinearLayout>(R.id.topNoteLine2).getChildAt(i) as Button).setTextColor(Color.BLACK)
                    }
                    (activity.findViewById<LinearLayout>(R.id.topNoteLine2).findViewWithTag<Button>(degree.toString())).setTextColor(seleColor)
                }
            })
        }
    }

    /**
     * Finds the radio id for a chord string by resource name; unknown strings resolve to the
     * dominant-seventh radio, matching the fallback in the chord listener.
     */
    private fun getChordId(chord: String): Int {
        return when (chord) {
            "C:ma:C" -> activity.resources.getIdentifier("chord_ma", "id", activity.packageName)
            "C:mi:C" -> activity.resources.getIdentifier("chord_mi", "id", activity.packageName)
            "C:dom_7:C" -> activity.resources.getIdentifier("chord_dom_7", "id", activity.packageName)
            else -> activity.resources.getIdentifier("chord_dom_7", "id", activity.packageName)
        }
    }

    /**
     * Converts a stored chord string to its short label, and any unrecognized string is shown as
     * "C7".
     */
    fun sampleChord(chord: String): String {
        return when (chord) {
            "C:ma:C" -> "C"
            "C:mi:C" -> "Cm"
            "C:dom_7:C" -> "C7"
            else -> "C7"
        }
    }

    private fun latency() {
        activity.findViewById<LinearLayout>(R.id.adjPop).visibility = View.GONE
        activity.findViewById<Button>(R.id.adjView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (activity.findViewById<LinearLayout>(R.id.adjPop).visibility) {
                    View.GONE -> {
                        activity.findViewById<LinearLayout>(R.id.adjPop).visibility = View.VISIBLE
                        // While the popup is open the button shows the latency with its sign
                        // flipped, and on close it goes back to the sync string.
                        activity.findViewById<Button>(R.id.adjView).text = (-Timing.VIEW_LATENCY).toString()
                    }
                    else -> {
                        activity.findViewById<LinearLayout>(R.id.adjPop).visibility = View.GONE
                        activity.findViewById<Button>(R.id.adjView).text = activity.resources.getString(R.string.sync)
                    }
                }
            }
        })
        // progress 50 means no latency, each step shifts it by 10
        val progress = -Timing.VIEW_LATENCY / 10 + 50
        // The seek bar and Timing.VIEW_LATENCY are inverse mappings of each other: a latency of
        // -100 gives progress 60, and progress 60 turns back into -(60 - 50) * 10 = -100, shown as
        // 100.
        activity.findViewById<SeekBar>(R.id.adjSeekBar).progress = progress
        activity.findViewById<SeekBar>(R.id.adjSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Every move updates the global latency at once, so the display shifts while the
                // user drags.
                Timing.VIEW_LATENCY = -(i - 50) * 10
                activity.findViewById<Button>(R.id.adjView).text = (-Timing.VIEW_LATENCY).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The value is written to preferences only when the drag ends, not on every
                // progress step.
                activity.prefsHandler.optionEditor.putInt("viewLatency", Timing.VIEW_LATENCY)
                activity.prefsHandler.optionEditor.apply()
            }
        })
    }

    private fun import_() {
        if (activity.findViewById<Button>(R.id.importBtn) == null)
            return
    }


    private fun extract() {
        // Opening the extract popup focuses the start field and shows the keyboard; closing it
        // hides the keyboard.
        activity.findViewById<Button>(R.id.extractBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (activity.findViewById<LinearLayout>(R.id.extractPop).visibility) {
                    View.GONE -> {
                        activity.findViewById<LinearLayout>(R.id.extractPop).visibility = View.VISIBLE
                        activity.findViewById<EditText>(R.id.extractStartBarEt).requestFocus()
                        ViewUtil.showKeyboard(activity)
                    }
                    else -> {
                        activity.findViewById<LinearLayout>(R.id.extractPop).visibility = View.GONE
                        ViewUtil.hideKeyboard(activity)
                    }
                }
            }
        })
        activity.findViewById<EditText>(R.id.extractStartBarEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(eT: TextView, keyCode: Int, event: KeyEvent?): Boolean {
                // Done, Enter, Next or Tab in the start field moves focus to the end field.
                if (keyCode == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER || keyCode == EditorInfo.IME_ACTION_NEXT || event?.keyCode == KeyEvent.KEYCODE_TAB) {
                    activity.findViewById<EditText>(R.id.extractEndBarEt).requestFocus()
                }
                return false
            }
        })
        activity.findViewById<EditText>(R.id.extractEndBarEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(eT: TextView, keyCode: Int, event: KeyEvent?): Boolean {
                // Done or Enter in the end field only hides the keyboard; the extraction runs from
                // doExtractBtn.
                if (keyCode == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewUtil.hideKeyboard(activity)
                }
                return false
            }
        })
        activity.findViewById<Button>(R.id.doExtractBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity.findViewById<LinearLayout>(R.id.extractPop).visibility = View.GONE
                ViewUtil.hideKeyboard(activity)
                // Bars start..end are kept and moved to bar 1; other input leaves the loop as it is.
                val start = activity.findViewById<EditText>(R.id.extractStartBarEt).text.toString().toIntOrNull() ?: return
                val end = activity.findViewById<EditText>(R.id.extractEndBarEt).text.toString().toIntOrNull() ?: return
                // The range must lie within 1..sampleBar with start no greater than end.
                if (start < 1 || start > end || end > activity.sampleBar)
                    return
                // Pattern keys are step indexes, with 4 * subdivision steps per bar. With
                // subdivision 4, a bar is 16 steps, so bars 2..3 keep keys 16..47 and shift them
                // down by 16 to 0..31.
                val barSteps = 4 * activity.subdivision
                activity.samplePattern = activity.samplePattern.filterKeys { it / barSteps + 1 in start..end }
                    .mapKeys { it.key - (start - 1) * barSteps }.toMutableMap()
                // The loop shrinks to the extracted length, 2 bars in that example, and saveBar
                // rebuilds the table and stores the new bar count.
                activity.sampleBar = end - start + 1
                saveBar()
            }
        })
    }
}
