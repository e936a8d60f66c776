/*
 * Stand-in for a real scent diffuser and for the Bluetooth modules of the wifi and SIM diffusers:
 * devices, not rebuilt. Under Robolectric it works through the Bluetooth shadows: it advertises
 * (manufacturer id 22851 = 0x5943, an SA_ name), accepts the app's GATT connection, keeps its
 * state, answers every command of the protocol in BtDataModel's command table and takes each write
 * into its state. A WIFI module answers the wifi info with network states 1..lastNetworkState, a
 * SIM module answers 0x52 with its token (0x52, then the IMEI in UTF-8).
 * The phone's Bluetooth must be on: shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true).
 */
package stub.diffuser;

import static com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager.DESCRIPTOR_UUID;
import static com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager.NOTIFY_UUID;
import static com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager.SERVICE_UUID;
import static com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager.WRITE_UUID;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Diffuser {
    public static final int DIFFUSER = 0, WIFI = 1, SIM = 2;

    public final BluetoothDevice device;
    public final int kind;
    public String name;
    public String password = "123456";
    public String label = "Living room";
    public String imei = "861234567890123";
    /** The wifi module stops at this network state; 4 means online. */
    public int lastNetworkState = 4;
    /** The last wifi info JSON received. */
    public String wifiInfo;
    /** Last packet of each command, by key: "1A", "15.1" (aroma 1), "19.1.2" (aroma 1, slot 2). */
    public final Map<String, byte[]> state = new LinkedHashMap<>();

    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Diffuser(String address, String name, int kind) {
        this.name = name;
        this.kind = kind;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // A connection is accepted a moment later, as a real device does.
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt bluetoothGatt) {
                new Handler(Looper.getMainLooper()).post(() -> accept(bluetoothGatt));
            }
        });
        put(0x12, 1 | 2 | 4 | 32 | 64, 2, 1, 10);  // oil, custom, fan, power and lamp shown; oilUI "010"
        setAromas(1);
        put(0x14, 1, 0, 10, 0, 120);
        put(0x14, 2, 0, 20, 0, 100);
        put(0x14, 3, 0, 30, 0, 60);
        state.put("10", bytes(0x10, name));
        state.put("1C", concat(new byte[]{0x1C, 3}, "1.0".getBytes(), "2.3".getBytes()));
        put(0x1A, 0);
        put(0x1B, 1, 1, 0, 0);
        put(0x1D, 80);
    }

    /** Sets the number of aromas with their defaults: 200 ml, 150 left, one schedule 08:00-20:00 daily. */
    public void setAromas(int count) {
        put(0x13, count, 3, 0, 10, 1, 44, 0, 10, 1, 44);
        for (int a = 1; a <= count; a++) {
            state.put("17." + a, concat(new byte[]{0x17, (byte) a}, ("Aroma " + a).getBytes()));
            put(0x15, a, 0, 200, 0, 150);
            put(0x16, a, 1, 0, 100, 0, 30, 0, 150);
            put(0x18, a, 1, 1);
            put(0x19, a, 1, 0x11, 0x01, 0xE0, 0x04, 0xB0, 0x7F, 0x10, 0x01, 0x00, 0x0A, 0x00, 0x78);
            for (int i = 2; i <= 5; i++) {
                put(0x19, a, i, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    /** The device comes in range of the phone's scanner (it advertises). */
    public void advertise() {
        byte[] data = kind == DIFFUSER ? new byte[]{0, 0, 0, 0x1A} : new byte[]{0, 0, 0, 0x1A, (byte) (kind == WIFI ? 0x40 : 0x80)};
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = concat(new byte[]{(byte) (nameBytes.length + 1), 0x09}, nameBytes,
                new byte[]{(byte) (data.length + 3), (byte) 0xFF, 0x43, 0x59}, data);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // In range from now on: scans started later find it, and so do the running ones.
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The device goes away: the app sees the connection drop. */
    public void goAway() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** A change made at the device itself (its buttons): kept and reported to the app. */
    public synchronized void change(int... packet) {
        send(put(packet));
    }

    public byte[] get(String key) {
        synchronized (state) {
            return state.get(key);
        }
    }

    private void accept(BluetoothGatt bluetoothGatt) {
        gatt = bluetoothGatt;
        ShadowBluetoothGatt shadow = shadowOf(bluetoothGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        // Sits between the shadow and the app: it sees each write and answers it.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                receive(c.getValue().clone());
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private synchronized void receive(byte[] p) {
        List<byte[]> answer = new ArrayList<>();
        switch (p[0]) {
            case 0x01:
                if (text(p, 1).equals(password)) {
                    synchronized (state) {
                        answer.addAll(state.values());
                    }
                    answer.addAll(labelParts());
                }
                answer.add(new byte[]{0x01, (byte) (text(p, 1).equals(password) ? 1 : 0)});
                break;
            case 0x02:
                boolean right = new String(p, 2, p[1], StandardCharsets.UTF_8).equals(password);
                if (right) {
                    password = text(p, 2 + p[1]);
                }
                answer.add(new byte[]{0x02, (byte) (right ? 1 : 0)});
                break;
            case 0x11:
            case 0x21:
                if (p[1] == 0) {
                    parts.reset();
                }
                parts.write(p, 3, p.length - 3);
                if (p[1] == p[2] - 1) {
                    String whole = new String(parts.toByteArray(), StandardCharsets.UTF_8);
                    if (p[0] == 0x11) {
                        label = whole;
                    } else {
                        wifiInfo = whole;
                        for (int s = 1; s <= lastNetworkState; s++) {
                            answer.add(new byte[]{0x20, (byte) s});
                        }
                    }
                }
                if (p[0] == 0x11) {
                    answer.add(p);
                }
                break;
            case 0x52:
                answer.add(bytes(0x52, imei));
                break;
            default:
                synchronized (state) {
                    state.put(key(p), p);
                }
                answer.add(p);
        }
        for (byte[] packet : answer) {
            send(packet);
        }
    }

    private void send(byte[] packet) {
        notify.setValue(packet);
        app.onCharacteristicChanged(gatt, notify);
    }

    private List<byte[]> labelParts() {
        byte[] b = label.getBytes(StandardCharsets.UTF_8);
        List<byte[]> list = new ArrayList<>();
        int count = Math.max(1, (b.length + 16) / 17);
        for (int i = 0; i < count; i++) {
            list.add(concat(new byte[]{0x11, (byte) i, (byte) count}, Arrays.copyOfRange(b, 17 * i, Math.min(b.length, 17 * i + 17))));
        }
        return list;
    }

    /** Key of a packet: the command, then the aroma (0x14..0x19, grade for 0x14) and the slot (0x19). */
    private static String key(byte[] p) {
        int n = p[0] == 0x19 ? 3 : p[0] >= 0x14 && p[0] <= 0x18 ? 2 : 1;
        StringBuilder key = new StringBuilder(String.format("%02X", p[0]));
        for (int i = 1; i < n; i++) {
            key.append('.').append(p[i]);
        }
        return key.toString();
    }

    private byte[] put(int... values) {
        byte[] p = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            p[i] = (byte) values[i];
        }
        synchronized (state) {
            state.put(key(p), p);
        }
        return p;
    }

    private static byte[] bytes(int command, String text) {
        return concat(new byte[]{(byte) command}, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(byte[] p, int from) {
        return new String(p, from, p.length - from, StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            out.write(a, 0, a.length);
        }
        return out.toByteArray();
    }
}
