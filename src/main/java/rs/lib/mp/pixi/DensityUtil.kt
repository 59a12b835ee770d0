package rs.lib.mp.pixi

/** Converts a screen density to the scale of one dp in px. */
object DensityUtil {
    /**
     * 160 dpi is one px per dp. Example: 480 dpi gives a scale of 3.
     */
    @JvmStatic
    fun toScale(dpi: Int): Float = dpi / 160f
}
