/*
 * Each skeleton, state, mix table and track entry is registered under a new id in one shared map,
 * and the Api methods look objects up by that id: an unknown or freed id is ignored, and getters
 * return 0, false or null for it. A load handle maps to an instance that holds the parsed atlas
 * regions and skeletons. Choosing another skeleton frees the old state and all of its entries,
 * then writes the new ids to batch. Track changes only queue events. update() delivers them
 * through drain(), which holds them while the queue is disabled or another drain is already
 * running.
 */
package core

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineAnimationStateListener

/**
 * Stand-in for the native Spine runtime bridge: no native code, and it draws nothing. It keeps
 * skeletons, skins, attachments, scale, slot colours, animation states with their tracks, queues
 * and mixes in memory; update() advances track times and calls the listeners with Spine's event
 * codes (0 start, 2 end, 3 complete). Every animation lasts ANIMATION_LENGTH seconds. Pointers and
 * handles are ids it hands out; 0 means none.
 *
 * Atlases are read in the libGDX/Spine atlas text format (region names with "xy:" and "size:").
 * Skeleton files (.skel) are plain text of this stand-in's own, one entry a line, "#" comments:
 *   slot <name> [<attachment>]   a slot and its start attachment (an atlas region name)
 *   skin <name>                  a skin that setSkin accepts
 *   anim <name>                  an animation (the rest of the line, spaces allowed)
 */
class NativeLib private constructor() {

    private val api = Api()

    fun api(): Api = api

    companion object {
        const val ANIMATION_LENGTH = 2f
        const val EMPTY = "<empty>"

        private val instance = NativeLib()

        @JvmStatic
        fun get(): NativeLib = instance
    }

    private class SkeletonData(val name: String, val slots: Map<String, String>, val skins: Set<String>, val animations: Set<String>)

    private open class Ptr {
        var id = 0L
    }

    private class Skeleton(val data: SkeletonData) : Ptr() {
        var skin: String? = null
        var scaleX = 1f
        var scaleY = 1f
        val attachments = HashMap(data.slots)
        val slotColors = HashMap<String, FloatArray>()
    }

    private class StateData : Ptr() {
        val mixes = HashMap<String, Float>()
        var defaultMix = 0f
        fun mix(from: String, to: String) = mixes["$from\n$to"] ?: defaultMix
    }

    private class Entry(val state: State, val name: String, val loop: Boolean, val length: Float) : Ptr() {
        var trackTime = 0f
        var timeScale = 1f
        var mixDuration = 0f
        /**
         * Nothing here reads alpha, and reverse is only read back by its getter. In Spine, both
         * change how the entry is applied.
         */
        var alpha = 1f
        var reverse = false
        var delay = 0f
        var completions = 0
        var listener: SpineAnimationStateListener? = null
    }

    private class State(val skeleton: Skeleton, val data: StateData) : Ptr() {
        val current = HashMap<Int, Entry>()
        val queues = HashMap<Int, ArrayDeque<Entry>>()
        val events = ArrayList<Pair<Entry, Int>>()
        var timeScale = 1f
        var listener: SpineAnimationStateListener? = null
        var queueDisabled = false
        var draining = false
    }

    private class Instance(val regions: Map<String, FloatArray>, val skeletons: List<SkeletonData>) {
        lateinit var state: State
        var color: FloatArray? = null
    }

    class Api {
        private var lastId = 0L
        private val objects = HashMap<Long, Ptr>()
        private val instances = HashMap<Int, Instance>()
        private val atlases = HashMap<String, Map<String, FloatArray>>()
        private val skeletonFiles = HashMap<String, SkeletonData>()

        private fun <T : Ptr> register(p: T): T {
            p.id = ++lastId
            objects[p.id] = p
            return p
        }

        private fun skeleton(ptr: Long) = objects[ptr] as? Skeleton
        private fun state(ptr: Long) = objects[ptr] as? State
        private fun data(ptr: Long) = objects[ptr] as? StateData
        private fun entry(ptr: Long) = objects[ptr] as? Entry

