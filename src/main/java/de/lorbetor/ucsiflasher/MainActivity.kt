/*
 * Hosts the flasher screen: on a first start it puts FlasherFragment into the container and asks
 * for the Bluetooth scan, Bluetooth connect and fine location permissions.
 */
package de.lorbetor.ucsiflasher

import android.Manifest
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import de.lorbetor.ucsiflasher.databinding.MainActivityBinding
import de.lorbetor.ucsiflasher.ui.flasher.FlasherFragment

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(MainActivityBinding.inflate(layoutInflater).root)
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FlasherFragment.newInstance())
                .commitNow()
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }
    }
}
