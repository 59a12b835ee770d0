package w5

/** Facing directions of actors: 1 and 2, one the mirror of the other. */
object Directions {
    /**
     * Any value other than 1 maps to 1.
     */
    fun opposite(direction: Int): Int = if (direction == 1) 2 else 1
}
