/*
 * Labels the step length: subdivision 6 gives "1/24".
 */
package com.alnetec.sequencer.rhythm

object Subdivision {
    /**
     * The note value of one step in 4/4: subdivision 4 gives "1/16".
     */
    fun subdivToString(div: Int): String = "1/" + 4 * div
}
