package ui.header

import app.StageContext
import rs.lib.mp.gl.ui.RsButton

/**
 * The header's button with no background of its own. Mirrored (for right-to-left) it is flipped about
 * its x, so it reaches from x leftwards.
 */
class TransparentButton(val stageContext: StageContext) : RsButton() {
    fun setMirrored(value: Boolean) {
        // A scale of -1 flips about x = 0, so a button of width w spans from x down to x - w.
        setScaleX(if (value) -1f else 1f)
    }
}
