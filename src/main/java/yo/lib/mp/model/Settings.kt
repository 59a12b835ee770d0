package yo.lib.mp.model

import android.content.SharedPreferences

/** The app's key-value settings (YoModel.settings), kept in its SharedPreferences. */
class Settings(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun setBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later getBoolean already sees the value.
        prefs.edit().putBoolean(key, value).apply()
    }
}
