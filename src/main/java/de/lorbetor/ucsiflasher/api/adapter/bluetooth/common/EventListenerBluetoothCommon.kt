/*
 * Callbacks for Bluetooth helpers; EnableRequest invokes onEnable and RemoveRequest invokes
 * onRemoved.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.common

import android.bluetooth.BluetoothDevice

interface EventListenerBluetoothCommon {
    fun onEnable()
    fun onRemoved(count:Int)
    fun onPairing()
    fun onPaired(device: BluetoothDevice)
    fun onPairingNotPossible(device: BluetoothDevice)
}
