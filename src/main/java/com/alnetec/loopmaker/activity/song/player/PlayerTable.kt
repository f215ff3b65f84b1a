/*
 * Builds the song player's table panel when constructed, sizing its layout and wiring its controls
 * in a fixed order. The master-view radio group first restores the saved choice. When the choice
 * changes, the new value is stored in the activity, in songInfor and in preferences, and then the
 * table is rebuilt. The context passed in must be a PlayerSong.
 */
package com.alnetec.loopmaker.activity.song.player

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.R
import com.alnetec.loopmaker.activity.song.SongTable

class PlayerTable(context: Context) : SongTable(context) {

    /**
     * The cast throws ClassCastException if the context is not a PlayerSong.
     */
    private val activity: PlayerSong = context as PlayerSong

    init {
        setTableLayoutSize()
        setupChordTable()
        changeStyle()
        changeSection()
        changeLoop()
        modifyLoop()
        masterView()
    }

    private fun setTableLayoutSize(){
        // The table takes a third of Gateway.WIDTH and the full Gateway.HEIGHT; for example, a
        // width of 1080 gives 360.
        activity.findViewById<View>(R.id.tableLayout).layoutParams.width= Gateway.WIDTH/3
        activity.findViewById<View>(R.id.tableLayout).layoutParams.height= Gateway.HEIGHT
    }

    /**************************** Master of view ********************************* */
    private fun masterView(){
        // masterView holds a view ID name, so "v_4" resolves to R.id.v_4; the stored string must
        // match one of the radio button IDs.
        activity.findViewById<RadioButton>(activity.resources.getIdentifier(activity.masterView,"id",activity.packageName)).isChecked=true
        activity.findViewById<RadioGroup>(R.id.masterGroup).setOnCheckedChangeListener { _, i ->
            activity.masterView=
                when(i){
                    R.id.v_1 -> "v_1"
                    R.id.v_4 -> "v_4"
                    R.id.v_8 -> "v_8"
                    R.id.v_16 -> "v_16"
                    else->"v_1"
                }
            activity.songInfor.masterView=activity.masterView
            activity.rebuildTable()
            // apply() saves the choice in the background, so it survives a restart and is used by
            // the next masterView() call.
            activity.prefsHandler.optionEditor.putString("masterView", activity.masterView)
            activity.prefsHandler.optionEditor.apply()
        }
    }
}
