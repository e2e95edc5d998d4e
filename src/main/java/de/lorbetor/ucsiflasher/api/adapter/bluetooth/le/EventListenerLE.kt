/*
 * Callbacks for LE discovery, connecting and disconnecting, each as a start event and a result
 * event.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import android.bluetooth.BluetoothDevice

interface EventListenerLE {

    fun onDiscovering()
    fun onDiscovered(devices: ArrayList<BluetoothDevice>)

    fun onConnecting()
    fun onConnected(isSuccess: Boolean)

    fun onDisconnecting()
    fun onDisconnected()

}
