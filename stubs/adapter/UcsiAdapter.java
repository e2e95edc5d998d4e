/*
 * Stand-in for the Bluetooth LE OBD adapter, a device that can't be had here. It lives in
 * Robolectric's Bluetooth shadows and is present in every Robolectric run (registered by
 * src/test/resources/robolectric.properties): the app's scan finds it, advertising service fff0,
 * and on connectGatt it offers fff0 with fff1 (notify) and fff2 (write) and reports the connection.
 * Each write on fff2 is answered by a notification on fff1: text (ELM commands, AT#BL among them)
 * ended by a carriage return by the command and "OK" up to the '>' prompt; STX ... ETX frames by
 * its bootloader, which keeps what is flashed and the firmware string. Only the adapter's own
 * address is in range: a connection to any other device never completes.
 */
package adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class UcsiAdapter {
    public static final String ADDRESS = "C4:66:1E:11:20:01";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte STX = 0x02, ETX = 0x03, ESC = 0x1B;
    private static final byte SUCCESS = (byte) 0x88, FAIL = (byte) 0x80;
    private static final byte BOOTLOADER_MAJOR = 2, BOOTLOADER_MINOR = 3;

    /** The adapter that the app connected to last. */
    public static UcsiAdapter connected;

    /** Flash memory written by the bootloader, by address. */
    public final Map<Integer, Byte> flash = new TreeMap<>();
    public String firmwareString = "";
    public boolean applicationStarted;
    public boolean connectedToApp;
    /** What the bootloader reports for its wiring status (0x16). */
    public int wiringStatus;
    /** While set, the bootloader refuses to write data (0x22 frames that carry data). */
    public boolean writeProtected;
    private int address;

    /** Advertises the adapter to every scan, as the device does while it is powered. */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            byte[] advertisement = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF,
                    11, 0x09, 'U', 'n', 'i', 'C', 'a', 'r', 'S', 'c', 'a', 'n'};
            addScanResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                    ScanRecord.parseFromBytes(advertisement), -50, 0));
            super.startScan(filters, settings, callback);
        }
    }

    /** The adapter's side of a GATT connection: its service, and its answers to writes on fff2. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject private BluetoothGatt gatt;
        private final UcsiAdapter adapter = new UcsiAdapter();
        private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void setGattCallback(BluetoothGattCallback callback) {
            super.setGattCallback(callback);
            if (!gatt.getDevice().getAddress().equals(ADDRESS)) {
                return;
            }
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            addDiscoverableService(service);
            allowCharacteristicNotification(notify);
            connected = adapter;
            main.post(() -> {
                adapter.connectedToApp = true;
                notifyConnection(ADDRESS);
            });
        }

        @Implementation
        @Override
        protected void close() {
            super.close();
            adapter.connectedToApp = false;
        }

        @Override
        public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeIncomingCharacteristic(characteristic);
            byte[] answer = written && characteristic.getUuid().equals(WRITE) ? adapter.answer(characteristic.getValue()) : null;
            if (answer != null) {
                main.post(() -> {
                    notify.setValue(answer);
                    getGattCallback().onCharacteristicChanged(gatt, notify, answer);
                });
            }
            return written;
        }
    }

    byte[] answer(byte[] received) {
        if (received.length == 0 || received[0] != STX) {
            if (received.length == 0 || received[received.length - 1] != '\r') {
                return null;
            }
            String command = new String(received, StandardCharsets.US_ASCII).trim();
            return (command + "\rOK\r\r>").getBytes(StandardCharsets.US_ASCII);
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 1; i < received.length && received[i] != ETX; i++) {
            payload.write(received[i] == ESC ? received[++i] - 0x80 : received[i]);
        }
        byte[] frame = payload.toByteArray();
        int length = frame.length - 2;
        if (length < 1 || crc(frame, length) != ((frame[length] & 0xFF) << 8 | (frame[length + 1] & 0xFF))) {
            return frame(FAIL);
        }
        switch (frame[0]) {
            case 0x11:
                return frame(SUCCESS, BOOTLOADER_MAJOR, BOOTLOADER_MINOR);
            case 0x16:
                return frame(SUCCESS, (byte) wiringStatus);
            case 0x15:
                firmwareString = new String(frame, 1, length - 1, StandardCharsets.UTF_8);
                return frame(SUCCESS);
            case 0x21:
                address = (frame[1] & 0xFF) << 24 | (frame[2] & 0xFF) << 16 | (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF);
                return frame(SUCCESS);
            case 0x22:
                if (writeProtected && length > 1) {
                    return frame(FAIL);
                }
                for (int i = 1; i < length; i++) {
                    flash.put(address++, frame[i]);
                }
                return frame(SUCCESS);
            case 0x18:
                applicationStarted = true;
                return frame(SUCCESS);
            default:
                return frame(FAIL);
        }
    }

    /** STX, status and data, CRC high and low byte, ETX; STX, ETX and ESC inside sent as ESC, byte + 0x80. */
    private static byte[] frame(byte... content) {
        byte[] withCrc = Arrays.copyOf(content, content.length + 2);
        int crc = crc(content, content.length);
        withCrc[content.length] = (byte) (crc >> 8);
        withCrc[content.length + 1] = (byte) crc;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        for (byte b : withCrc) {
            if (b == STX || b == ETX || b == ESC) {
                out.write(ESC);
                out.write(b + 0x80);
            } else {
                out.write(b);
            }
        }
        out.write(ETX);
        return out.toByteArray();
    }

    /** The bootloader's CRC-16: polynomial 0x1021 from 0x84CF, data bits shifted in first, then 16 zero bits. */
    private static int crc(byte[] data, int length) {
        int crc = 0x84CF;
        for (int bit = 0; bit < length * 8 + 16; bit++) {
            int in = bit < length * 8 ? data[bit / 8] >> (7 - bit % 8) & 1 : 0;
            boolean carry = (crc & 0x8000) != 0;
            crc = (crc << 1 | in) & 0xFFFF;
            if (carry) {
                crc ^= 0x1021;
            }
        }
        return crc;
    }
}
