/*
 * Hands out the two landscape folders under the app-specific external files root as DocumentFile
 * wrappers, creating them on first use.
 */
package storage

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import java.io.File

/**
 * The landscape folders in the app's own external storage, which needs no permission.
 */
class DocumentFileManager(private val context: Context) {
    enum class Directory(val path: String) {
        MY("landscapes/my"),
        IMPORTED("landscapes/imported")
    }

    fun isAvailable(): Boolean = context.getExternalFilesDir(null) != null

    fun getDirectory(directory: Directory): DocumentFile? {
        // getExternalFilesDir gives null when external storage is not available, so both methods
        // report failure then.
        val root = context.getExternalFilesDir(null) ?: return null
        val folder = File(root, directory.path)
        // An existing folder is reused; otherwise mkdirs() must succeed, else the caller gets
        // null.
        return if (folder.isDirectory || folder.mkdirs()) DocumentFile.fromFile(folder) else null
    }
}
