package rs.lib.mp.task

/** A task whose work is its children: it finishes when they all have. */
class CompositeTask : Task()