        /** Data passed in is kept by path, so a later load of the same paths may pass null. */
        fun loadSkeleton(renderer: MpPixiRenderer, path: String, skeletonPaths: Array<String>, atlas: ByteArray?, skeletons: Array<ByteArray>?, batch: LongArray): Int {
            if (atlas != null) atlases[path] = parseAtlas(String(atlas))
            skeletons?.forEachIndexed { i, bytes -> skeletonFiles["$path:${skeletonPaths[i]}"] = parseSkeleton(skeletonPaths[i], String(bytes)) }
            val regions = atlases[path] ?: return 0
            val datas = skeletonPaths.map { skeletonFiles["$path:$it"] ?: return 0 }
            if (datas.isEmpty()) return 0
            val handle = (++lastId).toInt()
            instances[handle] = Instance(regions, datas)
            newSkeleton(instances[handle]!!, datas[0], batch)
            return handle
        }

        fun freeSkeleton(handle: Int) {
            instances.remove(handle)?.let { free(it.state) }
        }

        private fun free(state: State) {
            objects.values.removeAll { it === state || it === state.skeleton || it === state.data || (it is Entry && it.state === state) }
        }

        private fun newSkeleton(instance: Instance, data: SkeletonData, batch: LongArray) {
            val skeleton = register(Skeleton(data))
            instance.state = register(State(skeleton, register(StateData())))
            batch[0] = skeleton.id
            batch[1] = instance.state.id
            batch[2] = instance.state.data.id
        }

        /** Picks a skeleton the load passed in, by file name with or without folder and ".skel". */
        fun setSkeleton(handle: Int, skeletonPath: String, batch: LongArray) {
            val instance = instances[handle] ?: return
            val data = instance.skeletons.find { it.name == fileName(skeletonPath) } ?: return
            free(instance.state)
            newSkeleton(instance, data, batch)
        }

        fun renderSkeleton(handle: Int, textureId: Int) {
        }

        fun setColor(handle: Int, multiplier: FloatArray, offset: FloatArray) {
            instances[handle]?.color = multiplier + offset
        }

        fun setColorForSlot(handle: Int, slot: String, multiplier: FloatArray, offset: FloatArray) {
            instances[handle]?.state?.skeleton?.slotColors?.set(slot, multiplier + offset)
        }

        /** The colour transform last set on the skeleton (multiplier then offset), or null. */
        fun colorOf(handle: Int): FloatArray? = instances[handle]?.color

        fun slotColorOf(handle: Int, slot: String): FloatArray? = instances[handle]?.state?.skeleton?.slotColors?.get(slot)

        /** The largest region attached to a slot, scaled, standing on the origin; skinId is not used. */
        fun getBounds(handle: Int, skinId: Int, buf: FloatArray) {
            val instance = instances[handle] ?: return
            val skeleton = instance.state.skeleton
            val regions = skeleton.attachments.values.mapNotNull { instance.regions[it] }
            val w = (regions.maxOfOrNull { it[2] } ?: 0f) * Math.abs(skeleton.scaleX)
            val h = (regions.maxOfOrNull { it[3] } ?: 0f) * Math.abs(skeleton.scaleY)
            floatArrayOf(-w / 2, -h, w, h).copyInto(buf)
        }

        /** Writes the atlas region (x, y, width, height) of the slot's attachment; returns the count written. */
        fun getSlotAtlasRegion(handle: Int, slot: String, buf: FloatArray): Int {
            val instance = instances[handle] ?: return 0
            val region = instance.regions[instance.state.skeleton.attachments[slot]] ?: return 0
            region.copyInto(buf)
            return region.size
        }

        fun skeletonSetAttachment(ptr: Long, slot: String, attachment: String) {
            val skeleton = skeleton(ptr) ?: return
            if (skeleton.data.slots.containsKey(slot)) skeleton.attachments[slot] = attachment
        }

        fun skeletonSetSkin(ptr: Long, skin: String) {
            val skeleton = skeleton(ptr) ?: return
            skeleton.skin = if (skin in skeleton.data.skins) skin else null
        }

        fun skeletonGetSkin(ptr: Long): String? = skeleton(ptr)?.skin

        fun skeletonSetScaleX(ptr: Long, value: Float) {
            skeleton(ptr)?.scaleX = value
        }

        fun skeletonSetScaleY(ptr: Long, value: Float) {
            skeleton(ptr)?.scaleY = value
        }

