/*
 * Drives a flash bootloader through a DiagnoseAdapter. connect switches the link into boot mode
 * with a CR-terminated text command and then reads the bootloader version; writeFirmware
 * optionally sends a key string, sets the start address and streams the hex image; exit starts the
 * application. Binary commands go through sendFrame, which appends a big-endian CRC-16 and wraps
 * the bytes in start and end markers with escaping. Replies arrive in adapter callbacks, where
 * they are unescaped and judged by checkResponse, and results reach the caller only through
 * BootloaderListener. setFirmwareString must be called before writeFirmware for the key frame to
 * be sent.
 */
package de.lorbetor.ucsiflasher.api.bootloader.ucsi21chip

import android.util.Log
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.api.adapter.DiagnoseAdapter
import de.lorbetor.ucsiflasher.api.utils.toHexString
import de.lorbetor.ucsiflasher.api.utils.toUInt
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

class BootloaderUcsi21chipBLE(val adapter: DiagnoseAdapter, val listener: BootloaderListener)
{
    companion object
    {
        private val TAG = BootloaderUcsi21chipBLE::class.simpleName
        private const val CMD_READ_VERSION_BOOTLOADER = 0x11.toByte()
        private const val CMD_START_APPLICATION = 0x18.toByte()
        private const val CMD_SET_ADDRESS = 0x21.toByte()
        private const val CMD_FLASH_WRITE_DATA = 0x22.toByte()
        private const val CMD_WRITE_KEY = 0x15.toByte()
        private const val CMD_WIRING_STATUS = 0x16.toByte()
        private const val CMD_SWITCH_TO_BOOT = "AT#BL"

        private const val BUFFER_LENGTH = 1024
        // Data bytes carried by each flash-write frame, after the command byte.
        private const val BYTES_PER_FRAME = 64
        private const val BYTE_START_OF_FRAME = 0x02.toByte()
        private const val BYTE_END_OF_FRAME = 0x03.toByte()
        private const val BYTE_ESCAPE_CHAR = 0x1B.toByte()
        private const val BYTE_CR_CHAR = 0x0D.toByte()

        // Negative codes returned by checkResponse; a good reply returns its positive frame length
        // instead, so callers only test the sign.
        private const val RESP_ERROR_TIMEOUT = -1
        private const val RESP_ERROR_CRC = -2
        // Status byte expected at position 1 of a reply, right after the start marker.
        private const val ANS_SUCCESS = 0x88.toByte()
        private const val ANS_FAIL = 0x80.toByte()
    }

    /**
     * Assigned in writeFirmware before the address request is sent, so it is set by the time the
     * callback calls flashWrite.
     */
    private lateinit var hexFile: BootloaderHexFile
    private var progressBarFlashProgram: Int = 0
    private var receiveBufferLength: Int = 0
    private var receiveError: Boolean = false
    private var receiveBuffer: ByteArray = ByteArray(BUFFER_LENGTH)
    /**
     * Becomes true only after a valid version reply and false again once the start-application
     * request completes or fails.
     */
    var isConnected : Boolean = false
        private set
    /**
     * An empty string means writeFirmware sends no key frame.
     */
    private var firmwareString: String = ""

    fun log(msg: String){
        if (App.DEBUG) { Log.d(TAG, msg) }
    }

