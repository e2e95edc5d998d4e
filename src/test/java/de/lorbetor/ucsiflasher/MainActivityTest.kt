/*
 * Launches the app and checks its first state: the flasher fragment fills the container with only
 * the load-firmware button showing, and the application object has set up its shared context and
 * diagnose adapter.
 */
package de.lorbetor.ucsiflasher

import android.view.View
import de.lorbetor.ucsiflasher.api.adapter.adapters.AdapterUcsi2100LE
import de.lorbetor.ucsiflasher.ui.flasher.FlasherFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheFlasherScreen() {
        val activity = AppDriver.launch()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(fragment is FlasherFragment)
        val view = fragment!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.buttonLoadFirmware).visibility)
        // Other tests wait for the update button and the error text to turn VISIBLE (see
        // AppDriver.download and the failure tests), so both must start GONE.
        assertEquals(View.GONE, view.findViewById<View>(R.id.buttonUpdate).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBarFirmwareUpdate).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.textViewErrorMessage).visibility)
        assertSame(activity.application, App.context)
        assertTrue(App.diagnoseAdapter is AdapterUcsi2100LE)
    }
}
