/*
 * Builds the village landscape part. Once it is attached, it wires up the scene's buttons and
 * starts Spine loads for the dog, the grandpa, optional chickens and a debug-only horse. Each
 * successful load becomes a CreatureSkeleton, built in a block posted to
 * landscape.threadController. The door skeleton comes from the preload task instead, which stores
 * its SpineObject in spineObject for addDoor to use during attach. grandpaActor and dogActor are
 * lateinit and only assigned inside those posted blocks, so the handlers that use them check
 * isInitialized first. Detaching stops the chicken schedule, disposes the container and removes
 * the context listener.
 */
package village2

import app.spine.*
import creature.CreatureSkeleton
import font.Fonts
import kotlin.random.Random
import landscapecontext.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorUtil
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.spine.SpineLoadTask
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import spineactor.SpineActorSpec
import text.TextFieldFactory
import text.TextFormat
import util.Environment
import w5.Logger
import util.getMainThreadController
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.SpineDownloadForLandscapeTask

class VillageLandscape(path: String) : LandscapePart(path) {
    /**
     * Only assigned by addBall, which doAfterAttach calls only when isBallVisible() is true;
     * reading ball otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var ball: LandscapeActor
    lateinit var grandpaActor: CreatureSkeleton
    private lateinit var dogActor: CreatureSkeleton

    /**
     * Set by the preload task's finish callback only on success; stays null if that task fails or
     * is cancelled, and addDoor then adds no door.
     */
    private var spineObject: SpineObject? = null

    /**
     * Counts grandpa taps; the value modulo 5 picks the next skin, so the skins cycle in a fixed
     * order.
     */
    private var skinIndex = 0
    private val skinListener = object : EventListener<RsMotionEvent> {
        override fun onEvent(e: RsMotionEvent) {
            val spineObject = (grandpaActor.getSpec().getDisplayObject() as SpineObject)
            // Post-increment uses the old value: the first tap gives index 0 ("holiday"), the
            // fifth gives 4 ("normal"), and the sixth gives 5 % 5 = 0, so the cycle starts again
            // at "holiday".
            val index = skinIndex++
            val skinName = when (index % 5) {
                0 -> "holiday"
                1 -> "naked_flowers"
                2 -> "naked_gray"
                3 -> "naked_strip"
                4 -> "normal"
                else -> ""
            }
            if (skinName != "") {
                spineObject.skeleton.setSkin(skinName)
            }
        }
    }

    private fun addDoor() {
        // Returns early when the preload did not produce a door skeleton, so a failed preload only
        // loses the door rather than failing attach.
        val spineObject = spineObject ?: return
        val actorSpec = SpineActorSpec(spineObject)
        actorSpec.setAnimation("idle")
        val actor = CreatureSkeleton(view, actorSpec)
        actor.name = "door"
        actor.zOrderUpdateEnabled = true
        actor.scale = 0.85f
        actor.worldX = -2f
        actor.worldY = -5f
        actor.worldZ = 456f
        actor.setup()
        actor.onMotion.add { event ->
            if ((event as RsMotionEvent).isTap() && !context.ticker.isPaused() && ::grandpaActor.isInitialized && grandpaActor.script != null) {
                val script = grandpaActor.script
                (script as? CreatureBehavior)?.runIdleAfterWait()
            }
        }
        container.addChild(actor)
    }


    private fun addBall() {
        val ballShape = Circle()
        ballShape.setColor(0xffff00)
        ballShape.setSize(20f)
        // Putting pivotY at the circle's full height anchors the ball by its bottom edge; the text
        // field below copies this pivot so both share the same vertical anchor.
        ballShape.pivotY = ballShape.getHeight()
        ball = LandscapeActor(view, ballShape)
        ball.name = "ball"
        ball.zOrderUpdateEnabled = true

        val fieldFormat = TextFormat(Fonts.getDefaultFont(), 15)
        val textField = TextFieldFactory.create(fieldFormat)
        textField.setText("")
        textField.x = 10f
        textField.pivotY = ballShape.pivotY
        ball.addChild(textField)
        container.addChild(ball)
        ball.worldZ = 210f
        ball.worldX = 0f
        ball.worldY = 0f
    }

