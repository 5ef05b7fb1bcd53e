package rs.lib.mp.pixi

/**
 * 320 dpi gives 2.0, and 240 gives 1.5.
 */
object DpiUtil {
    /**
     * 160 dpi is scale 1.
     */
    fun toScale(dpi: Int): Float = dpi / 160f
}