        fun animDataSetMix(ptr: Long, from: String, to: String, mix: Float) {
            data(ptr)?.mixes?.set("$from\n$to", mix)
        }

        fun animDataSetDefaultMix(ptr: Long, mix: Float) {
            data(ptr)?.defaultMix = mix
        }

        private fun newEntry(state: State, name: String, loop: Boolean, last: Entry?): Entry? {
            val length = if (name == EMPTY) 0f else ANIMATION_LENGTH
            if (name != EMPTY && name !in state.skeleton.data.animations) return null
            val entry = register(Entry(state, name, loop, length))
            if (last != null) entry.mixDuration = state.data.mix(last.name, name)
            return entry
        }

        private fun setCurrent(state: State, track: Int, entry: Entry) {
            // In Spine, replacing an entry that has been played queues interrupt (1) first and
            // sends end only after the mix; this stub queues end at once and never sends
            // interrupt.
            state.current.put(track, entry)?.let { state.events.add(it to 2) }
            state.events.add(entry to 0)
        }

        fun animStateSetAnimation(ptr: Long, track: Int, name: String, loop: Boolean): Long {
            val state = state(ptr) ?: return 0
            val entry = newEntry(state, name, loop, state.current[track]) ?: return 0
            state.queues.remove(track)
            setCurrent(state, track, entry)
            return entry.id
        }

        /** A delay of 0 or less starts the entry that much before the previous one ends. */
        fun animStateAddAnimation(ptr: Long, track: Int, name: String, loop: Boolean, delay: Float): Long {
            val state = state(ptr) ?: return 0
            val last = state.queues[track]?.lastOrNull() ?: state.current[track]
            val entry = newEntry(state, name, loop, last) ?: return 0
            if (last == null) {
                setCurrent(state, track, entry)
            } else {
                // Spine also subtracts the new entry's mix duration from this delay; here only the
                // previous entry's fixed length is added. For example, a delay of 0 after a
                // current entry starts the next one at track time 2 s, whatever the mix.
                entry.delay = if (delay <= 0f) delay + last.length else delay
                state.queues.getOrPut(track) { ArrayDeque() }.add(entry)
            }
            return entry.id
        }

        fun animStateSetEmptyAnimation(ptr: Long, track: Int, mixDuration: Float): Long {
            val entryPtr = animStateSetAnimation(ptr, track, EMPTY, false)
            entry(entryPtr)?.mixDuration = mixDuration
            return entryPtr
        }

        fun animStateAddEmptyAnimation(ptr: Long, track: Int, mixDuration: Float, delay: Float): Long {
            val entryPtr = animStateAddAnimation(ptr, track, EMPTY, false, delay)
            entry(entryPtr)?.mixDuration = mixDuration
            return entryPtr
        }

        fun animStateSetEmptyAnimations(ptr: Long, mixDuration: Float) {
            state(ptr)?.current?.keys?.toList()?.forEach { animStateSetEmptyAnimation(ptr, it, mixDuration) }
        }

        fun animStateClearTrack(ptr: Long, track: Int) {
            val state = state(ptr) ?: return
            state.queues.remove(track)
            state.current.remove(track)?.let { state.events.add(it to 2) }
        }

        fun animStateClearTracks(ptr: Long) {
            state(ptr)?.current?.keys?.toList()?.forEach { animStateClearTrack(ptr, it) }
        }

        fun animStateDisableQueue(ptr: Long) {
            state(ptr)?.queueDisabled = true
        }

        fun animStateEnableQueue(ptr: Long) {
            state(ptr)?.queueDisabled = false
        }

        fun animStateGetCurrent(ptr: Long, track: Int): Long = state(ptr)?.current?.get(track)?.id ?: 0

        fun animStateSetTimeScale(ptr: Long, timeScale: Float) {
            state(ptr)?.timeScale = timeScale
        }

        fun animStateSetListener(ptr: Long, listener: SpineAnimationStateListener) {
            state(ptr)?.listener = listener
        }