    private fun addButtons() {
        // The cast throws if the container has no child named "buttons" or it isn't a Container,
        // so the scene's layout must provide it before attach.
        val buttons = container.getChildByName("buttons") as Container
        val houseButton = buttons.getChildByName("house")
        houseButton.isInteractive = true
        houseButton.onMotion.add {
            val event = it as RsMotionEvent
            // grandpaActor is only assigned once its load task succeeds; a tap before that is ignored.
            if (event.isTap() && ::grandpaActor.isInitialized) {
                grandpaActor.runScript(IntroSceneActor(grandpaActor))
            }
        }
        val fishButton = buttons.getChildByName("fish")
        fishButton.isInteractive = true
        fishButton.onMotion.add {
            val event = it as RsMotionEvent
            // Same guard as the house button: ignored until the grandpa load has posted its actor.
            if (!event.isTap() || !::grandpaActor.isInitialized) return@add
            grandpaActor.runScript(FishingActor(grandpaActor))
        }
        val dogButton = buttons.getChildByName("dog")
        dogButton.isInteractive = true
        dogButton.onMotion.add {
            val event = it as RsMotionEvent
            // Each tap starts a new WalkScheduler on the dog, replacing whatever script
            // runRunScript had set there before.
            if (!event.isTap() || !::dogActor.isInitialized) return@add
            dogActor.runScript(WalkScheduler(dogActor))
        }

        val horseButton = buttons.getChildByName("horse")
        horseButton.isInteractive = true
        horseButton.onMotion.add {
            val event = it as RsMotionEvent
            if (event.isTap()) {
                // Every tap starts a fresh load and adds another horse; earlier horses are not
                // removed.
                loadHorse("content://landscape/village2/horse.zip")
            }
        }

        val workoutButton = buttons.getChildByName("workout")
        workoutButton.isInteractive = true
        workoutButton.onMotion.add {
            val event = it as RsMotionEvent
            if (event.isTap() && ::grandpaActor.isInitialized) {
                // Random.nextInt(3) gives 0, 1 or 2, so a workout tap picks one of three values,
                // while the yoga button below always passes 2.
                grandpaActor.runScript(FitnessCreature(grandpaActor, Random.nextInt(3)))
            }
        }

        val yogaButton = buttons.getChildByName("yoga")
        yogaButton.isInteractive = true
        yogaButton.onMotion.add {
            val event = it as RsMotionEvent
            if (event.isTap() && ::grandpaActor.isInitialized) {
                grandpaActor.runScript(FitnessCreature(grandpaActor, 2))
            }
        }
    }

    private fun loadChicken(chickenPart: String, locationId: String) {
        // Each call creates its own task, so calling it five times loads the same archive five
        // times and produces five independent actors.
        val loadTask = SpineLoadTask(landscape.renderer, locationId, chickenPart, arrayOf("$chickenPart.skel"))
        loadTask.onFinishCallbackFun = fun(event: TaskEvent) {
            // A cancelled or failed load just returns, so a missing chicken adds nothing and
            // raises no error.
            if (loadTask.isCancelled || !loadTask.isSuccess) return
            val spineObject = checkNotNull(loadTask.obj)

            // Actor creation and container changes are posted to landscape.threadController, so
            // they run on that controller's thread rather than inside the task callback.
            landscape.threadController.post {
                spineObject.isPlaying = true
                spineObject.setDefaultMix(0.1f)
                val actorSpec = SpineActorSpec(spineObject)
                actorSpec.setAnimation("walk")
                val actor = CreatureSkeleton(view, actorSpec)
                actor.name = "chicken"
                actor.zOrderUpdateEnabled = true
                actor.scale = 0.1f
                actor.isInteractive = false
                actor.setup()
                actor.runScript(ChickenController(actor))
                container.addChild(actor)
            }
        }
        loadTask.start()
    }

    private fun loadDog(locationId: String) {
        val isFromContent = locationId.startsWith("content://")
        val loadTask = if (isFromContent) {
            SpineLoadTask(landscape.renderer, locationId, "dog", arrayOf("dog.skel"))
        } else {
            SpineDownloadForLandscapeTask(landscape, "dog", arrayOf("dog.skel"), locationId, 0)
        }
        loadTask.onFinishCallbackFun = fun(event: TaskEvent) {
            if (loadTask.isCancelled || !loadTask.isSuccess) return
            val spineObject = checkNotNull(
                if (isFromContent) (loadTask as SpineLoadTask).obj else (loadTask as SpineDownloadForLandscapeTask).obj
            )

            landscape.threadController.post {
                val dogSpec = SpineActorSpec(spineObject)
                dogSpec.setAnimation("walk/default")
                // dogActor becomes initialized only here, which is why the dog button checks
                // isInitialized before using it.
                dogActor = CreatureSkeleton(view, dogSpec)
                dogActor.name = "dog"
                dogActor.zOrderUpdateEnabled = true
                dogActor.scale = 0.06f
                dogActor.worldX = -54f
                dogActor.worldY = 0f
                dogActor.worldZ = 326f
                dogActor.setup()
                dogActor.runScript(WalkScheduler(dogActor))
                container.addChild(dogActor)
            }
        }
        loadTask.start()
    }

    private fun createGrandpaTask(locationId: String): SpineLoadTask {
        // Loads door.skel, not grandpa's own skeletons; the result feeds addDoor through the
        // spineObject field instead of creating an actor here.
        val loadTask = SpineLoadTask(landscape.renderer, locationId, "old_man", arrayOf("door.skel"))
        loadTask.onFinishCallbackFun = fun(event: TaskEvent) {
            if (loadTask.isCancelled || !loadTask.isSuccess) return
            spineObject = checkNotNull(loadTask.obj)
        }
        return loadTask
    }

