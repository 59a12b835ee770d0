package random

/** Values to choose from at random, each paired with its weight (weights are relative). */
class WeightedRandomiser<T>(val items: Array<out Pair<Float, T>>)