        /** Advances every track by dt seconds, starts queued entries that are due, then calls the listeners. */
        fun update(handle: Int, dt: Float) {
            val state = instances[handle]?.state ?: return
            for (track in state.current.keys.toList()) {
                val entry = state.current[track] ?: continue
                entry.trackTime += dt * state.timeScale * entry.timeScale
                val completions = if (entry.loop) (entry.trackTime / entry.length).toInt() else if (isComplete(entry)) 1 else 0
                if (completions > entry.completions) {
                    entry.completions = completions
                    state.events.add(entry to 3)
                }
                val next = state.queues[track]?.firstOrNull()
                if (next != null && entry.trackTime >= next.delay) {
                    state.queues[track]?.removeFirst()
                    setCurrent(state, track, next)
                } else if (next == null && entry.name == EMPTY && entry.trackTime >= entry.mixDuration) {
                    animStateClearTrack(state.id, track)
                }
            }
            drain(state)
        }

        private fun drain(state: State) {
            if (state.queueDisabled || state.draining) return
            state.draining = true
            while (state.events.isNotEmpty()) {
                val (entry, code) = state.events.removeAt(0)
                for (listener in listOfNotNull(entry.listener, state.listener)) {
                    SpineAnimationState.onEvent(listener, state.id, code, entry.id, entry.name)
                }
            }
            state.draining = false
        }

        private fun isComplete(entry: Entry) = entry.trackTime >= entry.length

        fun trackEntryGetTimeScale(ptr: Long): Float = entry(ptr)?.timeScale ?: 0f
        fun trackEntrySetTimeScale(ptr: Long, value: Float) { entry(ptr)?.timeScale = value }
        fun trackEntryGetMixDuration(ptr: Long): Float = entry(ptr)?.mixDuration ?: 0f
        fun trackEntrySetMixDuration(ptr: Long, value: Float) { entry(ptr)?.mixDuration = value }
        fun trackEntrySetAlpha(ptr: Long, value: Float) { entry(ptr)?.alpha = value }
        fun trackEntryGetTrackTime(ptr: Long): Float = entry(ptr)?.trackTime ?: 0f
        fun trackEntryGetTrackRemainingTime(ptr: Long): Float = entry(ptr)?.let { Math.max(0f, it.length - it.trackTime) } ?: 0f
        fun trackEntryIsComplete(ptr: Long): Boolean = entry(ptr)?.let { isComplete(it) } ?: false
        fun trackEntryGetAnimationName(ptr: Long): String? = entry(ptr)?.name
        fun trackEntryGetReverse(ptr: Long): Boolean = entry(ptr)?.reverse ?: false
        fun trackEntrySetReverse(ptr: Long, value: Boolean) { entry(ptr)?.reverse = value }
        fun trackEntryGetListener(ptr: Long): SpineAnimationStateListener? = entry(ptr)?.listener
        fun trackEntrySetListener(ptr: Long, value: SpineAnimationStateListener?) { entry(ptr)?.listener = value }

        private fun fileName(path: String) = path.substringAfterLast('/').removeSuffix(".skel")

        private fun parseSkeleton(path: String, text: String): SkeletonData {
            val slots = LinkedHashMap<String, String>()
            val skins = HashSet<String>()
            val animations = HashSet<String>()
            for (line in text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                val kind = line.substringBefore(' ')
                val rest = line.substringAfter(' ').trim()
                when (kind) {
                    "slot" -> slots[rest.substringBefore(' ')] = rest.substringAfter(' ', "")
                    "skin" -> skins.add(rest)
                    "anim" -> animations.add(rest)
                }
            }
            return SkeletonData(fileName(path), slots, skins, animations)
        }

        /** Region name to (x, y, width, height); a line with no ":" after a blank line names a page. */
        private fun parseAtlas(text: String): Map<String, FloatArray> {
            val regions = HashMap<String, FloatArray>()
            var region: FloatArray? = null
            var page = true
            for (line in text.lines().map { it.trim() }) {
                if (line.isEmpty()) {
                    page = true
                } else if (!line.contains(':')) {
                    region = if (page) null else FloatArray(4).also { regions[line] = it }
                    page = false
                } else if (region != null) {
                    val at = mapOf("xy" to 0, "size" to 2)[line.substringBefore(':')] ?: continue
                    line.substringAfter(':').split(',').map { it.trim().toFloat() }.toFloatArray().copyInto(region, at)
                }
            }
            return regions
        }
    }
}
