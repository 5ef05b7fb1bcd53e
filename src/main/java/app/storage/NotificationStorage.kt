/*
 * Declares a key-value store for notification data, with string and URI access left to subclasses,
 * plus two shared key names.
 */
package app.storage

import android.net.Uri

abstract class NotificationStorage {
    abstract fun getString(key: String): String?
    abstract fun setString(key: String, value: String?)
    abstract fun getUri(key: String): Uri?
    abstract fun remove(key: String)

    companion object {
        const val storageFolderKey: String = "storageYoWindowFolder"
        const val movedToStorageKey: String = "landscape_moved_to_storage"
    }
}
