/*
 * Runs a 6-second Bluetooth LE scan filtered to UUID_SERVICE and reports the devices it found
 * through EventListenerLE.onDiscovered. discover stores the options and starts the scan,
 * leScanCallback passes each result to addDiscoveredDevice, and discoveringEnd hands a copy of the
 * collected list to the listener. The mScanning flag gates incoming results, and discoveringEnd
 * clears it, so each scan reports once, whether the timeout, a first match or a second discover
 * call ends it.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import java.util.UUID

class DiscoverRequestLE(private val eventListener: EventListenerLE) {

    companion object {
        private val TAG = DiscoverRequestLE::class.simpleName
    }

    private var discoverFirstMatched: Boolean = false
    private var mScanning: Boolean = false
    private var discoveredDevices: MutableList<BluetoothDevice> = arrayListOf()
    private var matchList: ArrayList<String> = arrayListOf()
    private var discoverBounded = true

    private val bluetoothLeScanner: BluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
    private val SCAN_PERIOD: Long = 6000
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The list is reset before scanLeDevice, and onDiscovering fires after it, even when this call
     * stopped a running scan.
     */
    fun discover(matchList: ArrayList<String>, discoverFirstMatched: Boolean = false, discoverBounded: Boolean = true) {
        this.matchList = matchList
        this.discoverFirstMatched = discoverFirstMatched
        this.discoverBounded = discoverBounded
        discoveredDevices = arrayListOf()
        scanLeDevice()
        eventListener.onDiscovering()
    }

    private fun scanLeDevice() {
        when {
            !mScanning -> {
                // A timeout left from an earlier scan that ended early must not end this one.
                handler.removeCallbacksAndMessages(null)
                // The timeout first reports through discoveringEnd, which needs mScanning still
                // true, and only then clears the flag and stops the scan.
                handler.postDelayed({
                    discoveringEnd()
                    mScanning = false
                    bluetoothLeScanner.stopScan(leScanCallback)
                }, SCAN_PERIOD)

                val filters: MutableList<ScanFilter> = ArrayList()
                for (uuid in arrayOf<UUID>(UUID_SERVICE)) {
                    filters.add(
                        ScanFilter.Builder().setServiceUuid(ParcelUuid(uuid))
                            .build()
                    )
                }
                val settings: ScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                    .setReportDelay(0)
                    .build()
                // Set before startScan so that results arriving at once already pass the check in
                // onScanResult.
                mScanning = true
                bluetoothLeScanner.startScan(filters, settings, leScanCallback)
            }
            else -> {
                // A discover call during a running scan ends that scan instead of restarting it.
                discoveringEnd()
                mScanning = false
                bluetoothLeScanner.stopScan(leScanCallback)
            }
        }
    }

    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Results that arrive after the scan has been ended are ignored.
            if (mScanning) {
                result.device.also { addDiscoveredDevice(it) }
            }
        }
    }

    private fun addDiscoveredDevice(device: BluetoothDevice) {
        Log.d(TAG, "device: " + device.name + " - " + device.address)
        // First-match mode keeps just a device whose address contains the fixed substring and ends
        // the scan on it.
        if (discoverFirstMatched) {
            val address: String = device.address
            if (address.contains("66:1E:11")) {
                discoveredDevices.clear()
                discoveredDevices.add(device)
                bluetoothLeScanner.stopScan(leScanCallback)
                // discoveringEnd reports the single device; the pending timeout later finds
                // mScanning false and reports nothing more.
                discoveringEnd()
            }
        } else {
            // Otherwise a device whose address is already in the list is skipped, so each address
            // appears once.
            for (knownDevice in discoveredDevices) {
                if (knownDevice.address == device.address) {
                    return
                }
            }
            discoveredDevices.add(device)
        }
    }

    private fun discoveringEnd() {
        if (!mScanning) {
            return
        }
        mScanning = false

        val devices: ArrayList<BluetoothDevice> = ArrayList()
        devices.addAll(discoveredDevices)

        eventListener.onDiscovered(devices)
    }
}
