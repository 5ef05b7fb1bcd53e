package rs.lib.json

import org.json.JSONObject
import rs.lib.mp.task.BackgroundTask
import java.io.File

/**
 * Writes the JSON document to path. The text is taken on the starting thread, so later changes
 * to the document do not race with the write.
 */
open class JsonWriteTask(val path: String, private val json: JSONObject) : BackgroundTask() {
    private var text = ""

    override fun doStart() {
        text = json.toString()
        super.doStart()
    }

    override fun doRun() {
        val file = File(path)
        file.parentFile?.mkdirs()
        // The text goes to a ".tmp" sibling first and is then renamed. A write that fails part way
        // leaves the old file as it was.
        val temp = File("$path.tmp")
        temp.writeText(text)
        // A failed rename throws, which finishes the task with an error.
        if (!temp.renameTo(file)) {
            throw IllegalStateException("Can't write $path")
        }
    }
}
