package i18n

/**
 * Translates the app's English texts. No other language is bundled, so a text is its own
 * translation.
 */
object Translator {
    /**
     * Every string comes back unchanged.
     */
    @JvmStatic
    fun translate(s: String): String = s
}
