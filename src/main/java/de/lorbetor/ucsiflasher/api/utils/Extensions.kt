/*
 * Extension helpers converting between bytes, ints and uppercase hex text; decodeHex reads two
 * characters per byte, so "0AFF" yields 0x0A and 0xFF.
 */
package de.lorbetor.ucsiflasher.api.utils

import java.nio.ByteBuffer
import java.util.Locale

fun ByteArray.toHexString(): String = joinToString(separator = "", prefix = "") { "%02X".format(it) }

fun String.decodeHex(): ByteArray {
  require(length % 2 == 0) { "Must have an even length" }
  return chunked(2).map{ it.toInt(16).toByte() }.toByteArray()
}

fun Byte.toUByte():Byte = this.toUInt().toByte()

fun Int.toByteArray():ByteArray = ByteBuffer.allocate(4).putInt(this).array()

fun Byte.toHexString():String = String.format("%02x", this).uppercase(Locale.ENGLISH)

/**
 * Masks off sign extension, so byte -1 becomes 255.
 */
fun Byte.toUInt():Int = this.toInt() and 0xff
