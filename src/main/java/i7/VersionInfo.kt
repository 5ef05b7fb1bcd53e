/*
 * Each getter reads the AppContainer's context afresh, and nothing is cached.
 */
package i7

import android.content.res.Configuration
import app.AppContainer

/**
 * The app's version and the kind of device it runs on.
 */
class VersionInfo {
    companion object {
        private val configuration: Configuration
            get() = AppContainer.geti().context.resources.configuration

        val versionString: String
            get() {
                val context = AppContainer.geti().context
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // For example, versionName 1.2 and versionCode 45 give "1.2 (45)".
                return "${info.versionName} (${info.versionCode})"
            }

        /**
         * The smallest width is in dp, so 600 or more counts as a tablet whichever way the device
         * is turned.
         */
        val isTablet: Boolean
            get() = configuration.smallestScreenWidthDp >= 600

        val isPhone: Boolean
            get() = !isTablet && !isDesktop()

        val screenHeight: Int
            get() = AppContainer.geti().context.resources.displayMetrics.heightPixels

        /**
         * Masks the type bits of uiMode and compares them with desk mode.
         */
        fun isDesktop(): Boolean = configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_DESK
    }
}
