/*
 * Tests SubdivConvert, which moves step-keyed note values to another steps-per-beat count, rounds
 * the new step half up and lets the lower source step win when two notes land together.
 */
package com.alnetec.sequencer.rhythm

import org.junit.Assert.assertEquals
import org.junit.Test

class SubdivConvertTest {
    @Test
    fun stepsKeepTheirTimeRoundedHalfUp() {
        // 16ths to 12ths: 1 -> 0.75, 3 -> 2.25, 6 -> 4.5; and back up to 24ths: 1 -> 1.5
        assertEquals(mapOf(1 to 0, 2 to 5, 5 to 9), SubdivConvert(mapOf(1 to 0, 3 to 5, 6 to 9)).convert(4, 3))
        assertEquals(mapOf(2 to 4), SubdivConvert(mapOf(1 to 4)).convert(4, 6))
    }

    @Test
    fun theEarlierNoteWinsAStepTwoLandOn() {
        // 16ths to 8ths: steps 1 (0.5 -> 1) and 2 (1) meet; the map's order must not matter
        assertEquals(mapOf(1 to 3), SubdivConvert(linkedMapOf(2 to 7, 1 to 3)).convert(4, 2))
    }
}
