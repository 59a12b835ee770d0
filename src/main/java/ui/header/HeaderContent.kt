package ui.header

import rs.lib.mp.gl.ui.RsContainer
import rs.lib.mp.pixi.TextField

/** The header's content in regular mode: the header's title, centred. */
class HeaderContent(header: HeaderView) : RsContainer() {
    private val label = TextField()

    init {
        // The text is read once at construction, so a later name change is not shown.
        label.setText(header.getDisplayName())
        addChild(label)
    }

    override fun doLayout() {
        label.setX((getWidth() - label.getWidth()) / 2f)
        label.setY((getHeight() - label.getHeight()) / 2f)
    }
}
