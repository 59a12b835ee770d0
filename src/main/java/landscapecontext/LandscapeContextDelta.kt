package landscapecontext

/** What changed in a landscape context: everything (all) or its time. */
class LandscapeContextDelta(var all: Boolean = false, var time: Boolean = false)
