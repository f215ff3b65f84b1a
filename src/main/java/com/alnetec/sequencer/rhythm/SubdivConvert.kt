/*
 * Rescales step indices from one subdivision to another.
 */
package com.alnetec.sequencer.rhythm

import kotlin.math.roundToInt

/**
 * Moves a pattern (step -> note) to another subdivision so that each note keeps its time.
 */
class SubdivConvert(private val pattern: Map<Int, Int>) {

    /**
     * Step s goes to round(s * newDiv / oldDiv); where two notes land on one step the earlier stays.
     */
    fun convert(oldDiv: Int, newDiv: Int): MutableMap<Int, Int> {
        val converted = mutableMapOf<Int, Int>()
        // The pattern is sorted first, so on a collision the earlier step wins: going from 4 to 2,
        // steps 1 and 2 both round to 1.
        for ((step, note) in pattern.toSortedMap())
            // Going from 2 to 6, step 4 becomes 4*6/2 = 12.
            converted.putIfAbsent((step * newDiv.toDouble() / oldDiv).roundToInt(), note)
        return converted
    }
}
