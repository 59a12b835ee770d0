package math

/** A span of values from min to max. */
class Range(val min: Float, val max: Float)
