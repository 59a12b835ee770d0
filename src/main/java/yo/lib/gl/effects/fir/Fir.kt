package yo.lib.gl.effects.fir

import garland.NewYearMonitor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Ticker

/** A fir made of sprays: they share its ticker and new-year monitor, and play starts or stops their garlands. */
class Fir(val ticker: Ticker, val newYearMonitor: NewYearMonitor) {
    val sprays = mutableListOf<FirSpray>()

    var isPlay = false
        set(value) {
            // The same value returns early, so sprays are not told twice.
            if (field == value) return
            field = value
            sprays.forEach { it.setPlay(value) }
        }

    fun addSpray(dob: DisplayObject, snowVisible: Boolean): FirSpray = FirSpray(this, dob, snowVisible).also { sprays.add(it) }

    fun dispose() {
        sprays.forEach { it.dispose() }
        // The list is cleared after disposing, so a later isPlay change reaches no disposed spray.
        sprays.clear()
    }
}
