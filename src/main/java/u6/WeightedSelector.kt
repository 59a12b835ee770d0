package u6

import kotlin.random.Random

/** Picks one of the values at random, each with a chance in proportion to its weight. */
class WeightedSelector<T>(private val items: Array<Pair<Float, T>>) {
    fun pick(): T {
        var r = Random.nextFloat() * items.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in items) {
            r -= weight
            if (r < 0f) return value
        }
        return items.last().second
    }
}
