/*
 * Global mutable settings that the shared code reads at run time; they start empty or zero, so
 * every reader depends on the launcher having set them first.
 */
package com.alnetec.loopmaker

/**
 * Per-app values for the shared loopmaker code; the launcher of each app fills them before
 * Gateway starts.
 */
object Config {
    var APP_NAME = ""
    var MAIN_CHAN = 0
    var storageDir = ""
    var soundFile = ""
    var soundFont = ""
    var mainInst = ""
    var groupExtension = ""
    var songExtension = ""
    var demoDbVer = ""
    var demoDbName = ""
    var dbLoop = ""
    var loopTable = ""
    var oldTable = ""
    var howto = ""
}
