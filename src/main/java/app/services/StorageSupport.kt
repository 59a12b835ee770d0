/*
 * Holds process-wide storage objects: a lateinit storage access that must be assigned before first
 * read, plus primary and secondary storages that start with default implementations and can be
 * replaced.
 */
package app.services

import access.StorageAccess
import device.DeviceInfo
import storage.DefaultPrimaryStorage
import storage.DefaultSecondaryStorage
import storage.PrimaryStorage
import storage.SecondaryStorage

object StorageSupport {
    lateinit var storageAccess: StorageAccess

    @JvmField
    var primaryStorage: PrimaryStorage = DefaultPrimaryStorage()

    @JvmField
    var secondaryStorage: SecondaryStorage = DefaultSecondaryStorage()

    @JvmStatic
    fun isScopedStorageAvailable(): Boolean {
        // The level check runs only on Android, so other platforms return false.
        return DeviceInfo.isAndroid() && DeviceInfo.androidApiLevel() >= 29
    }

}
