/*
 * Implements DiagnoseAdapter over Bluetooth LE through an ObdAdapterBleManager and observes its
 * connection state. connectAdapter releases any previous manager, builds a new one and enqueues a
 * connect request whose outcome reaches the caller's status listener. Text and hex commands go out
 * with dataListenerELM, which joins response chunks until the '>' prompt and passes the whole
 * reply to an internal listener that logs it, while raw byte sends with a listener answer the
 * caller directly.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.utils.decodeHex
import no.nordicsemi.android.ble.observer.ConnectionObserver

open class ObdAdapterBLE(context: Context) : DiagnoseAdapter(context), ConnectionObserver {
    companion object {
        val TAG = ObdAdapterBLE::class.simpleName
    }

    /**
     * Null until the first connectAdapter; while it is null, each send through the manager does
     * nothing.
     */
    private var bleManager : ObdAdapterBleManager? = null

    interface BleResultListener{
        fun onError(e:Exception)
        fun onResult(str: String)
    }

    private val listener = object : BleResultListener {
        override fun onError(e: Exception) {
            if(App.DEBUG) {Log.d(TAG, "error")}
        }
        override fun onResult(str: String) {
            if(App.DEBUG) {Log.d(TAG, str)}
        }
    }

    /***
     * For ELM
     */

    private val msg = StringBuilder()

    /**
     * The buffer is shared by all sends, so a reply split into "41 0C" and " 1A F8\r\r>" yields a
     * single onResult with the joined text, after which the buffer is emptied.
     */
    private val dataListenerELM = object : DiagnoseAdapterResponseListener {
        override fun onResponse(str: String) {
            msg.append(str)
            // a complete ELM response ends with the '>' prompt
            if (msg.isNotEmpty() && msg[msg.length - 1] == '>') {
                val result = msg.toString()

                if(App.DEBUG) {Log.d("RECEIVER", "Received: $result")}

                listener.onResult(result)
                msg.setLength(0)
            }
        }

        override fun onError(exc: Exception) {

        }

    }

    /**
     * The decoded bytes are sent as they are, with no carriage return appended.
     */
    fun sendHEX(cmd: String){
        bleManager?.sendMessage(cmd.decodeHex(), dataListenerELM)
    }

    /**
     * A carriage return ends each command, so sendCmd("ATZ") sends the four bytes A, T, Z and
     * carriage return.
     */
    fun sendCmd(cmd: String) {
        bleManager?.sendMessage((cmd+"\r").toByteArray(), dataListenerELM)
    }

    /***
     * connecting
     */

    override fun connectAdapter(address : String, listenerConnectionStatus: DiagnoseAdapterStatusListener, listenerDiagnoseAdapterResponse: DiagnoseAdapterResponseListener) {
        // getRemoteDevice throws IllegalArgumentException for an invalid Bluetooth address, before
        // the old connection is touched.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

        // The previous manager is disconnected and closed first, so the old connection is released
        // before a new manager takes over.
        disconnect()

        bleManager = ObdAdapterBleManager(context)
        // Registering this object routes the manager's connection events to the onDevice callbacks
        // below.
        bleManager?.setConnectionObserver(this)
        // Up to 3 retries 100 ms apart, each attempt limited to 5 s; success calls onConnected,
        // failure onConnectionToAdapterError.
        bleManager!!.connect(device)
                .timeout(5000)
                .retry(3, 100)
                .done {
                    if(App.DEBUG) {Log.d("CONNECT", "Device initiated")}
                    listenerConnectionStatus.onConnected()
                }
                .fail { failedDevice, status ->
                    listenerConnectionStatus.onConnectionToAdapterError(Exception("Connection to ${failedDevice.address} failed, status $status"))
                }
                .enqueue()
    }

    /**
     * The field keeps pointing at the closed manager until the next connectAdapter replaces it.
     */
    override fun disconnect() {
        bleManager?.let {
            it.disconnect()
            it.close()
        }
    }

    override fun sendSetupCommand(cmd: String): Boolean {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
        return false
    }

    override fun sendReadSetupCommand(cmd: String, timeout: Int): String {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
        return ""
    }

    override fun sendDiagnoseMessage() {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
    }



    override fun getVersion(listener: DiagnoseAdapterVersionListener){
        if(App.DEBUG) {Log.d(TAG, "getVersion")}
    }

    override fun initAdapter(): Boolean {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
        return false
    }

    override fun sendRawBytesCommand(msg: ByteArray) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
    }

    /**
     * The bytes go out unchanged with the caller's listener, bypassing the ELM buffer.
     */
    override fun sendRawBytesCommand(msg: ByteArray, listener: DiagnoseAdapterResponseDataListener) {
        bleManager?.sendMessage(msg, listener)
    }

    override fun readRawBytesResponse(timeout: Int): String {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
        return ""
    }

    override fun readRawByte(timeout: Int): Byte {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
        return 0
    }


    /**
     * These observer callbacks only log when App.DEBUG is set; the connect result reaches the
     * caller through the done and fail handlers instead.
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceConnecting")}
    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceConnected")}
    }

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceFailedToConnect")}
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceReady")}
    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceDisconnecting")}
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        if(App.DEBUG) {Log.d(TAG, "onDeviceDisconnected")}
    }


}
