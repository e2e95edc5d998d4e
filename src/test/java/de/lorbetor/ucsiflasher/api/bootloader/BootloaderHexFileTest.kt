/*
 * Checks that BootloaderHexFile.readFile places Intel HEX data at its record addresses and rejects
 * bad records.
 */
package de.lorbetor.ucsiflasher.api.bootloader

import de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip.BootloaderHexFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootloaderHexFileTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun read(vararg records: String): Pair<Int, BootloaderHexFile> {
        val file = folder.newFile()
        file.writeText(records.joinToString("\n"))
        val hex = BootloaderHexFile()
        return hex.readFile(file.path) to hex
    }

    @Test
    fun readFilePlacesDataAtItsAddressAndRejectsBadRecords() {
        // Each checksum is the two's complement of its record's byte sum: 04+02+00+00+11+22+33+44
        // = 0xB0 gives 0x50. The length 0x0212 ends the higher record, and the unwritten byte
        // 0x0204 reads 0xFF.
        val (result, hex) = read(":040200001122334450", ":02021000AABB87", ":00000001FF")
        assertEquals(0, result)
        assertEquals(0x0200, hex.getStartAddress())
        assertEquals(0x0212, hex.getBufferLength())
        assertArrayEquals(byteArrayOf(0x11, 0x22, 0x33, 0x44, 0xFF.toByte()), hex.getBuffer().copyOfRange(0x0200, 0x0205))
        assertArrayEquals(byteArrayOf(0xAA.toByte(), 0xBB.toByte()), hex.getBuffer().copyOfRange(0x0210, 0x0212))

        // Only the checksum is wrong here (FF for 50); the type 06 record below has a valid
        // checksum, so its -1 is for the record type.
        assertEquals(-2, read(":0402000011223344FF").first)
        assertEquals(-1, read(":00000006FA").first)
    }
}
