/*
 * Gson model for one firmware release, with its download url and a changelog read from the JSON
 * field "changes".
 */
package de.lorbetor.ucsiflasher.api.online.data

import com.google.gson.annotations.SerializedName

data class UcsiFirmwareVersionItem(
    @SerializedName("version") val version: String,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("changes") val changelog: List<UcsiFirmwareChangelog>
)
