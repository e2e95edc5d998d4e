package de.lorbetor.ucsiflasher.api.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import de.lorbetor.ucsiflasher.api.adapter.adapters.DiagAdapterVersion

/****
 * Abstract class for diagnose devices.
 */
abstract class DiagnoseAdapter(val context: Context) {

    /**
     * Connection lifecycle states an adapter moves through.
     */
    enum class ConnectionStatus {
        DISCONNECTED, CONNECTED, PERFORM_CONNECTION, INTERRUPTED
    }

    /**
     * Starts as DISCONNECTED; this class never changes it, so subclasses own every transition.
     */
    var connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED

    /**
     * Holds empty strings until a populated DiagAdapterVersion is assigned.
     */
    protected var version = DiagAdapterVersion()

    /**
     * Kept separately from connectionStatus; nothing in this class keeps the two in step.
     */
    protected var isConnected = false

    // Init the adapter if needed !
    abstract fun initAdapter(): Boolean

    /**
     * Callbacks for the connect process, device selection, errors and status text.
     */
    interface DiagnoseAdapterStatusListener {
        /**
         * a connect process has been started
         */
        fun onStartConnection()

        /**
         * the adapter has been connected to an ECU
         */
        fun onConnected()

        /**
         * the adapter has been disconnected from an ECU
         */
        fun onDisconnected()

        /**
         * The user has to select a bluetooth device to connect
         */
        fun showBluetoothAdapterSelectDialog(bluetoothDevices: ArrayList<BluetoothDevice>)

        /**
         * Connection has not been established, initiate error message
         * Needs to be executed safely from UI thread
         */
        fun showErrorMessage()

        /**
         * Generic error
         */
        fun onError(error: Exception)

        /**
         * Status message
         */
        fun onStatusMessage(message: String)

        /**
         * Indicate an error while connecting to the android OBD device
         */
        fun onConnectionToAdapterError(error: Exception)
    }

    /**
     * Callback for a version request; gets either the parsed version or an error text.
     */
    interface DiagnoseAdapterVersionListener {
        /**
         * the adapter has responded
         */
        fun onResponse(version: DiagAdapterVersion)

        /**
         * The version could not be read, initiate error message
         */
        fun onError(errorMessage: String)

    }

    /**
     * Callback for responses delivered as text.
     */
    interface DiagnoseAdapterResponseListener {
        /**
         * the adapter has responded
         */
        fun onResponse(response: String)

        /**
         * the adapter has reported an error
         */
        fun onError(e: Exception)
    }

    /**
     * Callback for responses delivered as raw bytes, used by the listener form of
     * sendRawBytesCommand.
     */
    interface DiagnoseAdapterResponseDataListener {
        /**
         * the adapter has responded
         */
        fun onResponse(buffer: ByteArray)

        /**
         * the adapter has reported an error
         */
        fun onError(e: Exception)
    }

    /**
     * Connect to diagnoseAdapter with {@L connectionString}
     * Is connection successful {@L listenerConnectionStatus} will be called else {@L listenerDiagnoseAdapterResponse}
     */
    abstract fun connectAdapter(
        connectionString: String,
        listenerConnectionStatus: DiagnoseAdapterStatusListener,
        listenerDiagnoseAdapterResponse: DiagnoseAdapterResponseListener
    )

    /**
     * get version of diagnoseAdapter  listener is called after response arrived
     */
    abstract fun getVersion(listener: DiagnoseAdapterVersionListener)

    /**
     * Ends the adapter connection; the listener interfaces carry onDisconnected for reporting it.
     */
    abstract fun disconnect()

    /* Diagnose Adapter Low level functions. */
    /**
     * Send a diagnose message to the diagnose adapter
     */
    abstract fun sendDiagnoseMessage()

    /**
     * Send a raw byte array to diagnose adapter
     */
    abstract fun sendRawBytesCommand(cmd: ByteArray)

    /**
     * Send a raw byte array to diagnose adapter
     * Listener is called when response arrive
     */
    abstract fun sendRawBytesCommand(cmd: ByteArray, listener: DiagnoseAdapterResponseDataListener)

    /**
     * Send a setup command to diagnose adapter
     */
    abstract fun sendSetupCommand(cmd: String): Boolean

    /**
     * Send a setup command to diagnoseAdapter and read the response back with timeout
     */
    abstract fun sendReadSetupCommand(cmd: String, timeoutMs: Int): String

    /**
     * read a byte from serial port with timeout
     */
    abstract fun readRawByte(timeout: Int): Byte

    /**
     * read response from serial port with timeout
     */
    abstract fun readRawBytesResponse(timeout: Int): String
}
