package random

import kotlin.random.Random

/** A seeded source of random numbers: sources with the same seed give the same sequence. */
class RandomSource(seed: Int) {
    private val random = Random(seed)

    /**
     * Returns a value from 0 up to but not including until; until must be positive.
     */
    fun nextInt(until: Int): Int = random.nextInt(until)
}
