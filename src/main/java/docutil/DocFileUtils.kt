package docutil

import docfile.DocFile
import java.io.File

object DocFileUtils {
    fun findFile(folder: DocFile, name: String): DocFile? {
        val file = File(folder.file, name)
        return if (file.exists()) DocFile(file) else null
    }
}
