package garland

import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Ticker

/**
 * The lights of a garland container: each child is a lamp. The lamps are lit (visible) only while the
 * new-year monitor tells the season; while playing they blink on the ticker, every other lamp in turn.
 * updateLight gives the lamps the scene's colour transform; with glow, lit lamps keep their own colours.
 */
class Garland(private val container: Container, private val ticker: Ticker) {
    var newYearMonitor: NewYearMonitor? = null
        set(value) {
            field = value
            // Runs update at once, so a new monitor shows or hides the lamps immediately.
            update()
        }

    var isPlay = false
        set(value) {
            // This guard keeps the tick listener from being added twice.
            if (field == value) return
            field = value
            if (value) ticker.onTick.add(onTick) else ticker.onTick.remove(onTick)
            update()
        }

    private var phase = 0
    private var phaseMs = 0f
    private var transform: FloatArray? = null
    private var glow = false

    private val onTick: (Event) -> Unit = {
        phaseMs += ticker.deltaMs
        if (phaseMs >= BLINK_MS) {
            // Keeps the overshoot: 520 ms into a 500 ms phase leaves 20 ms.
            phaseMs %= BLINK_MS
            // Alternates between 0 and 1, swapping which half of the lamps is lit.
            phase = 1 - phase
        }
        update()
    }

    fun updateLight(ct: FloatArray?, glow: Boolean) {
        transform = ct
        this.glow = glow
        update()
    }

    fun dispose() {
        // Goes through isPlay's setter, which removes the tick listener.
        isPlay = false
    }

    private fun update() {
        val season = newYearMonitor?.isNewYear() == true
        container.children.forEachIndexed { i, lamp ->
            val lit = season && (!isPlay || (i + phase) % 2 == 0)
            lamp.isVisible = lit
            // With glow, lit lamps take no transform and keep their own colours; the rest get the
            // scene's.
            lamp.colorTransform = if (lit && glow) null else transform
        }
    }

    companion object {
        const val BLINK_MS = 500f
    }
}
