/*
 * Turns on the default Bluetooth adapter if it is off, then polls on the main looper until it
 * reports enabled and tells the listener through onEnable.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.common

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper

class EnableRequest(private val eventListener: EventListenerBluetoothCommon) {

    companion object {
        private val TAG = "EnableRequest"
    }

    private val bluetoothAdapter: BluetoothAdapter by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * enableBluetooth
     */
    fun enableBluetooth() {

        if (!bluetoothAdapter.isEnabled) {
            // Enable Bluetooth
            bluetoothAdapter.enable()
            val handler = Handler(Looper.getMainLooper())
            var count = 0
            // 8 seconds Time-Out. Each check is posted again, so the main looper never sleeps.
            handler.post(object : Runnable {
                override fun run() {
                    count++
                    if (bluetoothAdapter.isEnabled) {
                        eventListener.onEnable()
                    } else if (count < 801) {
                        // There are at most 801 checks with 10 ms gaps between them; if Bluetooth
                        // is still off after the last check, polling stops and onEnable is never
                        // called.
                        handler.postDelayed(this, 10)
                    }
                }
            })
        } else {
            // When Bluetooth is already on, the listener is called at once on the caller's thread.
            eventListener.onEnable()
        }
    }

    /**
     * disableBluetooth
     */
    fun disableBluetooth() {
        bluetoothAdapter.disable()
    }
}
