/*
 * UUIDs for the service, its write and notify characteristics and the descriptor; the LE scan
 * filters on UUID_SERVICE.
 */
package de.lorbetor.ucsiflasher.api.adapter.bluetooth.le

import java.util.UUID

val UUID_WRITE: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
val UUID_NOTIFY_READ: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
val UUID_SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
val UUID_CCC_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
