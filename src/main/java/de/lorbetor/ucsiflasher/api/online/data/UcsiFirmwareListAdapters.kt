/*
 * Gson model for the top-level version response listing every adapter.
 */
package de.lorbetor.ucsiflasher.api.online.data

import com.google.gson.annotations.SerializedName

data class UcsiFirmwareListAdapters(
    @SerializedName("adapters") val adapters: List<UcsiFirmwareAdapter>
)
