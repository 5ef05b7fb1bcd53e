package resource

import android.content.Context
import d6.ThemeUtils

/**
 * Resource state the app reads at start: whether the night resources are in use.
 */
class ResourceManager(private val context: Context) {
    /**
     * False until load() runs, whatever mode the device is in.
     */
    var isNightMode = false
        private set

    fun load() {
        isNightMode = ThemeUtils.isDarkTheme(context)
    }
}
