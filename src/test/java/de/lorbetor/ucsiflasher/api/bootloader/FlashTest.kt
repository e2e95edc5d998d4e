/*
 * Flashes firmware end to end and also drives the bootloader directly. The first test downloads
 * 1.5.0, taps update and compares what the UcsiAdapter shadow stored with the data records of the
 * served hex file. The second test sets the wiring status and write protection on the connected
 * adapter and checks the bootloader listener's calls.
 */
package de.lorbetor.ucsiflasher.api.bootloader

import adapter.UcsiAdapter
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.AppDriver
import de.lorbetor.ucsiflasher.R
import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderHexFile
import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderUcsi21chipBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlashTest {

    @Test
    fun updateFlashesTheDownloadedFirmwareIntoTheAdapter() {
        val activity = AppDriver.launch()
        // The adapter must end up with this text, without the newline, as its firmware string.
        File(activity.getExternalFilesDir(null), "fwstring.txt").writeText("UCSI2100-1.5.0\n")
        val screen = AppDriver.download(activity, 0)
        val update = screen.findViewById<View>(R.id.buttonUpdate)

        UcsiAdapter.connected = null // an adapter from an earlier test must not count
        update.performClick()
        // applicationStarted is set by a 0x18 frame, so this waits until the application was
        // started and the update button shows again.
        AppDriver.waitUntil { UcsiAdapter.connected?.applicationStarted == true && update.visibility == View.VISIBLE }

        val expected = sortedMapOf<Int, Byte>()
        // Each line becomes the bytes [length, address high, address low, type, data...]; only
        // type 0 records count, so 4 bytes at 0x0200 fill keys 0x0200 to 0x0203.
        File("stubs/server/files/v1/ucsi-2100-1.5.0.hex").readLines().map { line ->
            line.substring(1).chunked(2).map { it.toInt(16) }
        }.filter { it[3] == 0 }.forEach { record ->
            for (i in 0 until record[0]) expected[(record[1] shl 8) + record[2] + i] = record[4 + i].toByte()
        }
        val adapter = UcsiAdapter.connected!!
        assertEquals(expected, adapter.flash)
        assertEquals("UCSI2100-1.5.0", adapter.firmwareString)
        // Gatt.close clears this flag, so the app must have closed its connection.
        assertFalse(adapter.connectedToApp)
        assertEquals("2.3", screen.findViewById<TextView>(R.id.textViewBootloaderVersion).text.toString())
        val progress = screen.findViewById<ProgressBar>(R.id.progressBarFirmwareUpdate)
        assertEquals(200 / 64, progress.max)
        // 200 / 64 is 3 in integer division, and progress equal to max means the bar ends full.
        assertEquals(200 / 64, progress.progress)
    }

    @Test
    fun theBootloaderReportsTheWiringStatusAndRefusedFrames() {
        AppDriver.launch()
        BluetoothAdapter.getDefaultAdapter().enable()
        val calls = mutableListOf<Pair<String, List<Any?>>>()
        val adapter = App.diagnoseAdapter
        adapter.connectAdapter(UcsiAdapter.ADDRESS, AppDriver.recorder(calls), AppDriver.recorder(calls))
        AppDriver.waitUntil { calls.any { it.first == "onConnected" } }
        val bootloader = BootloaderUcsi21chipBLE(adapter, AppDriver.recorder(calls))

        // The adapter returns this value in its 0x16 answer, so the listener must receive 2.
        UcsiAdapter.connected!!.wiringStatus = 2
        bootloader.readWiringStatus()
        AppDriver.waitUntil { calls.any { it.first == "onGetWiringStatus" } }
        assertEquals(listOf(2), calls.last { it.first == "onGetWiringStatus" }.second)

        // The adapter now fails each 0x22 frame that carries data; the update still ends in
        // onUpdateDone, with four onError calls and no progress.
        UcsiAdapter.connected!!.writeProtected = true
        val hex = BootloaderHexFile()
        hex.readFile("stubs/server/files/v1/ucsi-2100-1.5.0.hex")
        bootloader.writeFirmware(hex)
        AppDriver.waitUntil { calls.any { it.first == "onUpdateDone" } }
        assertEquals(List(4) { listOf("Error write flash data.") }, calls.filter { it.first == "onError" }.map { it.second })
        assertFalse(calls.any { it.first == "onSendProgressValue" })
    }
}
