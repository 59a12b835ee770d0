package rs.lib.mp.event

/** The event object that signals pass to their listeners; subclasses carry the details. */
open class Event @JvmOverloads constructor(@JvmField val type: String? = null)
