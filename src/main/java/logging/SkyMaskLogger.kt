package logging

import w5.Logger

/** The sky-mask upload's log, written to the app's log. */
object SkyMaskLogger {
    fun debug(tag: String, msg: String) = Logger.d(tag, msg)

    /**
     * Passes only the exception's text, not the exception itself.
     */
    fun exception(e: Exception) = Logger.w("SkyMask: $e")
}
