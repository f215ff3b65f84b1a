/*
 * Sets up the shared Config and AdHelper fields with bass-specific values, then starts Gateway and
 * closes itself. Every assignment runs before Gateway is launched, so the shared state is already
 * filled when the next screen opens. AppConfig holds the compile-time constants that
 * applyAppConfig copies into Config, next to a few values written inline there.
 */
package com.alnetec.bassloopmaker

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alnetec.loopmaker.Config
import com.alnetec.loopmaker.Gateway
import com.alnetec.loopmaker.support.util.AdHelper

class BassLoopMaker : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Config is filled before the ad IDs, and both are done before startActivity.
        applyAppConfig()
        applyAdIds()

        startActivity(Intent(this, Gateway::class.java))
        // Finishing here takes this activity off the back stack, so pressing back from Gateway
        // does not return to it.
        finish()
    }

    /**
     * with(AppConfig) lets the AppConfig constants be named without qualification; the app name,
     * instrument, loop database and table names are literals instead.
     */
    private fun applyAppConfig() = with(AppConfig) {
        Config.APP_NAME       = "bassloopmaker"
        Config.MAIN_CHAN      = MAIN_CHAN
        Config.storageDir     = storageDir
        Config.soundFile      = soundFile
        Config.soundFont      = soundFont
        Config.mainInst       = "bass"
        Config.groupExtension = groupExtension
        Config.songExtension  = songExtension
        Config.demoDbVer      = DemoDbVer
        Config.demoDbName     = DemoDbName
        Config.dbLoop         = "baloop.db"
        Config.loopTable      = "bassloop"
        Config.oldTable       = oldTable
        Config.howto          = howto
    }

    private fun applyAdIds() = with(AdHelper) {
        // Each ad ID comes from this app's string resources and is stored in an AdHelper field.
        ad_app_id     = getString(R.string.ad_app_id)
        ad_sequence   = getString(R.string.ad_sequence)
        ad_group      = getString(R.string.ad_group)
        ad_song       = getString(R.string.ad_song)
    }

    /**
     * Values for this app variant only; nothing reads them directly except applyAppConfig.
     */
    object AppConfig {
        const val MAIN_CHAN = 0
        const val storageDir = "BassLoopMaker"
        const val soundFile = "FluidR3_Bass.sf2"
        const val soundFont = "Finger Bass"
        const val groupExtension = ".blg"
        const val songExtension = ".bls"
        const val DemoDbVer = "11"
        const val DemoDbName = "demos_baloop.db"
        const val oldTable = "basspattern"
        const val howto = "howto_baloop.pdf"
    }
}
