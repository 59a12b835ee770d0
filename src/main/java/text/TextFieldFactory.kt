package text

import rs.lib.mp.pixi.TextField

/** Makes text fields of a format. */
object TextFieldFactory {
    /**
     * Only the size is applied; the typeface is not used here.
     */
    fun create(format: TextFormat): TextField = TextField().apply { setFontSize(format.size.toFloat()) }
}
