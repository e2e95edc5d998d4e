/*
 * Callbacks through which a bootloader update reports connection, progress range and value,
 * errors, completion, version and wiring status.
 */
package de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip

interface BootloaderListener {

    fun onConnected()
    fun onSetProgressMax(value: Int)
    fun onSendProgressValue(value: Int)
    fun onError(msg: String)
    fun onUpdateDone()
    fun onBootloaderVersion(value: String)
    fun onGetWiringStatus(status: Int)
}
