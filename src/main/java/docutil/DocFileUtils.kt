package docutil

import androidx.documentfile.provider.DocumentFile

object DocFileUtils {
    fun findFile(folder: DocumentFile, name: String): DocumentFile? = folder.findFile(name)
}
