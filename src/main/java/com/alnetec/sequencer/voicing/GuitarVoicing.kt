/*
 * Labels guitar voicing indices counting from one: 0 gives "Form 1".
 */
package com.alnetec.sequencer.voicing

object GuitarVoicing {
    fun gtToStr(v: Int): String = "Form " + (v + 1)
}
