/*
 * Logs messages and exceptions to Android's Log, tagged "yo" unless the caller gives a tag.
 */
package core

import android.util.Log

object Trace {
    private const val TAG = "yo"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    /**
     * Gives, for example, "IOException: null" when the exception has no message.
     */
    @JvmStatic
    fun formatError(e: Throwable): String = e.javaClass.simpleName + ": " + e.message

    @JvmStatic
    fun logException(e: Throwable) {
        Log.e(TAG, formatError(e), e)
    }
}
