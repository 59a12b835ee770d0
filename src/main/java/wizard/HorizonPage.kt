/*
 * Lets the user drag a thumb up and down to set the landscape's horizon level, with a
 * half-transparent red rect drawn from the horizon down to the stage bottom. onStart turns off
 * animation, hides the overlay, enters edit mode, listens for motion on the touch area and inserts
 * the line, thumb and label just above it; onStop undoes each of these. Each primary-pointer
 * position is converted to the content container's local y, clamped to minLevel..maxLevel, laid
 * out, and posted to the clock thread to be written into the landscape manifest.
 */
package wizard

import assets.Assets
import controls.TextButton
import i18n.Translator
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import time.Clock

class HorizonPage(host: WizardController) : Page(host, Page.PageType.HORIZON, Translator.translate("Horizon Level")) {

    /**
     * Clamp range for horizonLevel, in content-container pixels; maxLevel is replaced in onStart
     * by the view's maximum.
     */
    private var minLevel = 0
    private var horizonLevel = 0
    private var maxLevel = 100

    private var dragStartPoint : Point? = null
    /**
     * Global position of the primary pointer during a drag, or null when no drag is active, in
     * which case onLayout centres the thumb horizontally.
     */
    private var currentPoint : Point? = null


    private val label = TextButton().apply {
        name = "message-label"
        applySkin()
        getTextField().setText(Translator.translate("Set horizon level"))
    }


    private lateinit var thumb: Sprite

    /**
     * Scratch point reused by setThumbPosition; its contents are overwritten on every call.
     */
    private val pointBuffer = Point()

    private val horizonLine = ColorRect()

    private val motionListener = object: EventListener<RsMotionEvent> {
        override fun onEvent(e: RsMotionEvent) {

            // A cancel is handled like a release so an interrupted drag still restores the label
            // and layout.
            if (e.isCancelled()) {
                onMotionReset(e)
            } else if (e.isDown()) {
                e.consumed = true
                onDragStart(e)
            } else if (e.isMove()) {
                onDragMove(e)
            } else if (e.isUp()) {
                e.consumed = true
                onDragEnd(e)
            }

        }
    }

    private fun onMotionReset(e: RsMotionEvent) {
        onDragEnd(e)
    }

    /**
     * A down from a non-primary pointer only records dragStartPoint and leaves the thumb and level
     * alone.
     */
    private fun onDragStart(e: RsMotionEvent) {
        val point = Point(e.getX(), e.getY())
        dragStartPoint = point
        if (e.isPrimaryPointer()) {
            currentPoint = point
            setThumbPosition(point)
        }
    }

    /**
     * The event is ignored; clearing currentPoint makes the following refreshLayout put the thumb
     * back at the screen centre.
     */
    private fun onDragEnd(e: RsMotionEvent) {
        currentPoint = null
        label.setVisible(true)
        refreshLayout()
    }

    private fun onDragMove(e: RsMotionEvent) {
        if (e.isPrimaryPointer()) {
            val point = Point(e.getX(), e.getY())
            currentPoint = point
            setThumbPosition(point)
        }
    }

    /**
     * Only the converted y sets the level; the thumb's x comes from currentPoint in onLayout.
     * Example: if global y 400 maps to local y 300, the level becomes 300 before clamping.
     */
    private fun setThumbPosition(point: Point) {
        pointBuffer.copyFrom(point)
        getContentContainer().globalToLocal(pointBuffer, pointBuffer)
        setHorizonLevel(pointBuffer.y.toInt())
        label.setVisible(false)
    }



    private fun getContentContainer() =  getLandscapeController().getContentHolder().getContainer()

    private fun getLandscapeController() = getScreen().getLandscapeController()

