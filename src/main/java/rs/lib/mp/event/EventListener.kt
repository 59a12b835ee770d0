package rs.lib.mp.event

/** Receives the values a Signal dispatches. */
interface EventListener<T> {
    /**
     * Called on each dispatch; the value is null when the signal dispatches without one.
     */
    fun onEvent(value: T)
}
