/*
 * Builds one DocumentFileManager on the first call from AppContainer's context, so the container
 * must exist by then.
 */
package appstorage

import app.AppContainer
import storage.DocumentFileManager

object DocumentStorage {
    private var manager: DocumentFileManager? = null

    fun getManager(): DocumentFileManager =
        manager ?: DocumentFileManager(AppContainer.geti().context).also { manager = it }
}
