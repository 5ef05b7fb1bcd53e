package time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Dates are stored as ISO-8601 text in GMT; 0 stands for an unset date.
 */
object DateUtils {
    /**
     * A new format for each call, since SimpleDateFormat is not thread-safe.
     */
    private fun format(): SimpleDateFormat {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format
    }

    @JvmStatic
    fun nowMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun isUnset(time: Long): Boolean = time == 0L

    /**
     * Null, empty or unreadable text gives 0.
     */
    @JvmStatic
    fun parseDate(text: String?): Long {
        if (text.isNullOrEmpty()) return 0L
        return try {
            // A null parse result also gives 0.
            format().parse(text)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    @JvmStatic
    fun formatDate(time: Long): String? = if (isUnset(time)) null else format().format(time)
}
