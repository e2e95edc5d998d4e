package de.lorbetor.ucsiflasher.api.bootloader

import adapter.UcsiAdapter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import de.lorbetor.ucsiflasher.AppDriver
import de.lorbetor.ucsiflasher.R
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
        File(activity.getExternalFilesDir(null), "fwstring.txt").writeText("UCSI2100-1.5.0\n")
        val screen = AppDriver.download(activity, 0)
        val update = screen.findViewById<View>(R.id.buttonUpdate)

        update.performClick()
        AppDriver.waitUntil { UcsiAdapter.connected?.applicationStarted == true && update.visibility == View.VISIBLE }

        val expected = sortedMapOf<Int, Byte>()
        File("stubs/server/files/v1/ucsi-2100-1.5.0.hex").readLines().map { line ->
            line.substring(1).chunked(2).map { it.toInt(16) }
        }.filter { it[3] == 0 }.forEach { record ->
            for (i in 0 until record[0]) expected[(record[1] shl 8) + record[2] + i] = record[4 + i].toByte()
        }
        val adapter = UcsiAdapter.connected!!
        assertEquals(expected, adapter.flash)
        assertEquals("UCSI2100-1.5.0", adapter.firmwareString)
        assertFalse(adapter.connectedToApp)
        assertEquals("2.3", screen.findViewById<TextView>(R.id.textViewBootloaderVersion).text.toString())
        val progress = screen.findViewById<ProgressBar>(R.id.progressBarFirmwareUpdate)
        assertEquals(200 / 64, progress.max)
        assertEquals(200 / 64, progress.progress)
    }
}
