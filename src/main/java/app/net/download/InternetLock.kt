package app.net.download

/** While locked, downloads end at once without going online. */
object InternetLock {
    /**
     * Starts unlocked; setLocked only stores the flag and stops nothing running.
     */
    private var locked = false

    fun isLocked(): Boolean = locked

    fun setLocked(value: Boolean) {
        locked = value
    }
}
