/*
 * Plays grandpa's Spine object, loaded fresh in setUp for each test, and checks that animation
 * state, events, mixes, skins, attachments, colours and skeleton swaps reach the native runtime.
 * update() advances the state by the given seconds. The listener records each event as name:type
 * in heard. api reads values back from the native side by the object's handle.
 */
package rs.lib.mp.spine

import android.os.Looper
import core.NativeLib
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer

@RunWith(RobolectricTestRunner::class)
class SpineObjectTest {
    private lateinit var renderer: MpPixiRenderer
    private lateinit var obj: SpineObject
    private val heard = mutableListOf<String>()
    private val api = NativeLib.get().api()

    private fun listener() = object : SpineAnimationStateListener() {
        override fun onEvent(state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, name: String) {
            // In these tests, type 0 comes when an entry starts, 3 when it completes and 2 when it
            // ends.
            heard.add("$name:$eventType")
        }
    }

    @Before
    fun setUp() {
        SpineLoadTask.loadingObjects.clear()
        renderer = newRenderer()
        val task = grandpaTask(renderer)
        awaitFrames(task)
        obj = task.obj!!
    }

    @Test
    fun animationsPlayQueueAndComplete() {
        // walk/walk lasts 2 s here: after 1.5 s, 0.5 s remain. joy is queued behind it at double
        // speed.
        val walk = obj.setAnimation(0, "walk/walk", loop = false, queue = false)
        walk.listener = listener()
        val joy = obj.setAnimation(0, "joy", loop = false, queue = true, timeScale = 2f)
        assertEquals("walk/walk", obj.state.getCurrent(0)!!.animationName)
        obj.update(1.5f)
        assertEquals(1.5f, walk.trackTime, 0f)
        assertEquals(0.5f, walk.trackRemainingTime, 1e-6f)
        assertFalse(walk.isComplete)
        obj.update(0.5f)
        assertTrue(walk.isComplete())
        // Only walk's entry has the listener; completing at 2 s gives type 3, ending gives 2, and
        // joy then becomes current.
        assertEquals(listOf("walk/walk:3", "walk/walk:2"), heard)
        assertEquals("joy", obj.state.getCurrent(0)!!.animationName)
        // At time scale 2, a 0.5 s update moves joy's track time to 1.
        obj.update(0.5f)
        assertEquals(1f, joy.trackTime, 0f)
        // A set replaces the current entry and drops the queue.
        obj.setAnimation(0, "joy", loop = false, queue = true)
        obj.setAnimation(0, "stretch", loop = true, queue = false)
        obj.update(4.5f)
        assertEquals("stretch", obj.state.getCurrent(0)!!.getAnimationName())
        assertTrue(obj.setAnimation(1, "no such animation", loop = false, queue = false).isNull)
    }

    @Test
    fun loopsCompleteEachTimeAndStateListenerHearsEveryEntry() {
        obj.state.setListener(listener())
        obj.setAnimation(2, "walk/walk", loop = true, queue = false)
        // One 4.5 s update gives the looping walk one start and one complete event; another update
        // ends on a complete again.
        obj.update(4.5f)
        assertEquals(listOf("walk/walk:0", "walk/walk:3"), heard)
        obj.update(2f)
        assertEquals("walk/walk:3", heard.last())
        // After a mix to empty over 0.2 s, a 0.3 s update leaves track 2 with no entry.
        obj.setEmptyAnimation(2, queue = false, mixDuration = 0.2f)
        obj.update(0.3f)
        assertNull(obj.state.getCurrent(2))
        obj.setAnimation(1, "joy", loop = false, queue = false)
        // Clearing the tracks ends joy, and its end event is heard on the next update.
        obj.state.clearTracks()
        obj.update(0f)
        assertEquals("joy:2", heard.last())
        assertNull(obj.state.getCurrent(1))
    }

    @Test
    fun playingObjectAdvancesWithTheFrameLoop() {
        renderer.stage.addChild(obj)
        val walk = obj.setAnimation(0, "walk/walk", loop = true, queue = false)
        // Without isPlaying the frame loop leaves the track at 0; once it is set, 500 ms of frames
        // move it to about 0.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0f, walk.trackTime, 0f)
        obj.isPlaying = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0.5f, walk.trackTime, 0.05f)
    }

    @Test
    fun mixesSkinsAttachmentsAndColorsReachTheRuntime() {
        obj.setDefaultMix(0.1f)
        obj.setMix("walk/walk", "joy", 0.4f)
        obj.setAnimation(0, "walk/walk", loop = true, queue = false)
        // The 0.4 s mix set for walk to joy wins over the default; joy to stretch has no mix of
        // its own and gets the default 0.1 s.
        assertEquals(0.4f, obj.setAnimation(0, "joy", loop = false, queue = false).mixDuration, 0f)
        assertEquals(0.1f, obj.setAnimation(0, "stretch", loop = false, queue = false).getMixDuration(), 0f)

        assertEquals("", obj.skeleton.getSkin())
        obj.skeleton.setSkin("holiday")
        assertEquals("holiday", obj.skeleton.getSkin())
        obj.skeleton.setSkin("no such skin")
        // Setting an unknown skin clears the skin rather than keeping holiday.
        assertEquals("", obj.skeleton.getSkin())

        obj.setAttachment("hat", "head")
        assertEquals(12f, obj.getSubTextureForSlot("hat")!!.frame.height, 0f)
        // An empty attachment name clears the slot, so it has no region.
        obj.setAttachment("hat", "")
        assertNull(obj.getSubTextureForSlot("hat"))

        val ct = floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f)
        obj.setSlotColorTransform("wite", ct)
        assertArrayEquals(ct, api.slotColorOf(obj.handle, "wite"), 0f)
        obj.setColor(0xff0000)
        // setColor takes 0xRRGGBB and alpha 2 is held as 1, so colorOf reads red 1, green 0, blue
        // 0, alpha 1, then four zeros.
        obj.alpha = 2f
        assertArrayEquals(floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f), api.colorOf(obj.handle), 0f)
        obj.setAlpha(0.5f)
        assertEquals(0.5f, api.colorOf(obj.handle)!![3], 0f)
    }

    @Test
    fun setSkeletonSwapsSkeletonAndKeepsSkin() {
        obj.skeleton.setSkin("naked_gray")
        val man = obj.skeleton.cptr
        // Switching to the fisherman skeleton gives a new native skeleton and keeps the skin. Only
        // the current skeleton's animations can be set, so fishing_start works and joy does not
        // until man.skel is set back by its path.
        obj.setSkeleton("fisherman")
        assertTrue(obj.skeleton.cptr != man && obj.isLoaded())
        assertEquals("naked_gray", obj.skeleton.getSkin())
        assertFalse(obj.setAnimation(0, "fishing_start", loop = false, queue = false).isNull)
        assertTrue(obj.setAnimation(0, "joy", loop = false, queue = false).isNull)
        obj.setSkeleton("village2/man.skel")
        assertFalse(obj.setAnimation(0, "joy", loop = false, queue = false).isNull)
        assertEquals("naked_gray", obj.skeleton.getSkin())
    }
}
