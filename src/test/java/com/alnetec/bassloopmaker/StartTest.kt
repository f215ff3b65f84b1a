/*
 * Checks the two hand-offs at launch: the app's launcher activity fills Config and AdHelper and
 * then starts Gateway, and Gateway records the screen size and then starts PlayerSong. Both
 * activities finish themselves.
 */
package com.alnetec.bassloopmaker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import com.alnetec.loopmaker.Config
import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.activity.song.player.PlayerSong
import com.alnetec.loopmaker.support.util.AdHelper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherFillsConfigAndAdsThenStartsGateway() {
        // setup() takes the activity through create, start and resume.
        val launcher = Robolectric.buildActivity(BassLoopMaker::class.java).setup().get()
        assertEquals("bassloopmaker", Config.APP_NAME)
        assertEquals("bass", Config.mainInst)
        assertEquals("baloop.db", Config.dbLoop)
        // Each ad id must equal the launcher's own string resource of the same name.
        assertEquals(launcher.getString(R.string.ad_app_id), AdHelper.ad_app_id)
        assertEquals(launcher.getString(R.string.ad_sequence), AdHelper.ad_sequence)
        assertEquals(launcher.getString(R.string.ad_group), AdHelper.ad_group)
        assertEquals(launcher.getString(R.string.ad_song), AdHelper.ad_song)
        // nextStartedActivity is the intent the activity started, and its component names the
        // target class.
        assertEquals(Gateway::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun gatewayTakesScreenSizeThenStartsPlayer() {
        val gateway = Robolectric.buildActivity(Gateway::class.java).setup().get()
        val metrics = gateway.resources.displayMetrics
        assertEquals(metrics.widthPixels, Gateway.WIDTH)
        assertEquals(metrics.heightPixels, Gateway.HEIGHT)
        // Rules out a match in which both the fields and the metrics are still zero.
        assertTrue(Gateway.WIDTH > 0 && Gateway.HEIGHT > 0)
        assertEquals(PlayerSong::class.java.name, shadowOf(gateway).nextStartedActivity.component!!.className)
        // Gateway finishes so that it does not stay behind the player.
        assertTrue(gateway.isFinishing)
    }
}
