/*
 * Runs the real start path without a display and dumps the player screen for inspection.
 */
package com.alnetec.bassloopmaker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

import com.alnetec.loopmaker.startPlayer

/**
 * The start, not a test: launches the app as the launcher does, follows it to the song player, prints the
 * texts that screen shows and saves its screenshot to target/screen.png. Run with `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val root = startPlayer().window.decorView
        printTexts(root)
        // The bitmap takes the laid-out decor view's size; Bitmap.createBitmap rejects a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes this draw real pixels instead of blank ones.
        root.draw(Canvas(bitmap))
        // PNG ignores the quality argument, and use closes the file stream.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    /**
     * Walks depth first; buttons are TextViews too, so their labels print as well, and empty texts
     * are skipped.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.text.isNotEmpty())
            println(view.javaClass.simpleName + ": " + view.text)
        if (view is ViewGroup)
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
