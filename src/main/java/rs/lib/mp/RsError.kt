package rs.lib.mp

/**
 * The error a task ends with: an id to tell errors apart, a text for the user, details for the
 * log and, where one led to it, the error before.
 */
class RsError(val id: String, val message: String?, private var details: String? = null) {
    /**
     * Null when no earlier error led to this one; only the secondary constructor sets it.
     */
    var cause: RsError? = null
        private set

    constructor(id: String, cause: RsError?, message: String?) : this(id, message) {
        this.cause = cause
    }

    /**
     * Lets details be added after the error is created, replacing any given before.
     */
    fun setDetails(details: String) {
        this.details = details
    }

    override fun toString() = "RsError(id=$id, message=$message, details=$details, cause=$cause)"
}
