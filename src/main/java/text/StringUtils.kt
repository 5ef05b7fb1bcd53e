package text

import java.io.InputStream

object StringUtils {
    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun endsWith(text: String, suffix: String): Boolean = text.endsWith(suffix)

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives "".
     */
    @JvmStatic
    fun readStream(stream: InputStream?): String = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
}
