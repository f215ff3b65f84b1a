/*
 * Shared timing values; the sequencer loads the saved latency each time it opens.
 */
package com.alnetec.sequencer.midi

object Timing {
    /**
     * The shift between sound and view in ms, set by the sequencer's "Sync" seek bar.
     */
    var VIEW_LATENCY = 0
}
