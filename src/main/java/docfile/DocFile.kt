package docfile

import android.net.Uri
import java.io.File

/**
 * A document in the app's permitted storage, backed by a file.
 */
class DocFile(val file: File) {
    /**
     * Creates an empty document in this folder; null when it can't be created. The mime type is
     * kept by the name's extension.
     */
    fun createFile(mime: String, name: String): DocFile? {
        val child = File(file, name)
        return if (file.isDirectory && child.createNewFile()) DocFile(child) else null
    }

    fun getUri(): Uri = Uri.fromFile(file)
}
