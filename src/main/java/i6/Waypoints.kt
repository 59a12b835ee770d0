package i6

import j6.Vector2
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonHelper

/**
 * A landscape's route points by id and the links between them: finds the point at a place and the
 * shortest linked path to a point.
 */
class Waypoints(private val points: Map<Int, Waypoint>, links: List<Pair<Int, Int>>) {
    private val neighbours = HashMap<Int, MutableList<Int>>()

    init {
        for ((a, b) in links) {
            // Links are undirected, so each is stored both ways. A repeated link adds a repeated
            // neighbour.
            neighbours.getOrPut(a) { mutableListOf() }.add(b)
            neighbours.getOrPut(b) { mutableListOf() }.add(a)
        }
    }

    /**
     * An unknown id throws.
     */
    fun pointAt(id: Int): Waypoint = points[id] ?: error("No route point $id")

    private fun distance(id: Int, p: Vector2) = pointAt(id).position.sub(p).length()

    /** The id of the nearest point within NODE_RADIUS of p, Int.MAX_VALUE when there is none. */
    fun findNodeId(p: Vector2): Int =
        points.keys.filter { distance(it, p) <= NODE_RADIUS }.minByOrNull { distance(it, p) } ?: Int.MAX_VALUE

    /** The ids along the shortest linked path from the point nearest to start to target, both included. */
    fun findPath(start: Vector2, target: Int): List<Int> {
        // The nearest point at any distance; with no points, minBy throws.
        val from = points.keys.minBy { distance(it, start) }
        val dist = hashMapOf(from to 0f)
        val prev = HashMap<Int, Int>()
        val open = mutableSetOf(from)
        while (open.isNotEmpty()) {
            // Shortest paths by edge length; a linear scan picks the open point with the least
            // distance.
            val n = open.minBy { dist.getValue(it) }
            open.remove(n)
            for (m in neighbours[n].orEmpty()) {
                val d = dist.getValue(n) + distance(m, pointAt(n).position)
                // A shorter route reopens a point, so later improvements spread onward.
                if (d < (dist[m] ?: Float.MAX_VALUE)) {
                    dist[m] = d
                    prev[m] = n
                    open.add(m)
                }
            }
        }
        // An unreachable target gives a two-point path straight from the start point to the
        // target.
        if (target != from && target !in prev) return listOf(from, target)
        // Walks prev back from the target to the start, then reverses. A target equal to the start
        // gives just that id.
        return generateSequence(target) { if (it == from) null else prev[it] }.toList().reversed()
    }

    companion object {
        const val NODE_RADIUS = 50f

        /** Reads {"points": {"<id>": [x, z], ...}, "links": [[id, id], ...]}. */
        fun parse(text: String): Waypoints {
            val json = checkNotNull(JsonHelper.parseObject(text)) { "Bad route data" }
            // Ids come as object keys, so they are parsed from strings; a key that is not a number
            // throws.
            val points = JsonHelper.getObject(json, "points").orEmpty().mapKeys { it.key.toInt() }.mapValues {
                val xz = it.value.jsonArray
                // Only the first two numbers count, as x and z.
                Waypoint(xz[0].jsonPrimitive.float, xz[1].jsonPrimitive.float)
            }
            // Without links, no path joins any two points.
            val links = (JsonHelper.getArray(json, "links") ?: JsonArray(emptyList())).map {
                val ab = it.jsonArray
                ab[0].jsonPrimitive.int to ab[1].jsonPrimitive.int
            }
            return Waypoints(points, links)
        }
    }
}