    private fun loadGrandpa(locationId: String) {
        Logger.d("loadGrandpa(), fileName=$locationId")
        // Loads two skeleton files from the same archive into one SpineObject; the fisherman data
        // sits alongside the walking man.
        val loadTask = SpineLoadTask(landscape.renderer, locationId, "old_man", arrayOf("man.skel", "fisherman.skel"))
        loadTask.onFinishCallbackFun = fun(event: TaskEvent) {
            Logger.d("Grandpa task isSuccess=${loadTask.isSuccess}")
            if (loadTask.isCancelled || !loadTask.isSuccess) return
            val spineObject = checkNotNull(loadTask.obj)

            landscape.threadController.post {
                spineObject.isPlaying = true
                spineObject.setDefaultMix(0.1f)
                spineObject.skeleton.setSkin("holiday")
                // The same transform array is applied to the "hat", "hat_1" and "wite" slots.
                spineObject.setSlotColorTransform("hat", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
                spineObject.setSlotColorTransform("hat_1", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
                spineObject.setSlotColorTransform("wite", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
                val actorSpec = SpineActorSpec(spineObject)
                actorSpec.setAnimation("walk/walk")

                // grandpaActor is assigned only in this posted block, so the isInitialized guards
                // in addButtons and addDoor stay false until this has run.
                grandpaActor = CreatureSkeleton(view, actorSpec)
                Logger.d("grandpaActor=$grandpaActor")
                grandpaActor.name = "grandpa"
                grandpaActor.zOrderUpdateEnabled = true
                grandpaActor.scale = 0.5f
                grandpaActor.worldX = 0f
                grandpaActor.worldZ = 400f
                grandpaActor.setup()
                // skinListener is attached here, after the skeleton exists, because it reads
                // grandpaActor's display object on every tap.
                grandpaActor.onTap.addListener(skinListener)
                grandpaActor.runScript(CreatureBehavior(grandpaActor))
                container.addChild(grandpaActor)
            }
        }
        loadTask.start()
    }

    private fun loadHorse(locationId: String) {
        val loadTask = SpineLoadTask(landscape.renderer, locationId, "horse", arrayOf("horse.skel"))
        loadTask.onFinishCallbackFun = fun(event: TaskEvent) {
            if (loadTask.isCancelled || !loadTask.isSuccess) return
            val spineObject = checkNotNull(loadTask.obj)

            landscape.threadController.post {
                spineObject.isPlaying = true
                spineObject.setDefaultMix(0.1f)
                val actorSpec = SpineActorSpec(spineObject)
                actorSpec.setAnimation("walk")
                val actor = CreatureSkeleton(view, actorSpec)
                actor.name = "horse"
                actor.zOrderUpdateEnabled = true
                actor.scale = 0.06f
                actor.setup()
                actor.runScript(WalkingCreature(actor))
                container.addChild(actor)
            }
        }
        loadTask.start()
    }

    private fun onLandscapeContextChange(e: DeltaEvent) {
        val delta = e.delta as LandscapeContextDelta
        // Chickens are only woken when the whole context changed or its time part changed; other
        // deltas are ignored.
        if (delta.all || delta.time) {
            ChickenController.wakeChickens(view)
        }
    }

    override fun detach() {
        // Stops the chicken schedule before the base detach runs; startChickenSchedule in
        // doAfterAttach is its counterpart.
        ChickenController.stopChickenSchedule()
        super.detach()
    }

    override fun doAfterAttach() {
        super.doAfterAttach()
        ActorUtil.setupContainer(container)
        // The cast throws ClassCastException unless the owning landscape is a VillageLandscape2.
        if ((landscape as VillageLandscape2).isBallVisible()) {
            addBall()
        }
        addButtons()
        // Uses a bound function reference, and doDetach removes that same reference.
        landscape.context.onChange.add(::onLandscapeContextChange)

        // Empty callback queued on the main thread controller
        getMainThreadController().post {
        }

        loadDog("content://landscape/village2/dog.zip")
        loadGrandpa("content://landscape/village2/grandpa.zip")

        // Happens roughly half the time: nextInt(3, 5) excludes 5, so 3 or 4 chickens are loaded,
        // plus one rooster from the same archive, for 4 or 5 loads in total.
        if (Random.nextFloat() > 0.5f) {
            val count = Random.nextInt(3, 5)
            for (i in 0 until count) {
                loadChicken("chicken", "content://landscape/village2/chicken.zip")
            }
            loadChicken("rooster", "content://landscape/village2/chicken.zip")
        }

        if (Environment.isDebug) {
            loadHorse("content://landscape/village2/horse.zip")
        }

        // Runs after the preload has had its chance to set spineObject; if that has not happened
        // yet, no door is added.
        addDoor()
        ChickenController.startChickenSchedule(view)
    }

    override fun doCreatePreloadTask(): Task {
        val preloadTask = CompositeTask()

        preloadTask.add(
            createGrandpaTask("content://landscape/village2/grandpa.zip")
        )

        // Started here and returned already running; its only child is the door task from
        // createGrandpaTask.
        preloadTask.start()
        return preloadTask
    }


    override fun doDetach() {
        // Checks isDisposed first, so a container that is already disposed is not disposed again.
        if (!container.isDisposed)
            container.dispose()
        landscape.context.onChange.remove(::onLandscapeContextChange)

        super.doDetach()
    }
}
