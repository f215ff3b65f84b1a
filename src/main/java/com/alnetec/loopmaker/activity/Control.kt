package com.alnetec.loopmaker.activity

import android.content.Context

/**
 * Base of the classes that wire a screen's controls.
 */
abstract class Control(context: Context)
