/*
 * Runs a firmware update for a diagnose adapter's chip over Bluetooth LE and exposes its state to
 * the UI as LiveData. checkVersion asks ServerConnector for the available versions.
 * setSelectedVersion(item) downloads the chosen file, and the download callback stores its local
 * name in firmwareFileName. checkFirmwareUpdate either flashes at once over an existing
 * App.diagnoseAdapter connection, or enables Bluetooth, discovers devices, connects to the first
 * one, and flashes from the connect callback. Either way the flash reads firmwareFileName, so the
 * download must finish before an update starts, and bootloader callbacks then drive progress and
 * re-enable the run button.
 */
package de.lorbetor.ucsiflasher.ui.viewmodels

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.adapter.adapters.DiagAdapterVersion
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.common.EventListenerBluetoothCommon
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.le.ConnectionServiceLE
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.le.EventListenerLE
import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderHexFile
import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderListener
import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderUcsi21chipBLE
import de.lorbetor.ucsiflasher.api.online.ServerConnector
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem
import de.lorbetor.ucsiflasher.api.utils.getFirmwareString

import io.reactivex.disposables.CompositeDisposable

/**
 * Implements OnServerConnectorEvent so the lazily created ServerConnector reports version lists,
 * finished downloads and errors back to this object.
 */
class FlasherViewModel(application: Application) : AndroidViewModel(application), ServerConnector.OnServerConnectorEvent {
    /**
     * Uses the application context for the download rather than an activity context, so the
     * ViewModel holds no reference to a screen.
     */
    private val context: Context = getApplication<Application>().applicationContext
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * Built on first use by checkVersion or loadNewFirmwareVersionFromServer, with this object
     * registered as its event receiver.
     */
    private val connector by lazy {
        ServerConnector(this)
    }
    /**
     * Each of these LiveData fields is replaced wholesale by its setter further down, not just
     * updated.
     */
    private var availableVersions: MutableLiveData<List<UcsiFirmwareVersionItem>> = MutableLiveData()
    private var selectedVersion: MutableLiveData<UcsiFirmwareVersionItem> = MutableLiveData()

    private var progressValue: MutableLiveData<Int> = MutableLiveData()
    private var progressMax: MutableLiveData<Int> = MutableLiveData()
    private var btnRunUpdateEnabled: MutableLiveData<Boolean> = MutableLiveData()
    private var ucsiChipVersion: MutableLiveData<DiagAdapterVersion> = MutableLiveData()
    private var ucsiFirmwareFileAvailable: MutableLiveData<Boolean> = MutableLiveData()
    private var ucsiBootloaderVersion: MutableLiveData<String> = MutableLiveData()
    
    /**
     * The private mutable side is written with postValue, so error text can be pushed from any
     * thread while observers get only the read-only LiveData.
     */
    private val _messageError = MutableLiveData<String>()
    private val messageError: LiveData<String> = _messageError

    private val _message = MutableLiveData<String>()
    private val message: LiveData<String> = _message

    private var showPleaseWait: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set by connectAdapter and read back through its getter in onEnable, so the two listeners
     * share the service without holding it themselves.
     */
    private var connectionServiceBluetoothLE: ConnectionServiceLE? = null
    /**
     * The adapter shared through App, whose connectionStatus decides which path
     * checkFirmwareUpdate takes.
     */
    private var mDiagAdapter: DiagnoseAdapter = App.diagnoseAdapter
    private var mBootloaderUcsi21chip: BootloaderUcsi21chipBLE? = null
    /**
     * Stays empty until onServerConnectorFirmwareDownloaded runs, and updateFirmware passes
     * whatever it holds to BootloaderHexFile.readFile.
     */
    private var firmwareFileName = ""

    fun getAvailableVersions(): MutableLiveData<List<UcsiFirmwareVersionItem>> {
        return availableVersions
    }

    /**
     * Swaps in a new LiveData instance, so observers still attached to the previous instance see
     * none of the values set afterwards.
     */
    fun setAvailableVersions(availableVersions: MutableLiveData<List<UcsiFirmwareVersionItem>>) {
        this.availableVersions = availableVersions
    }

