/*
 * Android logging facade by level; calls without a tag use "yo".
 */
package platform

import android.util.Log as AndroidLog

object Log {
    private const val TAG = "yo"

    @JvmStatic
    fun debug(tag: String, message: String) {
        AndroidLog.d(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        AndroidLog.i(tag, message)
    }

    @JvmStatic
    fun error(message: String) {
        AndroidLog.e(TAG, message)
    }

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) {
        // String.format runs first and throws on a pattern that doesn't fit the arguments.
        AndroidLog.e(tag, String.format(format, *args))
    }

    @JvmStatic
    fun log(message: String) {
        AndroidLog.i(TAG, message)
    }

    @JvmStatic
    fun logException(e: Throwable) {
        // The stack trace is passed along with the Throwable argument.
        AndroidLog.e(TAG, e.toString(), e)
    }
}
