/*
 * Plain holder that the sequencer fills and loopMapToJson serialises when a loop goes back to the
 * song.
 */
package com.alnetec.loopmaker.activity.sequence

/**
 * The loop's settings as they are handed back to the song.
 */
class LoopInfor {
    var sampleBar = 0
    var subdivision = 0
    var swing = 0
    var sampleChord = ""
    var voicing = 0
    var topNote = 0
}
