/*
 * Numeric check: "-3" passes, while "3x", "" and values beyond Int range fail.
 */
package com.alnetec.sequencer.midi

object RhinoUtil {
    /**
     * True for a whole number that toInt() accepts.
     */
    fun isNumeric(str: String): Boolean = str.toIntOrNull() != null
}
