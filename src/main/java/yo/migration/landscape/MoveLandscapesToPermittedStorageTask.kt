package yo.migration.landscape

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import appstorage.DocumentStorage
import app.storage.NotificationStorage
import app.AppContainer
import core.BuildFlags
import core.Trace
import db.FileLocationManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import rs.lib.mp.file.FileStreams
import rs.lib.mp.task.BackgroundTask
import rs.lib.mp.task.TaskEvent
import storage.DocumentFileManager
import text.StringUtils
import yo.lib.mp.model.YoModel

class MoveLandscapesToPermittedStorageTask : BackgroundTask() {
  private val landscapeSync = LandscapeSynchronizer()
  val movedFiles: MutableMap<String, MovedFile> = mutableMapOf()

  private val context: Context
    get() = AppContainer.geti().context

  private fun copyLandscapes(fromDir: File, toDocFile: DocumentFile) {
    val files = fromDir.listFiles()

    // listFiles returns null when the folder is missing or unreadable, and nothing is copied then.
    if (files == null) return

    for (file: File in files) {
      if (file.isDirectory) {
        continue
      }
      if (!StringUtils.endsWith(file.name, "yla")) {
        continue
      }
      Trace.log("MoveLandscapesToPermittedStorageTask", "doRun: copying " + file.absolutePath)

      // On a name clash the new document is named with the current millisecond count plus .yla, so
      // the existing one is never overwritten; a null from createFile throws
      // IllegalStateException, which the IOException handler below does not catch.
      val targetFile = checkNotNull(if (toDocFile.findFile(file.name) != null) {
        toDocFile.createFile("application/yowindow", "${System.currentTimeMillis()}.yla")
      } else {
        toDocFile.createFile("application/yowindow", file.name)
      })
      try {
        val targetStream = checkNotNull(context.contentResolver.openOutputStream(targetFile.getUri()))

        FileStreams.copy(FileInputStream(file), targetStream)
        val movedFile = MovedFile(file, targetFile)
        movedFiles[movedFile.uriString] = movedFile
      } catch (e: IOException) {
        if (BuildFlags.failFast) throw Error(e)
        Trace.logException(e)
        // A failed copy keeps the source file and leaves it out of movedFiles, so its id is not
        // rewritten.
        continue
      }

      // Delete the original file after successful copy
      file.delete()
    }
  }

  override fun doFinish(e: TaskEvent) {
    if (movedFiles.isEmpty()) return

    // Only string ids present in movedFiles pass the filter, so the mapper's checkNotNull always
    // finds its entry.
    val filter: (Any?) -> Boolean =
        { if (it is String) movedFiles.containsKey(it) else false }
    val mapper: (String) -> String =
        { landscapeId ->
          val movedFile = checkNotNull(movedFiles[landscapeId])
          movedFile.targetFile.getUri().toString()
        }

    landscapeSync.replaceLandscapeIds(filter, mapper)
  }

  override fun doRun() {
    Trace.log("MoveLandscapesToPermittedStorageTask", "doRun")
    // Cleared so that doFinish rewrites only the files moved by this run.
    movedFiles.clear()

    val documentFileManager = DocumentStorage.getManager()
    var directory = documentFileManager.getDirectory(DocumentFileManager.Directory.MY) ?: return
    val fileLocationManager = FileLocationManager.shared
    var file = File(fileLocationManager.getPath(1))

    copyLandscapes(file, directory)

    // If IMPORTED is unavailable, files already moved from MY stay recorded but the completion
    // flag is not set.
    directory = documentFileManager.getDirectory(DocumentFileManager.Directory.IMPORTED) ?: return
    file = File(fileLocationManager.getPath(4))

    copyLandscapes(file, directory)

    YoModel.settings.setBoolean(NotificationStorage.movedToStorageKey, true)
  }

  class MovedFile(private val sourceFile: File, @JvmField var targetFile: DocumentFile) {
    val uriString: String
      get() = "file://${sourceFile.absolutePath}"
  }

  companion object {
    @JvmStatic
    fun canMigrate(isDirty: Boolean): Boolean {
      return DocumentStorage.getManager().isAvailable()
          && !YoModel.settings.getBoolean(NotificationStorage.movedToStorageKey, false)
          && isDirty
    }
  }
}
