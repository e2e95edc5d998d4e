/*
 * Covers the firmware version list and downloads through the UI: the rows shown for the adapter, a
 * chosen version saved to the external files folder, and the error texts for failed downloads and
 * for a list without the adapter. The failure tests drive FlasherViewModel and ServerConnector
 * directly and then wait for the flasher screen's error text to become visible.
 */
package de.lorbetor.ucsiflasher.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.lorbetor.ucsiflasher.AppDriver
import de.lorbetor.ucsiflasher.R
import de.lorbetor.ucsiflasher.api.online.ServerConnector
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem
import de.lorbetor.ucsiflasher.ui.viewmodels.FlasherViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirmwareVersionsTest {

    @Test
    fun loadFirmwareListsTheVersionsOfTheAdapter() {
        val list = AppDriver.openVersionList(AppDriver.launch())

        // Each row's view holder must exist, because findViewHolderForAdapterPosition returns null
        // for rows that are not laid out.
        val rows = (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            val status = row.findViewById<TextView>(R.id.tvVersionStatus)
            Triple(row.findViewById<TextView>(R.id.tvFirmwareVersion).text.toString(), status.text.toString(), status.currentTextColor)
        }
        assertEquals(listOf(
            Triple("1.5.0", "Production", Color.GREEN),
            Triple("1.6.0", "Beta", Color.YELLOW),
            Triple("1.7.0", "Only for testing purposes", Color.RED)), rows)
    }

    @Test
    fun choosingAVersionDownloadsItIntoTheExternalFilesFolder() {
        val activity = AppDriver.launch()

        val screen = AppDriver.download(activity, 1)

        assertEquals("v1.6.0", screen.findViewById<TextView>(R.id.tvVersion).text.toString())
        val status = screen.findViewById<TextView>(R.id.tvVersionStatus)
        assertEquals("Beta", status.text.toString())
        // 0xFFFFFF00 is opaque yellow, the same value as the Color.YELLOW that the list test
        // expects.
        assertEquals(0xFFFFFF00.toInt(), status.currentTextColor)
        // The saved copy keeps the served file's name and must match the served file byte for
        // byte.
        assertArrayEquals(File("stubs/server/files/v1/ucsi-2100-1.6.0.hex").readBytes(),
            File(activity.getExternalFilesDir(null), "ucsi-2100-1.6.0.hex").readBytes())
    }

    @Test
    fun aFailedDownloadShowsItsErrorOnTheFlasherScreen() {
        val activity = AppDriver.launch()
        val viewModel = ViewModelProvider(activity).get(FlasherViewModel::class.java)
        val error = AppDriver.screen(activity)!!.findViewById<TextView>(R.id.textViewErrorMessage)

        // The first case asks for a file the server does not have, and the second asks a host that
        // cannot resolve (.invalid is a reserved name); each failure must show its own message.
        for ((url, message) in listOf(
            "api.firmware-updates.example/v1/ucsi-2100-9.9.9.hex" to "Server connection failed",
            "unknown-host.invalid/ucsi-2100-1.5.0.hex" to "No internet connection or any other unknown internet communication error.")) {
            // Selecting a version is enough to start its download, as the awaited error text
            // shows.
            viewModel.setSelectedVersion(UcsiFirmwareVersionItem("9.9.9", "test", url, emptyList()))
            AppDriver.waitUntil { error.visibility == View.VISIBLE }
            assertEquals(message, error.text.toString())
        }
    }

    @Test
    fun aListWithoutTheAdapterShowsNoUpdateOnTheFlasherScreen() {
        val activity = AppDriver.launch()
        val viewModel = ViewModelProvider(activity).get(FlasherViewModel::class.java)

        // The served list is expected to have no entry for this adapter name, so the screen must
        // report that no update is available.
        ServerConnector(viewModel).getAvailableFirmwareVersions("ucsi-9999")

        val error = AppDriver.screen(activity)!!.findViewById<TextView>(R.id.textViewErrorMessage)
        AppDriver.waitUntil { error.visibility == View.VISIBLE }
        assertEquals("no update available", error.text.toString())
    }
}