    fun connect()
    {
        log("Connect bootloader...")
        progressBarFlashProgram = 0
        // The version request below is sent right after this one, without waiting for the reply to
        // the text command.
        sendElmFrame(CMD_SWITCH_TO_BOOT, object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {
                log("Sending of the AT#BL message successful")
            }
            override fun onError(exc: Exception)
            {
                listener.onError(exc.localizedMessage ?: "Unknown Error")
            }
        })
        sendFrame(byteArrayOf(CMD_READ_VERSION_BOOTLOADER), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener {
            override fun onResponse(msg: ByteArray)
            {
                val data = removeEscapesFromTheResponse(msg)
                // checkResponse returns the full unescaped length, e.g. STX, 0x88, major, minor,
                // CRC high, CRC low, ETX gives 7, and the version is read from positions 2 and 3,
                // just after the status byte.
                if (checkResponse(data) > 3)
                {
                    isConnected = true
                    listener.onConnected()
                    val major: Int = data[2].toUInt()
                    val minor: Int = data[3].toUInt()
                    val version = String.format(Locale.getDefault(), "%d.%d", major, minor)
                    listener.onBootloaderVersion(version)
                } else {
                    listener.onError("Error read bootloader version, wrong response length.")
                }
            }
            override fun onError(exc: Exception)
            {
                listener.onError(exc.localizedMessage ?: "Unknown Error")
            }
        })
    }

    fun exit()
    {
        log("Starting application...")
        sendFrame(byteArrayOf(CMD_START_APPLICATION), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {
                isConnected = false
                listener.onUpdateDone()
            }
            override fun onError(exc: Exception)
            {
                setReceiverError(exc)
                isConnected = false
                listener.onUpdateDone()
            }
        })
    }

    fun writeFirmware(hex: BootloaderHexFile)
    {
        hexFile = hex

        // The key frame is issued before the address frame, and its reply is ignored.
        if (firmwareString != "")
        {
            writeFirmwareString(firmwareString)
        }
        log("Sending memory address... ")
        val addr = hexFile.getStartAddress()
        // The address goes out high byte first, e.g. 0x08004000 becomes 08 00 40 00.
        sendFrame(byteArrayOf(CMD_SET_ADDRESS,
                (addr shr 24 and 0xFF).toByte(),
                (addr shr 16 and 0xFF).toByte(),
                (addr shr 8 and 0xFF).toByte(),
                (addr shr 0 and 0xFF).toByte()
        ), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {
                // Any non-negative result counts as accepted; flashing starts only from this
                // callback.
                if (checkResponse(removeEscapesFromTheResponse(msg)) >= 0)
                {
                    flashWrite(hexFile)
                } else {
                    listener.onError("Error set memory address.")
                }
            }
            override fun onError(exc: Exception)
            {
                setReceiverError(exc)
                listener.onError(exc.localizedMessage ?: "Unknown Error")
            }
        })
    }

    private fun flashWrite(hex: BootloaderHexFile) : Boolean
    {
        log("Programming flash memory... ")
        var p = hex.getStartAddress()
        var end = false
        var counterFrame = 0
        val sendFrameStore: Queue<Byte> = LinkedList<Byte>()

        // Integer division, e.g. buffer length 130 and start 0 give a maximum of 2, yet three
        // frames are sent (64, 64 and 2 bytes).
        listener.onSetProgressMax( (hex.getBufferLength() - hex.getStartAddress()) / BYTES_PER_FRAME)

        // Every frame is built and handed to the adapter inside this loop; counterFrame is
        // advanced later, from the response callbacks, as each reply arrives.
        do
        {
            sendFrameStore.clear()
            sendFrameStore.add(CMD_FLASH_WRITE_DATA)
            for (m in 1 .. BYTES_PER_FRAME)
            {
                sendFrameStore.add(hex.getBuffer()[p])
                p++
                if (p >= hex.getBufferLength())
                {
                    end = true
                    break
                }
            }

            sendFrame(sendFrameStore.toByteArray(), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
            {
                override fun onResponse(msg: ByteArray)
                {
                    val res = checkResponse(removeEscapesFromTheResponse(msg))
                    if (res > 0)
                    {
                        log("Frame Nr: $counterFrame successful written")
                        listener.onSendProgressValue(++counterFrame)
                    } else {
                        listener.onError("Error write flash data.")
                    }
                }
                override fun onError(exc: Exception)
                {
                    setReceiverError(exc)
                    listener.onError(exc.localizedMessage ?: "Unknown Error")
                }
            })
        } while (!end)
        // A frame holding only the write command, with no data, follows the image; whether it
        // succeeds or fails, exit is called afterwards.
        sendFrame(byteArrayOf(CMD_FLASH_WRITE_DATA), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {
                exit()
            }
            override fun onError(exc: Exception)
            {
                exit()
                setReceiverError(exc)
            }
        })
        log(" done.")
        return true
    }

    private fun sendFrame(sendFrameRaw: ByteArray, listener: DiagnoseAdapter.DiagnoseAdapterResponseDataListener)
    {
        receiveError = false
        val frame: Queue<Byte> = LinkedList<Byte>()

        // The CRC covers only the command and data bytes and is appended high byte first, so it is
        // escaped along with them.
        val crc16 = getCrc(sendFrameRaw)
        val sendFrameShadow = sendFrameRaw.copyOf(sendFrameRaw.size + 2)
        sendFrameShadow[sendFrameShadow.size - 2] = (crc16 shr 8 and 0xFF).toByte()
        sendFrameShadow[sendFrameShadow.size - 1] = (crc16 and 0xFF).toByte()
        frame.add(BYTE_START_OF_FRAME)
        // Framing bytes inside the payload are sent as ESC followed by the byte plus 0x80
        for (byte in sendFrameShadow)
        {
            val out = byte.toInt()
            when (out)
            {
                // For example 0x1B goes out as 1B 9B and 0x03 as 1B 83; only the outer start and
                // end markers are added unescaped.
                BYTE_START_OF_FRAME.toInt(), BYTE_END_OF_FRAME.toInt(), BYTE_ESCAPE_CHAR.toInt() ->
                {
                    frame.add(BYTE_ESCAPE_CHAR)
                    val add = out + 0x80
                    frame.add((add and 0xFF).toByte())
                }
                else ->
                {
                    frame.add(out.toByte())
                }
            }
        }
        frame.add(BYTE_END_OF_FRAME)

        adapter.sendRawBytesCommand(frame.toByteArray(), listener)
    }

    /**
     * Sends the string bytes plus a CR, with no CRC, markers or escaping.
     */
    private fun sendElmFrame(sendFrameRaw: String, listener: DiagnoseAdapter.DiagnoseAdapterResponseDataListener)
    {
        receiveError = false
        val frame: Queue<Byte> = LinkedList<Byte>()
        for (byte in sendFrameRaw.encodeToByteArray())
        {
            frame.add(byte)
        }
        frame.add(BYTE_CR_CHAR)
        adapter.sendRawBytesCommand(frame.toByteArray(), listener)
    }

    fun readWiringStatus()
    {
        log("Reading wiring status... ")
        sendFrame(byteArrayOf(CMD_WIRING_STATUS), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {
                val data = removeEscapesFromTheResponse(msg)
                val length = checkResponse(data)
                // A failed or short reply is dropped here without any listener callback.
                if (length > 0)
                {
                    val state: Int = data[2].toUInt()
                    listener.onGetWiringStatus(state)
                }
            }
            override fun onError(exc: Exception)
            {
                setReceiverError(exc)
            }
        })
    }

    private fun writeFirmwareString(str: String)
    {
        log("Sending firmware string... ")
        val msg: Queue<Byte> = LinkedList<Byte>()
        msg.add(CMD_WRITE_KEY)
        // Kotlin's toByteArray encodes the key string as UTF-8.
        msg.addAll(str.toByteArray().asList())
        sendFrame(msg.toByteArray(), object : DiagnoseAdapter.DiagnoseAdapterResponseDataListener
        {
            override fun onResponse(msg: ByteArray)
            {

            }

            override fun onError(exc: Exception)
            {
                setReceiverError(exc)
            }
        })
    }

    /**
     * The CRC is checked first, then the start and end markers, then the status byte. ANS_FAIL
     * maps to the CRC error code, so a refusal cannot be told apart from a corrupted reply.
     */
    private fun checkResponse(data: ByteArray): Int
    {
        log("Check response: " + data.toHexString())

        var result: Int
        if (checkResponseCrc(data) < 0)
        {
            result = RESP_ERROR_CRC
        } else
        {
            if (data[0] == BYTE_START_OF_FRAME && data[data.size - 1] == BYTE_END_OF_FRAME)
            {
                result = when (data[1])
                {
                    ANS_FAIL       -> RESP_ERROR_CRC
                    ANS_SUCCESS -> data.size
                    else           -> RESP_ERROR_TIMEOUT
                }
            } else
            {
                result = RESP_ERROR_TIMEOUT
            }
        }
        return result
    }

    /**
     * An ESC byte is dropped, and the following byte gets 0x80 added modulo 256, which undoes
     * sendFrame's escaping, e.g. 1B 82 becomes 02. An ESC at the very end is discarded.
     */
    private fun removeEscapesFromTheResponse(msg: ByteArray): ByteArray
    {
        var escape = false
        val newMessage: Queue<Byte> = LinkedList<Byte>()
        for (byte in msg)
        {
            when (val newValue = byte.toInt())
            {
                BYTE_ESCAPE_CHAR.toInt() ->
                {
                    escape = true
                }
                else ->
                {
                    if (escape)
                    {
                        escape = false
                        newMessage.add((newValue + 0x80).toByte())
                    } else
                    {
                        newMessage.add(byte)
                    }
                }
            }
        }
        return newMessage.toByteArray()
    }

    /**
     * Assumes the layout STX, body, CRC high, CRC low, ETX and computes the CRC over the bytes
     * between STX and the CRC. On a match it returns the length minus 2, otherwise RESP_ERROR_CRC;
     * checkResponse uses only the sign.
     */
    private fun checkResponseCrc(msg: ByteArray): Int
    {
        var len = msg.size
        val crcReceived = (msg[len - 3].toUInt() shl 8) + msg[len - 2].toUInt()
        val crcCalc: Int = getCrc(msg.copyOfRange(1, len - 3))
        if (crcReceived == crcCalc)
        {
            receiveBufferLength = len - 2
            len = receiveBufferLength
        } else
        {
            log("CRC error")
            len = RESP_ERROR_CRC
        }
        return len
    }

    /**
     * Marks the last exchange as failed and logs the message; no listener is notified here.
     */
    private fun setReceiverError(exc: Exception)
    {
        receiveError = true
        log(exc.localizedMessage ?: "Unknown Firmware Flasher Error")
    }

    // CRC-16 with polynomial 0x1021, 16 zero bits appended after the data
    private fun getCrc(data: ByteArray): Int
    {
        log("Get CRC of: " + data.toHexString())
        // Initial register value; the result is only compared with or appended to frames, never
        // decoded.
        var crc = 0x84CF

        for (i in data.indices)
        {
            // Data bits enter the low end most significant first, while the bit shifted out of
            // position 15 decides whether the polynomial is applied.
            for (z in 0..7)
            {
                val carry = (crc and 0x8000) != 0
                crc = crc shl 1
                crc = crc or  ((data[i].toUInt() shr (7 - z) and 1))

                if (carry)
                {
                    crc = crc xor 0x1021
                }
                // Keeps the register at 16 bits so the carry test on the next bit sees the correct
                // top bit.
                crc = crc and 0xFFFF
            }
        }
        // Masking only once after this loop is enough, because shl moves bits upward only, so bits
        // above 15 never reach the carry test or the low 16 bits.
        for (z in 0..15)
        {
            val carry = (crc and 0x8000) != 0
            crc = crc shl 1
            if (carry)
            {
                crc = crc xor 0x1021
            }
        }
        crc = crc and 0xFFFF
        return crc
    }

    /**
     * Only stores the key; it is sent at the next writeFirmware call.
     */
    fun setFirmwareString(fwString: String)
    {
        firmwareString = fwString
    }
}
