/*
 * Reads the screen density in dpi from the container's context.
 */
package i7

import app.AppContainer

object AppContext {
    fun getDpi(): Int = AppContainer.geti().context.resources.displayMetrics.densityDpi
}
