/*
 * Runs the app's public Bluetooth calls in one sequence against the UcsiAdapter shadows: enable,
 * unbond by name, LE scan, connect, text and raw commands, then disable. Each step waits on the
 * looper for a recorded listener call, and later steps rely on the state that earlier ones leave.
 */
package de.lorbetor.ucsiflasher.api.adapter

import adapter.UcsiAdapter
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Looper
import android.os.SystemClock
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.AppDriver
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.le.ConnectionServiceLE
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.le.ObdAdapterBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothCallsTest {

    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    private inline fun <reified T> recorder(): T = AppDriver.recorder(calls)

    /**
     * Gives the latest arguments recorded for that call, or null while none has come yet, and the
     * waits poll for that.
     */
    private fun argumentsOf(call: String) = calls.lastOrNull { it.first == call }?.second

    @Test
    fun publicBluetoothCallsWorkWithTheAdapter() {
        AppDriver.launch()
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        val service = ConnectionServiceLE(recorder(), recorder())
        service.enableBluetoothAdapter()
        AppDriver.waitUntil { argumentsOf("onEnable") != null }

        val paired = bluetooth.getRemoteDevice("00:11:22:33:44:55")
        val other = bluetooth.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(paired).setName("UniCarScan")
        shadowOf(other).setName("Headset")
        listOf(paired, other).forEach {
            shadowOf(it).setCreatedBond(true)
            shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED)
        }
        shadowOf(bluetooth).setBondedDevices(setOf(paired, other))
        // Only bonds whose device name is listed are removed, so one removal is reported and
        // Headset stays bonded.
        service.removeBounded(arrayListOf("UniCarScan"))
        assertEquals(listOf(1), argumentsOf("onRemoved"))
        assertEquals(BluetoothDevice.BOND_NONE, paired.bondState)
        assertEquals(BluetoothDevice.BOND_BONDED, other.bondState)

        service.discoverDevicesLE(arrayListOf("UniCarScan"), true)
        AppDriver.waitUntil { argumentsOf("onDiscovered") != null }
        // Clearing drops the first scan's result, so the next wait needs a fresh one.
        calls.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val scanStart = SystemClock.uptimeMillis()
        service.discoverDevicesLE(arrayListOf("UniCarScan"))
        AppDriver.waitUntil { argumentsOf("onDiscovered") != null }
        // uptimeMillis runs on the looper clock that waitUntil advances, so the second scan must
        // take at least 6000 ms of it.
        assertTrue(SystemClock.uptimeMillis() - scanStart >= 6000)
        val found = argumentsOf("onDiscovered")!![0] as List<*>
        // Only the address that the scanner shadow advertises is found, not the bonded device that
        // shares its name.
        assertEquals(listOf(UcsiAdapter.ADDRESS), found.map { (it as BluetoothDevice).address })

        val adapter = App.diagnoseAdapter as ObdAdapterBLE
        // The Gatt shadow sets up its service and reports a connection only for
        // UcsiAdapter.ADDRESS, so this connection must end in an error.
        adapter.connectAdapter(other.address, recorder(), recorder())
        AppDriver.waitUntil { argumentsOf("onConnectionToAdapterError") != null }
        adapter.connectAdapter(UcsiAdapter.ADDRESS, recorder(), recorder())
        AppDriver.waitUntil { argumentsOf("onConnected") != null }
        adapter.sendCmd("ATI")
        AppDriver.waitUntil { ShadowLog.getLogsForTag("RECEIVER").isNotEmpty() }
        assertEquals("Received: ATI\rOK\r\r>", ShadowLog.getLogsForTag("RECEIVER").last().msg)
        // These bytes have neither STX first nor a carriage return last, so the adapter sends no
        // answer.
        adapter.sendRawBytesCommand("ATI".toByteArray(), recorder())
        AppDriver.waitUntil { argumentsOf("onError") != null }

        service.disableBluetoothAdapter()
        assertFalse(bluetooth.isEnabled)
    }
}
