/*
 * Wraps the private "option" preferences that both screens read their defaults from; each activity
 * makes its own instance lazily, so each one gets its own editor.
 */
package com.alnetec.loopmaker.support.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The "option" preferences. One editor is kept, so a put and the apply that follows it reach the
 * same edit.
 */
class PrefsHandler(context: Context) {
    val option: SharedPreferences = context.getSharedPreferences("option", Context.MODE_PRIVATE)
    val optionEditor: SharedPreferences.Editor = option.edit()
}
