/*
 * Helpers shared by the screen tests, for walking the real start chain and reaching sequencer
 * cells.
 */
package com.alnetec.loopmaker

import android.content.Intent
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.view.View

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import com.alnetec.bassloopmaker.BassLoopMaker
import com.alnetec.loopmaker.activity.sequence.SeqActivity
import com.alnetec.loopmaker.activity.song.player.PlayerSong

/**
 * Starts the app as the launcher does and follows it to the song player.
 */
fun startPlayer(): PlayerSong {
    val launcher = Robolectric.buildActivity(BassLoopMaker::class.java).setup().get()
    // Each activity is built from the intent its predecessor started, so extras travel as they do
    // in the app; reading nextStartedActivity also takes that intent off the queue.
    val gateway = Robolectric.buildActivity(Gateway::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    return Robolectric.buildActivity(PlayerSong::class.java, shadowOf(gateway).nextStartedActivity).setup().get()
}

/**
 * Taps a player button that opens the sequencer and starts the sequencer from the intent it sent.
 */
fun openSeq(player: PlayerSong, buttonId: Int): Pair<Intent, SeqActivity> {
    player.findViewById<Button>(buttonId).performClick()
    val intent = shadowOf(player).nextStartedActivity
    // The intent is returned as well, so callers can check its extras or pass it to receiveResult.
    return intent to Robolectric.buildActivity(SeqActivity::class.java, intent).setup().get()
}

/**
 * The sequencer's cell for a semitone (rows from 11 on top) and a step (after the label).
 */
fun cell(seq: SeqActivity, semitone: Int, step: Int): View =
    (seq.findViewById<TableLayout>(R.id.seqTable).getChildAt(11 - semitone) as TableRow).getChildAt(step + 1)
