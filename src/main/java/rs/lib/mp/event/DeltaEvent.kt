package rs.lib.mp.event

/** An event telling what changed: delta describes the change. */
class DeltaEvent(type: String, @JvmField val delta: Any?) : Event(type)