    override fun onStart() {

        val controller = getLandscapeController()
        // Animation stays disabled for as long as the page runs and is turned back on in onStop.
        controller.getContext().getRenderer().getAnimationController().setEnabled(false)

        getScreen().getOverlay().setVisible(false)

        getScreen().setEditMode(true, 2)
        getRootContainer().onMotion.addListener(motionListener)
        // Line, label and thumb go right above the touch area; the thumb is inserted at
        // touchAreaIndex + 2 before the label, which pushes it one slot up, so it draws over
        // the label.
        val touchAreaIndex = getScreen().getChildren().indexOf(getScreen().touchArea)
        horizonLine.setColor(0xFF0000)
        horizonLine.setAlpha(0.5f)
        getScreen().addChildAt(horizonLine, touchAreaIndex + 1)
        thumb = Assets.getInstance().getUiAtlas().createSprite("horizon_bubble")
        thumb.setPivotX(thumb.getTexture().getFrame().width() / 2f)
        thumb.setPivotY(thumb.getTexture().getFrame().height() / 2f)
        getScreen().addChildAt(thumb, touchAreaIndex + 2)
        getScreen().addChildAt(label, touchAreaIndex + 2)
        // The bounds are set before setHorizonLevel so the view's current level is clamped against
        // the view's own maximum.
        minLevel = 0
        maxLevel = controller.getLandscapeView().getMaxHorizonLevelPx()
        setHorizonLevel(controller.getLandscapeView().getHorizonLevelPx())
    }

    /**
     * The early return compares the raw value, before clamping, with the stored clamped level; an
     * equal value causes no layout and no manifest write. Example: maxLevel 800 and value 900
     * store 800, and at vector scale 2 the manifest gets 400.
     */
    fun setHorizonLevel(value: Int) {
        if (horizonLevel == value) return
        horizonLevel = value
        if (horizonLevel < minLevel) {
            horizonLevel = minLevel
        }
        if (horizonLevel > maxLevel) {
            horizonLevel = maxLevel
        }
        onLayout()
        // Screen pixels are converted to the manifest's units before saving
        val modelHorizonLevel = horizonLevel / getLandscapeController().getLandscapeView().getVectorScale()
        val landscapeInfo = getLandscapeController().getLandscape().getMainInfo()
        val landscapeManifest = landscapeInfo.manifest
        // The write runs later on the clock thread; modelHorizonLevel is a val captured by the
        // lambda, so later drags do not change what this post writes.
        Clock.getThread().post {
            landscapeManifest.modifySealed {
                landscapeManifest.defaultView.horizonLevel = modelHorizonLevel.toInt()
            }
            // The manifest is flagged as changed in the delta before apply, so the change is
            // reported together with the updated manifest.
            landscapeInfo.requestDelta().setManifest(true)
            landscapeInfo.apply()
        }

    }

    /**
     * The thumb's x follows the pointer converted into screen-local space, or the screen centre
     * when no drag is active; its y and the line's top come from horizonLevel mapped from
     * content-local to global space.
     */
    override fun onLayout() {
        val point = Point()
        val current = currentPoint
        if (current != null) {
            point.copyFrom(current)
            getScreen().globalToLocal(point, point)
            thumb.setX(point.x)
        } else {
            thumb.setX(getScreen().getWidth() / 2f)
        }

        point.x = 0f
        point.y = horizonLevel.toFloat()
        getContentContainer().localToGlobal(point, point)

        horizonLine.setX(0f)
        horizonLine.setY( point.y)
        // The line fills from the horizon to the stage bottom, e.g. stage height 1000 and horizon
        // y 600 give a height of 400.
        horizonLine.setSize(getScreen().getWidth(), getScreen().requireStage().getHeight() - point.y)

        thumb.setY(point.y )
        label.apply()
        label.setX( getScreen().getWidth() / 2f - label.getWidth() / 2f)
        // The thumb's pivot is its centre, so this puts the label's bottom edge at the thumb's top
        // edge.
        label.setY(point.y - thumb.getHeight() / 2 - label.getHeight())
    }

    /**
     * Reverses each change made in onStart.
     */
    override fun onStop() {
        getLandscapeController().getContext().getRenderer().getAnimationController().setEnabled(true)
        getScreen().getOverlay().setVisible(true)
        getScreen().setEditMode(false, 2)
        getRootContainer().onMotion.removeListener(motionListener)
        getScreen().removeChild(horizonLine)
        getScreen().removeChild(thumb)
        getScreen().removeChild(label)

    }




}
