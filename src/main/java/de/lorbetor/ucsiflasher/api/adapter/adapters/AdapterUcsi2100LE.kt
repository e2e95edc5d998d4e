/*
 * This is the app's concrete diagnose adapter: it takes its behaviour from ObdAdapterBLE, passes
 * version requests on to it unchanged, and reports setup as always successful.
 */
package de.lorbetor.ucsiflasher.api.adapter.adapters

import android.content.Context
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.adapter.bluetooth.le.ObdAdapterBLE

class AdapterUcsi2100LE(context: Context) : ObdAdapterBLE(context) {

    companion object {
        private const val TAG = "AdapterUcsi2100LE"
    }

    override fun getVersion(listener: DiagnoseAdapter.DiagnoseAdapterVersionListener) {
        super.getVersion(listener)
    }

    override fun initAdapter(): Boolean {
        return true
    }
}