    fun getSelectedVersion(): MutableLiveData<UcsiFirmwareVersionItem> {
        return selectedVersion
    }

    fun setSelectedVersion(selectedVersion: MutableLiveData<UcsiFirmwareVersionItem>) {
        this.selectedVersion = selectedVersion
    }

    fun getProgressValue(): MutableLiveData<Int> {
        return progressValue
    }

    fun setProgressValue(progressValue: MutableLiveData<Int>) {
        this.progressValue = progressValue
    }

    fun getProgressMax(): MutableLiveData<Int> {
        return progressMax
    }

    fun setProgressMax(progressMax: MutableLiveData<Int>) {
        this.progressMax = progressMax
    }

    fun getBtnRunUpdateEnabled(): MutableLiveData<Boolean> {
        return btnRunUpdateEnabled
    }

    fun setBtnRunUpdateEnabled(btnRunUpdateEnabled: MutableLiveData<Boolean>) {
        this.btnRunUpdateEnabled = btnRunUpdateEnabled
    }

    fun getUcsiChipVersion(): MutableLiveData<DiagAdapterVersion> {
        return ucsiChipVersion
    }

    fun setUcsiChipVersion(ucsiChipVersion: MutableLiveData<DiagAdapterVersion>) {
        this.ucsiChipVersion = ucsiChipVersion
    }

    fun getUcsiFirmwareFileAvailable(): MutableLiveData<Boolean> {
        return ucsiFirmwareFileAvailable
    }

    fun setUcsiFirmwareFileAvailable(ucsiFirmwareFileAvailable: MutableLiveData<Boolean>) {
        this.ucsiFirmwareFileAvailable = ucsiFirmwareFileAvailable
    }

    fun getUcsiBootloaderVersion(): MutableLiveData<String> {
        return ucsiBootloaderVersion
    }

    fun setUcsiBootloaderVersion(ucsiBootloaderVersion: MutableLiveData<String>) {
        this.ucsiBootloaderVersion = ucsiBootloaderVersion
    }

    fun getMessageError(): LiveData<String> {
        return messageError
    }

    fun getMessage(): LiveData<String> {
        return message
    }

    fun getShowPleaseWait(): MutableLiveData<Boolean> {
        return showPleaseWait
    }

    fun setShowPleaseWait(showPleaseWait: MutableLiveData<Boolean>) {
        this.showPleaseWait = showPleaseWait
    }

    fun getConnectionServiceBluetoothLE(): ConnectionServiceLE? {
        return connectionServiceBluetoothLE
    }

    fun setConnectionServiceBluetoothLE(connectionServiceBluetoothLE: ConnectionServiceLE?) {
        this.connectionServiceBluetoothLE = connectionServiceBluetoothLE
    }

