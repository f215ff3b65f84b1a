/*
 * Shows or hides the soft keyboard through the input method system service.
 */
package com.alnetec.loopmaker.support.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object ViewUtil {
    /**
     * Shows the soft keyboard for the focused view.
     */
    fun showKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so hiding does not depend on which view holds focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
