/*
 * Gson model for one adapter type and the firmware versions offered for it.
 */
package de.lorbetor.ucsiflasher.api.online.data

import com.google.gson.annotations.SerializedName

data class UcsiFirmwareAdapter(
    @SerializedName("type") val type: String,
    @SerializedName("versions") val versions: List<UcsiFirmwareVersionItem>
)
