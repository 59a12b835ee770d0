package rs.lib.mp.script

/**
 * A behaviour that runs over time: started once, ticked, finished once (cancel() finishes it without
 * telling its listener). It runs at most one sub-script at a time; finishing it cancels the sub-script.
 */
open class Script {
    /** Hears that a script has finished. */
    interface Listener {
        fun onEvent(s: Script)
    }

    var isStarted = false
        private set
    var isFinished = false
        private set
    /** The running sub-script, null when none runs. */
    var subScript: Script? = null
        private set
    private var listener: Listener? = null

    open fun start() {
        if (isStarted) return
        isStarted = true
        doStart()
    }

    fun tick(deltaMs: Long) {
        // Ticks before start or after finish are ignored.
        if (isStarted && !isFinished) doTick(deltaMs)
    }

    open fun finish() {
        if (isFinished) return
        isFinished = true
        // The sub-script is cancelled, not finished, so the listener set in runSubScript never
        // hears it.
        subScript?.cancel()
        subScript = null
        doFinish()
        listener?.onEvent(this)
    }

    fun cancel() {
        if (isFinished) return
        // The listener is dropped first, so finish() runs without telling anyone.
        listener = null
        finish()
    }

    /** Cancels the running sub-script, then starts this one; listener hears when it finishes. */
    fun runSubScript(script: Script, listener: Listener) {
        // A sub-script that is already running is cancelled silently, so its listener never hears.
        subScript?.cancel()
        subScript = script
        script.listener = object : Listener {
            override fun onEvent(s: Script) {
                if (subScript === s) subScript = null
                listener.onEvent(s)
            }
        }
        script.start()
    }

    protected open fun doStart() {}

    protected open fun doTick(deltaMs: Long) {}

    protected open fun doFinish() {}
}