    /**
     * Only onDiscovered acts; the other LE callbacks only log when App.DEBUG is set.
     */
    private val bluetoothEventListenerLE = object : EventListenerLE {


        override fun onDiscovering() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onDiscoveringLE")
            }
        }

        override fun onDiscovered(devices: ArrayList<BluetoothDevice>) {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onDiscoveredLE")
            }
            // Connect to the first discovered adapter
            if (devices.isNotEmpty()) {
                // Any further devices in the list are ignored, and an empty list starts no
                // connection, so showPleaseWait keeps the true value checkFirmwareUpdate set.
                connect(devices[0].address)
            }
        }

        override fun onConnecting() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onConnectingLE")
            }
        }

        override fun onConnected(isSuccess: Boolean) {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onConnectedLE($isSuccess)")
            }
        }

        override fun onDisconnecting() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onDisconnectingLE")
            }
        }

        override fun onDisconnected() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerLE.onDisconnectedLE")
            }
        }

    }

    /**
     * The field is assigned before enableBluetoothAdapter is called because the resulting onEnable
     * callback reads it back through the getter to start discovery. Each call builds a new
     * service.
     */
    private fun connectAdapter() {
        connectionServiceBluetoothLE = ConnectionServiceLE(bluetoothEventListenerCommon, bluetoothEventListenerLE)
        connectionServiceBluetoothLE!!.enableBluetoothAdapter()
    }

    /**
     * onEnable continues the Bluetooth path by starting LE discovery, whose result arrives at
     * bluetoothEventListenerLE.onDiscovered; the pairing callbacks only log.
     */
    private val bluetoothEventListenerCommon = object : EventListenerBluetoothCommon {

        override fun onEnable() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerCommon.onEnable")
            }
            // The local copy shadows the nullable field so the null check and the call use the
            // same reference.
            val connectionServiceBluetoothLE = getConnectionServiceBluetoothLE()
            if (connectionServiceBluetoothLE != null) {
                connectionServiceBluetoothLE.discoverDevicesLE(
                    arrayListOf("UniCarScan"),
                    true,
                    false
                )
            }
        }

        override fun onPairing() {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerCommon.onPairing")
            }
        }

        override fun onPairingNotPossible(device: BluetoothDevice) {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerCommon.onPairingNotPossible")
            }
        }

        override fun onPaired(device: BluetoothDevice) {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerCommon.onPaired")
            }
        }

        override fun onRemoved(count: Int) {
            if (App.DEBUG) {
                Log.e(TAG, "bluetoothEventListenerCommon.onRemoved($count)")
            }
        }

    }

    /**
     * Receives callbacks from the bootloader built in updateFirmware. Progress and done are
     * written with setValue, which LiveData accepts only on the main thread, while errors go
     * through postValue.
     */
    private val bootloaderListener = object : BootloaderListener {
        override fun onConnected() {
            if (App.DEBUG) {
                Log.e(TAG, "bootloaderListener.onConnected")
            }
        }

        override fun onSendProgressValue(value: Int) {
            getProgressValue().value = value
        }

        override fun onSetProgressMax(value: Int) {
            getProgressMax().value = value
        }

        // Ends the update by dropping the adapter connection and re-enabling the button that
        // updateFirmware disabled.
        override fun onUpdateDone() {
            disconnect()
            getBtnRunUpdateEnabled().value = true
        }

        override fun onBootloaderVersion(value: String) {
            if (App.DEBUG) {
                Log.e(TAG, "Bootloader version: $value")
            }
            getUcsiBootloaderVersion().value = value
        }

        override fun onGetWiringStatus(status: Int) {
        }

        override fun onError(msg: String) {
            if (App.DEBUG) {
                Log.e(TAG, "Error: $msg")
            }
            // Uses postValue, so it can be called from a background thread.
            _messageError.postValue(msg)
        }

    }

    /**
     * Builds a new bootloader on every call, connects it, hands it the firmware string, then
     * parses the downloaded hex file and writes it, in that order.
     */
    fun updateFirmware() {
        // Disabled for the duration of the flash; only onUpdateDone turns it back on.
        btnRunUpdateEnabled.value = false
        if (App.DEBUG) {
            Log.e(TAG, "filename: $firmwareFileName")
        }
        mBootloaderUcsi21chip = BootloaderUcsi21chipBLE(mDiagAdapter, bootloaderListener)
        mBootloaderUcsi21chip!!.connect()
        mBootloaderUcsi21chip?.setFirmwareString(getFirmwareString())

        // Reads the file named in firmwareFileName, which the download callback set earlier.
        val bootloaderHexFile = BootloaderHexFile()
        bootloaderHexFile.readFile(firmwareFileName)

        mBootloaderUcsi21chip?.writeFirmware(bootloaderHexFile)
    }

    /**
     * Disposes the composite before super.onCleared; because it is lazy, the first access here
     * creates it.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    companion object {
        private val TAG = FlasherViewModel::class.simpleName
    }

    /**
     * For example, with the adapter already CONNECTED the wait flag flips true then false and
     * flashing starts at once. Otherwise the flag stays true through enable, discovery and connect
     * until the connect callback clears it.
     */
    fun checkFirmwareUpdate() {
        showPleaseWait.value = true
        if (mDiagAdapter.connectionStatus != DiagnoseAdapter.ConnectionStatus.CONNECTED) {
            connectAdapter()
        } else {
            showPleaseWait.value = false
            updateFirmware()
        }
    }

    /**
     * The result arrives in onServerConnectorIsUpdateAvailable, and failures arrive in
     * onServerConnectionError.
     */
    fun checkVersion() {
        connector.getAvailableFirmwareVersions("ucsi-2100")
    }

    /**
     * This overload takes an item rather than a LiveData: it sets the current selection and starts
     * downloading from the item's url.
     */
    fun setSelectedVersion(version: UcsiFirmwareVersionItem) {
        selectedVersion.value = version
        loadNewFirmwareVersionFromServer(version.url)
    }

    private fun loadNewFirmwareVersionFromServer(url: String) {
        // Cleared again by onServerConnectorFirmwareDownloaded.
        showPleaseWait.value = true
        connector.downloadFirmware(context, url)
    }

    /**
     * Uses setValue, unlike the postValue calls in the download callback, so this callback has to
     * arrive on the main thread.
     */
    override fun onServerConnectorIsUpdateAvailable(versions: List<UcsiFirmwareVersionItem>) {
        availableVersions.value = versions
        showPleaseWait.value = false
    }

    /**
     * Records the downloaded file for updateFirmware and signals the UI with postValue, so it can
     * be called from a worker thread.
     */
    override fun onServerConnectorFirmwareDownloaded(fileName: String) {
        firmwareFileName = fileName
        ucsiFirmwareFileAvailable.postValue(true)
        showPleaseWait.postValue(false)
    }

    override fun onServerConnectionError(errorMessage: String) {
        _messageError.postValue(errorMessage)
        // Also drops the adapter connection.
        disconnect()
    }

    /**
     * Registers one listener for connection status and one for raw responses. onConnected calls
     * updateFirmware, so the Bluetooth path ends in the same flash step as the already-connected
     * path.
     */
    private fun connect(btAddress: String) {
        mDiagAdapter.connectAdapter(
            btAddress,
            object : DiagnoseAdapter.DiagnoseAdapterStatusListener {
                override fun onStartConnection() {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.onStartConnection")
                    }
                    // Status text goes out through postValue, so these callbacks may run off the
                    // main thread.
                    _message.postValue("Start connection")
                    getShowPleaseWait().postValue(true)
                }

                override fun onConnected() {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.onConnected")
                    }
                    getShowPleaseWait().postValue(false)
                    _message.postValue("Connected")
                    // Starts flashing as soon as the link is up, with no further action from the
                    // user.
                    updateFirmware()
                }

                override fun onDisconnected() {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.onDisconnected")
                    }
                    _message.postValue("Disconnected")
                }

                override fun onConnectionToAdapterError(exc: Exception) {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.onConnectionToAdapterError")
                    }
                    // Only a fixed label is posted; the exception itself is not passed on.
                    _message.postValue("onConnectionToAdapterError")
                }

                override fun showBluetoothAdapterSelectDialog(bluetoothDevices: ArrayList<BluetoothDevice>) {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.showBluetoothAdapterSelectDialog")
                    }
                    _message.postValue("showBluetoothAdapterSelectDialog")
                }

                override fun showErrorMessage() {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.showErrorMessage")
                    }
                    _message.postValue("showErrorMessage")
                }

                override fun onError(exc: Exception) {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterStatusListener.onError")
                    }
                    _message.postValue("onError")
                }

                override fun onStatusMessage(message: String) {
                    if (App.DEBUG) {
                        Log.e(TAG, "connect.onStatusMessage")
                    }
                    _message.postValue(message)
                }

            },
            object : DiagnoseAdapter.DiagnoseAdapterResponseListener {
                override fun onError(exc: Exception) {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterResponseListener.onError")
                    }
                    _message.postValue(exc.localizedMessage)
                }

                override fun onResponse(str: String) {
                    if (App.DEBUG) {
                        Log.e(TAG, "DiagnoseAdapterResponseListener.onResponse")
                    }
                    _message.postValue(str)
                }
            }
        )
    }

    /**
     * Closes the adapter link through the shared App adapter; called when a flash finishes and
     * when the server reports an error.
     */
    private fun disconnect() {
        mDiagAdapter.disconnect()
    }
}
