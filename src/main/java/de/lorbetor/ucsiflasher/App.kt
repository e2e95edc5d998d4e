/*
 * Stores the application context and the single diagnose adapter in companion fields when the
 * process starts, so other code can read them afterwards.
 */
package de.lorbetor.ucsiflasher

import android.content.Context
import androidx.multidex.MultiDexApplication
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.adapter.adapters.AdapterUcsi2100LE

class App : MultiDexApplication() {
    override fun onCreate(){
        super.onCreate()
        // This is assigned first because the adapter created below is given this same context.
        context = this

        // Select diagnose adapter.
        diagnoseAdapter = AdapterUcsi2100LE(context)
    }

    companion object {
        val DEBUG = true
        lateinit var context : Context
        lateinit var diagnoseAdapter : DiagnoseAdapter
    }
}
