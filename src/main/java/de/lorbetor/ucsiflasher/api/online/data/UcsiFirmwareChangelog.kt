/*
 * Gson model for one changelog group: a type label and its text lines.
 */
package de.lorbetor.ucsiflasher.api.online.data

import com.google.gson.annotations.SerializedName

data class UcsiFirmwareChangelog(
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: List<String>
)
