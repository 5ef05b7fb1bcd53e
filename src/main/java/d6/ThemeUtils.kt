package d6

import android.content.Context
import yo.app.R

/**
 * The result follows the configuration of the context passed in.
 */
object ThemeUtils {
    /**
     * True when the device's night mode picks the night resources.
     */
    fun isDarkTheme(context: Context): Boolean = context.resources.getBoolean(R.bool.isNightMode)
}
