package db

import android.os.Environment
import java.io.File

/**
 * Where the files of each kind were kept before the move to permitted storage: location 1 holds
 * the user's own landscapes, location 4 the imported ones.
 */
class FileLocationManager {
    /**
     * Paths lie under the external storage root and are neither created nor checked. Any location
     * but 1 or 4 throws.
     */
    fun getPath(location: Int): String {
        val root = File(Environment.getExternalStorageDirectory(), "Weather/landscapes")
        return when (location) {
            1 -> File(root, "my").path
            4 -> File(root, "imported").path
            else -> throw IllegalArgumentException("Unknown location $location")
        }
    }

    companion object {
        @JvmField
        val shared = FileLocationManager()
    }
}
