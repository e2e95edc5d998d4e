/*
 * Drives a Bluetooth LE diagnostic adapter through the Nordic BleManager by using one write
 * characteristic and one notify characteristic in request/response pairs. When the library
 * connects, isRequiredServiceSupported looks up both characteristics and checks them. initialize
 * then asks for an MTU of 512 and turns on notifications in one atomic queue. Each sendMessage
 * call queues a write that triggers a wait for the next notification and passes the reply to the
 * listener. The characteristics are cleared on disconnect, so exchanges can only work once a
 * connection has found them again.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.utils.toHexString
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data

class ObdAdapterBleManager(context: Context): BleManager(context) {

    companion object {
        private val TAG = ObdAdapterBleManager::class.simpleName
    }

    /**
     * The library calls this to get the callback that checks the services and sets up each
     * connection.
     */
    override fun getGattCallback(): BleManagerGattCallback {
        return MyManagerGattCallback()
    }

    /**
     * Set in isRequiredServiceSupported and set back to null in onDeviceDisconnected.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyReadCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Hold the listener most recently passed to the matching sendMessage overload.
     */
    private var dataListener: DiagnoseAdapter.DiagnoseAdapterResponseListener? = null
    private var dataListenerBytes: DiagnoseAdapter.DiagnoseAdapterResponseDataListener? = null

    /**
     * Sends the library's own log output to logcat, but only when App.DEBUG is set.
     */
    override fun log(priority: Int, message: String) {
        if(App.DEBUG) {
            Log.println(priority, TAG, message)
        }
    }

    fun sendMessage(message: ByteArray, listener: DiagnoseAdapter.DiagnoseAdapterResponseListener?){
        dataListener = listener
        // The wait is set up before its trigger write is sent, so a reply that comes at once is
        // not lost; this request sets no timeout, and abort() is the way to drop it.
        waitForNotification(notifyReadCharacteristic)
            .trigger(writeCharacteristic(writeCharacteristic, message, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            )
            .with { device: BluetoothDevice, data: Data ->
                    if(App.DEBUG)
                        Log.e(TAG, "DATA >>>>>: " + data)
                    // getStringValue returns null for an empty value, and orEmpty hands the
                    // listener "" in that case.
                    listener?.onResponse(data.getStringValue(0).orEmpty())
            }
            .enqueue()
    }

    fun abort(){
        // Drops every queued request, including an exchange still waiting for its notification.
        cancelQueue()
    }



    fun sendMessage(message: ByteArray, listener: DiagnoseAdapter.DiagnoseAdapterResponseDataListener?){
        dataListenerBytes = listener
            // Same exchange, but it gives up after 2000 ms and passes on raw bytes instead of
            // text.
            waitForNotification(notifyReadCharacteristic)
                .timeout(2000)
                .trigger(
                    writeCharacteristic(writeCharacteristic, message, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                        .fail { device, status ->
                            if(App.DEBUG) Log.e(
                                TAG,
                                "Write fail: " + device.name + "(" + device.address + "), Status: " + status
                            )
                        }
                        .done { device ->
                            if(App.DEBUG) Log.e(TAG, "Write successful: ${message.toHexString()}")
                        }
                )
                .with { device: BluetoothDevice, data: Data ->
                    if(App.DEBUG) Log.e(TAG, "DATA >>>>>: $data")
                    if(data.value != null) {
                        listener?.onResponse(data.value!!)
                    } else {
                        listener?.onError(Exception("BLE Response ${device.name}(${device.address}) Value = NULL"))
                    }
                }
                .fail { device, status ->
                    listener?.onError(Exception("BLE Response ${device.name}(${device.address}) Status = $status"))
                }
                .enqueue()
    }

    private inner class MyManagerGattCallback : BleManagerGattCallback() {
        override fun initialize() {
            // The atomic queue keeps other requests, such as sendMessage exchanges, from running
            // between the MTU request and turning on notifications.
            beginAtomicRequestQueue()
                .add(requestMtu(512)
                    .with { device: BluetoothDevice?, mtu: Int -> log(Log.INFO, "MTU set to $mtu") }
                    .fail { device: BluetoothDevice?, status: Int ->
                        log(
                            Log.WARN,
                            "Requested MTU not supported: $status"
                        )
                    })
                .add(enableNotifications(notifyReadCharacteristic))
                .done { device: BluetoothDevice -> log(Log.INFO, "Target initialized") }
                .enqueue()
        }


        /**
         * Returns true only if both characteristics exist and have the right property bits; for
         * example, a write characteristic that only has PROPERTY_WRITE_NO_RESPONSE (0x04) and not
         * PROPERTY_WRITE (0x08) makes this return false.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            val service = gatt.getService(UUID_SERVICE)
            if (service != null) {
                notifyReadCharacteristic = service.getCharacteristic(UUID_NOTIFY_READ)
                writeCharacteristic = service.getCharacteristic(UUID_WRITE)
            }

            val notify =
                notifyReadCharacteristic != null && notifyReadCharacteristic!!.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0
            val write = writeCharacteristic != null && writeCharacteristic!!.properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0
            writeCharacteristic?.let {
                // Makes plain writes wait for a response, the same write type that both
                // sendMessage overloads pass.
                it.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }

            return !(notifyReadCharacteristic == null || writeCharacteristic == null || !notify || !write)

        }

        override fun onServicesInvalidated() {
        }

        override fun onDeviceDisconnected() {
            // After this, isRequiredServiceSupported has to find the characteristics again on the
            // next connection.
            notifyReadCharacteristic = null
            writeCharacteristic = null
        }
    }
}
