package ui.header

import app.StageContext
import background.BackgroundSource
import device.DeviceInfo
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.gl.ui.RsContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Stage
import screens.Screen
import settings.UiSettings
import ui.landscape.LandscapeModel
import ui.landscape.LandscapeModel.Mode
import wizard.WizardController
import kotlin.math.abs
import kotlin.math.floor

/**
 * Header bar that lays out an optional primary button at the leading edge, extra buttons at the
 * trailing edge, and a content view in the gap between them. The content is swapped between the
 * shared regular content and a title button, following the landscape model's mode.
 */
class HeaderView(val screen: Screen) : RsContainer() {
    val stageContext: StageContext
        get() = screen.getStageContext()

    val model: LandscapeModel
        get() = stageContext.getLandscapeModel()

    private val viewModel: WizardController
        get() = model.getWizardController()

    private var title: String = "Header"
    var titleSize: Int = 14
    /**
     * Last mode applied by updateMode, starting at REGULAR, so a model already in REGULAR mode
     * produces no change on first attach.
     */
    private var mode: Mode = Mode.REGULAR
    var buttonSize: Int = 0
    var leftButton: RsButton
    var rightButton: RsButton
    private var primaryButton: RsButton? = null
    private var extraButtons: Array<RsButton>

    val regularContent: HeaderContent

    private var content: RsContainer? = null

    private var edgeInset: Float = 0f
    private var topOffset: Float = 0f
    private var backgroundSource: BackgroundSource? = null

    private val modeWatcher: ModeWatcher

    private var skin: DisplayObject? = null


    init {
        // Button size scales with display density; for example, scale 2 gives 96, or 140 on a
        // large screen.
        val scale = screen.requireStage().getMetrics().getScale()
        buttonSize = (48 * scale).toInt()
        if (DeviceInfo.isLargeScreen()) {
            buttonSize = (70 * scale).toInt()
        }
        leftButton = TransparentButton(stageContext).apply {
            name = "yo-transparent-button"
            initialize()
            setMirrored(UiSettings.isRtl)
            setPadding(8 * scale)
            setSelected(false)
        }
        addChild(leftButton)
        rightButton = RsButton().apply {
            name = "yo-transparent-button"
        }
        addChild(rightButton)
        // When neither device flag is set, primaryButton stays null and doLayout positions no
        // leading button.
        if (DeviceInfo.isLeftButtonPrimary()) primaryButton = leftButton
        else if (DeviceInfo.isRightButtonPrimary()) {
            primaryButton = rightButton
            leftButton.setVisible(false)
        }
        val extraButtons = mutableListOf<RsButton>()
        // The right button is left out of the trailing set when it is primary, so it is never laid
        // out twice.
        if (!DeviceInfo.isRightButtonPrimary()) {
            extraButtons += rightButton
        }
        this.extraButtons = extraButtons.toTypedArray()

        regularContent = HeaderContent(this)
        setContent(regularContent)

        modeWatcher = ModeWatcher(this).apply { start() }
    }

    /**
     * The cast holds only while content is the edit-mode title button, which is the only time the
     * title-change listener is subscribed.
     */
    private fun updateContentButton() {
        val button = content as RsButton
        button.getLabel().setText(viewModel.getLandscapeTitle())
    }

    private fun updateMode() {
        if (mode === model.getMode()) return

        // Exactly one title-change subscription exists while in EDIT_LANDSCAPE. Removal matches
        // because bound references to the same function on the same instance compare equal.
        if (mode === Mode.EDIT_LANDSCAPE) {
            viewModel.getOnLandscapeTitleChange().remove(::onEditLandscapeTitleChange)
        }
        if (model.getMode() === Mode.EDIT_LANDSCAPE) {
            viewModel.getOnLandscapeTitleChange().add(::onEditLandscapeTitleChange)
        }

        mode = model.getMode()

        val newContent: RsContainer = when(model.getMode()) {
            Mode.REGULAR -> regularContent
            Mode.EDIT_LANDSCAPE -> {
                // A new title button is built on each entry into edit mode.
                RsButton().apply {
                    name = "yo-transparent-button"
                    initialize()
                    style = if (!DeviceInfo.isLeftButtonPrimary()) 1 else 0
                    onClick.add { viewModel.onTitleClick() }
                    getLabel().setText(viewModel.getLandscapeTitle())
                }
            }
        }
        setContent(newContent)
        rightButton.setVisible(model.getMode() === Mode.REGULAR)
        rightButton.apply()
        leftButton.setSelected(DeviceInfo.isLeftButtonPrimary() && model.getMode() === Mode.EDIT_LANDSCAPE)
    }

