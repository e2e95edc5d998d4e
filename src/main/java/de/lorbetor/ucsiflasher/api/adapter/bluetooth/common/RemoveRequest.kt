/*
 * Unpairs every bonded device whose name appears in the given list, then reports to the listener
 * how many devices matched.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.common

import android.bluetooth.BluetoothAdapter
import android.util.Log
import de.lorbetor.ucsiflasher.App

class RemoveRequest(private val eventListener: EventListenerBluetoothCommon) {

    companion object {
        private val TAG = "RemoveRequest"
    }

    fun remove(matchList: ArrayList<String>) {

        var removedCount = 0

        // With no default adapter, nothing is removed and onRemoved is not called.
        BluetoothAdapter.getDefaultAdapter()?.let { adapter ->

            val pairedDevices = adapter.bondedDevices
            pairedDevices.forEach { device ->

                if (matchList.contains(device.name)) {
                    // The count goes up before the attempt, so the reported number includes
                    // devices whose unbonding threw.
                    removedCount++
                    try {
                        if (App.DEBUG)
                            Log.d(TAG, "Remove paired device: ${device.address}")
                        // removeBond is a hidden API, so it is called by reflection
                        device.javaClass.getMethod("removeBond").invoke(device)
                    } catch (e: Exception) {
                        if (App.DEBUG)
                            Log.d(TAG, "Removing bond of ${device.address} has been failed. ${e.message}")
                    }
                }

            }

            eventListener.onRemoved(removedCount)
        }
    }

}
