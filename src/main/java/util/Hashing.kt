package util

/** Hashes of strings for cache keys (32-bit FNV-1a). */
object Hashing {
    /** One hash over all the parts in order; a 0 char between parts keeps ["ab", "c"] apart from ["a", "bc"]. */
    fun hash(parts: Array<String>): UInt {
        var h = 2166136261u
        for (c in parts.joinToString("\u0000")) {
            // The UInt multiply wraps mod 2^32, and each UTF-16 char is one step.
            h = (h xor c.code.toUInt()) * 16777619u
        }
        return h
    }
}