    fun setSkin(newSkin: DisplayObject) {
        skin?.let { removeChild(it) }
        skin = newSkin
        // Index 0 keeps the skin behind the buttons and content.
        addChildAt(newSkin, 0)
        invalidate()
    }

    fun setContent(newContent: RsContainer?) {
        content?.let { removeChild(it) }
        content = newContent
        newContent?.let { addChild(newContent) }
        invalidate()
    }

    /**
     * If the header is disposed while in edit mode, this drops the title subscription so the view
     * model stops calling back into it.
     */
    override fun doDispose() {
        if (mode === Mode.EDIT_LANDSCAPE) viewModel.getOnLandscapeTitleChange().remove(::onEditLandscapeTitleChange)
        regularContent.dispose()
        modeWatcher.dispose()
        super.doDispose()
    }

    override fun getDisplayName(): String {
        return title
    }

    override fun doLayout() {
        val stage: Stage = this.stage ?: return
        // Layout is skipped until the header is on a stage and has a width.
        if (getWidth() == 0f) return

        // Children are sized and centred only within the area below topOffset.
        val headerHeight = getHeight() - topOffset
        val isRtl = UiSettings.isRtl
        val scale = stage.getMetrics().getScale()

        val localSkin = skin
        if (localSkin != null) {
            localSkin.setX(0f)
            localSkin.setY(0f)
            DisplayUtil.setSize(localSkin, getWidth(), getHeight())
        }
        val direction = if (isRtl) -1 else 1

        // fromX is the running leading edge. In LTR with edgeInset 10.6 and a primary width of 96,
        // it goes 10, then 106.
        var fromX = if (isRtl) {
            getWidth() - edgeInset
        } else {
            floor(edgeInset)
        }.toInt()

        primaryButton?.let { primaryButton ->
            if (primaryButton.isVisible()) {
                primaryButton.validate()
                primaryButton.setHeight(headerHeight)
                primaryButton.setX(fromX.toFloat())
                primaryButton.setY(floor(topOffset + (headerHeight / 2f - primaryButton.getHeight() / 2f)))
                fromX += (primaryButton.getWidth() * direction).toInt()
            }
        }

        var toX = if (isRtl) 0 else getWidth().toInt()
        val gap = (0 * scale).toInt()
        // Buttons are placed from the trailing edge inward. In LTR, toX is reduced before setX so
        // the button's right side lands on the previous edge.
        for (button in extraButtons.reversed()) {
            if (!button.isVisible()) continue
            button.setHeight(headerHeight)
            button.validate()
            if (!isRtl) {
                toX -= button.getWidth().toInt()
            }
            button.setX(toX.toFloat())
            if (isRtl) {
                toX += button.getWidth().toInt()
            }
            toX -= (gap * direction)
            button.setY(topOffset)
        }

        content?.let { content ->
            content.validate()
            // Content fills the gap between the two edges. With width 400, fromX 106 and one
            // 96-wide trailing button, toX is 304, so the content is 198 wide at x 106.
            content.setWidth(abs(toX - fromX).toFloat())
            content.setHeight(headerHeight)
            // Validated again after resizing, so the height used for vertical centring matches the
            // new size.
            content.validate()
            content.setX(minOf(fromX, toX).toFloat())
            content.setY(floor(topOffset + (headerHeight / 2f - content.getHeight() / 2f)))
        }
    }

    override fun doSetInteractive(interactive: Boolean) {
        super.doSetInteractive(interactive)
        primaryButton?.setInteractive(interactive)
        for (b in extraButtons) b.setInteractive(interactive)
    }

    override fun doStageAdded() {
        // The mode is synced first, because it may have changed while off stage with no listener
        // attached.
        updateMode()
        model.getOnModeChange().add(::onWindowModeChange)
        super.doStageAdded()
    }

    override fun doStageRemoved() {
        stageContext.getLandscapeModel().getOnModeChange().remove(::onWindowModeChange)
        super.doStageRemoved()
    }

    private fun onEditLandscapeTitleChange(e: Any) {
        updateContentButton()
    }

    private fun onWindowModeChange(e: Any) {
        updateMode()
    }

    /**
     * This does not invalidate; the new offset applies on the next layout pass.
     */
    fun setTopOffset(value: Float) {
        topOffset = value
    }

    fun setEdgeInset(value: Float) {
        edgeInset = value
    }

    fun setBackgroundSource(source: BackgroundSource?) {
        backgroundSource = source
    }
}
