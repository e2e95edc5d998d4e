/*
 * Forwards Bluetooth adapter enable and disable, removal of bonded devices matching a list, and LE
 * discovery to request objects that are built once in the constructor from the two listeners.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import de.lorbetor.ucsiflasher.api.adapter.bluetooth.common.EnableRequest
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.common.EventListenerBluetoothCommon
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.common.RemoveRequest

class ConnectionServiceLE(listenerCommon: EventListenerBluetoothCommon, listenerLE: EventListenerLE) {
    private var eventListenerCommon: EventListenerBluetoothCommon = listenerCommon
    private var eventListener: EventListenerLE= listenerLE
    private val enableRequest: EnableRequest = EnableRequest(eventListenerCommon)
    private val removeRequest: RemoveRequest = RemoveRequest(eventListenerCommon)
    private val discoverRequest: DiscoverRequestLE = DiscoverRequestLE(eventListener)

    /**
     * Only the field changes; enableRequest and removeRequest keep the listener they were given at
     * construction.
     */
    fun setBluetoothEventListener(listener: EventListenerBluetoothCommon) {
        eventListenerCommon = listener
    }

    fun enableBluetoothAdapter() {
        enableRequest.enableBluetooth()
    }

    fun disableBluetoothAdapter() {
        enableRequest.disableBluetooth()
    }

    fun removeBounded(matchList: ArrayList<String>) {
        removeRequest.remove(matchList)
    }

    /**
     * With the defaults, every matching device found during the scan is reported, not just the
     * first one.
     */
    fun discoverDevicesLE(matchList: ArrayList<String>, discoverFirstMatched: Boolean = false, discoverBounded: Boolean = true) {
        discoverRequest.discover(matchList, discoverFirstMatched, discoverBounded)
    }
}
