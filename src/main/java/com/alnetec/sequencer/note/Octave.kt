/*
 * Inclusive ranges of twelve MIDI note numbers, one octave each.
 */
package com.alnetec.sequencer.note

/**
 * MIDI note ranges of octaves 3, 4 and 5.
 */
object Octave {
    val octRange_3 = 48..59
    val octRange_4 = 60..71
    val octRange_5 = 72..83
}
