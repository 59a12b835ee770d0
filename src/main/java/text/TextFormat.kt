package text

import android.graphics.Typeface

/** How a text looks: its font and its size in px. */
class TextFormat(val font: Typeface, val size: Int)
