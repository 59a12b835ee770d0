package garland

import java.util.Calendar

/** Tells whether the time the given clock reads (ms) falls in the new-year season: December 20 to January 10. */
class NewYearMonitor(private val now: () -> Long) {
    fun isNewYear(): Boolean {
        // The device's time zone decides the day; both ends of the season are inclusive.
        val c = Calendar.getInstance().apply { timeInMillis = now() }
        val day = c.get(Calendar.DAY_OF_MONTH)
        return when (c.get(Calendar.MONTH)) {
            Calendar.DECEMBER -> day >= 20
            Calendar.JANUARY -> day <= 10
            else -> false
        }
    }
}
