/*
 * Labels key voicing indices unchanged: 0 gives "Voicing 0".
 */
package com.alnetec.sequencer.voicing

object KeyVoicing {
    fun keyToStr(v: Int): String = "Voicing $v"
}
