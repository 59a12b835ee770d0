package random

import kotlin.random.Random

/** Values paired with their weights; pick() returns one at random, each with a chance in proportion to its weight. */
class WeightedRandomiser<T>(val items: Array<out Pair<Float, T>>) {
    fun pick(): T {
        // Example: weights 1 and 3 give r in 0..4; r below 1 picks the first value, otherwise the
        // second.
        var r = Random.nextFloat() * items.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in items) {
            r -= weight
            if (r < 0f) return value
        }
        // Reached only when rounding leaves r at zero or above after every weight; an empty array
        // throws here.
        return items.last().second
    }
}
