/*
 * Loads an Intel HEX file into a 1 MiB memory image that starts with every byte set to 0xFF, so
 * any byte no record writes stays 0xFF. readFile reads the file line by line and copies each data
 * record's bytes to buffer at the record's address. It checks each record's checksum and keeps
 * track of the highest end address in bufferLength and the first nonzero address in startAddress.
 * Callers read the image through the getters or replace it through the setters. readFile resets
 * only bufferLength, so buffer contents and startAddress carry over into later calls.
 */
package de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip

import android.util.Log
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.api.utils.decodeHex
import de.lorbetor.ucsiflasher.api.utils.toByteArray
import de.lorbetor.ucsiflasher.api.utils.toHexString
import de.lorbetor.ucsiflasher.api.utils.toUInt
import java.io.BufferedReader
import java.io.FileReader
import java.util.Locale

class BootloaderHexFile {

    companion object{
        private val TAG = BootloaderHexFile::class.simpleName
        private const val BUFFER_SIZE = 1024 * 1024
    }

    private var buffer: ByteArray
    /**
     * One past the highest byte written; for example, a 16-byte record at 0x0100 gives 0x0110.
     */
    private var bufferLength: Int = 0
    /**
     * Set only while it is still 0, so it holds the first nonzero record address seen.
     */
    private var startAddress: Int = 0

    init {
        buffer = ByteArray(BUFFER_SIZE)
        for(i in 0 until buffer.size)
            buffer[i] = 0xFF.toByte()
    }

    fun getStartAddress(): Int {
        return startAddress
    }

    fun getBuffer(): ByteArray {
        return buffer
    }

    fun setBuffer(buffer: ByteArray) {
        // Replaces the image without changing bufferLength, which setBufferLength sets on its own.
        this.buffer = buffer
    }

    fun getBufferLength(): Int {
        return bufferLength
    }

    fun setBufferLength(bufferLength: Int) {
        this.bufferLength = bufferLength
    }


    // Parses an Intel HEX file into buffer; returns 0 on success, -1 on an unknown record type, -2 on a checksum error.
    fun readFile(path: String): Int {
        if(App.DEBUG)
            Log.d(TAG,String.format(Locale.getDefault(),"Read file: %s",path))

        val file = FileReader(path)
        val br = BufferedReader(file)

        var str: String?
        var eof = false
        bufferLength = 0
        while (!eof){
            str = br.readLine()
            if(str == null) {
                eof = true
                break
            }
            if(str.startsWith(':')) {
                str = str.replace(":","")
                // Record layout: byte count, 16-bit big-endian address, record type, data bytes,
                // checksum as the last byte.
                val data = str.decodeHex()
                val len = data[0].toUInt()
                val address = (data[1].toUInt() shl 8) + data[2].toUInt()
                val recordType = data[3].toUInt()
                // Starts the byte sum with the four header bytes; data bytes are added in the type
                // 0 branch.
                var checkSum = (data[0] + data[1] + data[2] + data[3]).toByte()
                val checkSumRecv = data[data.size-1]

                if(startAddress == 0 && address != 0) {
                    startAddress = address
                }

                when(recordType){
                    0 -> {

                        for(i in 0 until len) {
                            checkSum = ((checkSum + data[i + 4]) and 0xFF).toByte()
                            // The 16-bit record address is used directly as the index into buffer.
                            buffer[address + i] = data[i + 4]
                        }

                        if(bufferLength < address+len){
                            bufferLength = address+len
                        }
                    }
                    // End-of-file record: the loop stops after this record's checksum has been
                    // checked.
                    1 -> {
                        eof = true
                    }
                    // Extended address and start address records are accepted but ignored, so
                    // addresses are never offset.
                    2, 3, 4, 5 -> {
                    }
                    else -> {
                        bufferLength = 0
                        br.close()
                        return -1
                    }
                }




                // A record is valid when all its bytes add up to 0 modulo 256; for example, bytes
                // that sum to 0x11 need checksum 0xEF, since 0x11 + 0xEF = 0x100.
                if(((checkSum + checkSumRecv) and 0xFF) != 0) {
                    bufferLength = 0
                    br.close()
                    return -2
                }
            }
        }
        br.close()
        if(App.DEBUG)
            Log.d(TAG,String.format(Locale.getDefault(),"Application Start Address: 0x%s. ", startAddress.toByteArray().toHexString()))
        // Also returned when the file ends without an end-of-file record.
        return 0
    }

}
