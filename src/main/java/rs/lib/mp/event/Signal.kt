package rs.lib.mp.event

/**
 * Holds listeners, functions or EventListener objects, and calls them in the order they were added
 * when a value is dispatched. A listener added twice is called once.
 */
class Signal<T> {
    private val listeners = mutableListOf<Any>()

    fun add(listener: (T) -> Unit) = addAny(listener)

    /**
     * A function is found by equality, so pass the same instance that was added.
     */
    fun remove(listener: (T) -> Unit) = listeners.remove(listener)

    fun add(listener: EventListener<T>) = addAny(listener)

    fun remove(listener: EventListener<T>) = listeners.remove(listener)

    fun addListener(listener: EventListener<T>) = addAny(listener)

    fun removeListener(listener: EventListener<T>) = listeners.remove(listener)

    fun listen(listener: EventListener<T>) = addAny(listener)

    fun has(listener: Any): Boolean = listeners.contains(listener)

    private fun addAny(listener: Any) {
        // The equality check makes a second add of the same listener do nothing, so it runs once
        // per dispatch.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun dispatch(value: T? = null) {
        // Iterates a copy, so listeners may add or remove listeners while it runs; one removed
        // during a dispatch still gets this value.
        for (listener in listeners.toList()) {
            // EventListener objects get onEvent; anything else is invoked as a function.
            if (listener is EventListener<*>) (listener as EventListener<T?>).onEvent(value)
            else (listener as (T?) -> Unit)(value)
        }
    }

    operator fun invoke(value: T) = dispatch(value)

    fun removeAll() = listeners.clear()
}
