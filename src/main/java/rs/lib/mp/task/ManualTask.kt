package rs.lib.mp.task

/** A task that finishes only when its owner calls done(), errorFinish() or cancel(). */
class ManualTask : Task() {
    /**
     * This overrides the base, which would finish a childless task at once.
     */
    override fun doStart() {
    }
}
