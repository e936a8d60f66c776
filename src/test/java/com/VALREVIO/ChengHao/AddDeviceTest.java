/*
 * Tests adding devices under Robolectric. Diffuser objects advertise over Bluetooth and answer
 * like modules, and CloudServer holds the known devices and their owners. The @Before method
 * resets the Bluetooth and device-info singletons, grants the permissions the flows ask for, turns
 * on GPS and Bluetooth, and signs in, keeping the user id that a binding must record as owner. The
 * tests cover wifi set-up over Bluetooth with its timeout and cloud failure, SIM devices by
 * Bluetooth list and by QR code, and the result screen for success and failure. The helpers tap
 * row buttons, wait on writer threads, read texts and draw QR bitmaps.
 */
package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.AddSuccessActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.AddWayActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.BTAddDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.SIMDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.ScanActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.WifiDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudServer;
import stub.diffuser.Diffuser;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device: wifi over Bluetooth, SIM over Bluetooth or QR code, and the result screen. */
public class AddDeviceTest extends CloudTestBase {
    /**
     * Separate addresses keep the modules apart. IMEI is the SIM device's identity, which the QR
     * codes below carry before a semicolon.
     */
    private static final String WIFI_MAC = "AA:BB:CC:00:06:01", SIM_MAC = "AA:BB:CC:00:06:02", IMEI = "861234567890123";
    private int uid;

    @Before
    public void phone() throws Exception {
        // Both classes keep static instances, so resetting them keeps a connection or device from
        // an earlier test out of this one.
        resetSingletons(BluetoothManager.class, DeviceInfoModel.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_CONNECT, BLUETOOTH_SCAN,
                CAMERA, READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // signIn returns the user id that every bound device must list as its owner.
        uid = signIn();
    }

    @Test
    public void wifiDevice() {
        // Registers the wifi module's MAC with the server as a device that can be bound, and
        // returns its sno.
        String sno = CloudServer.addKnownDevice(WIFI_MAC, null, 1, true);
        Diffuser module = new Diffuser(WIFI_MAC, "SA_Wifi", Diffuser.WIFI);
        WifiDeviceActivity list = open(WifiDeviceActivity.class);
        // The same module advertises twice, and two modules of other kinds advertise too, yet the
        // list must hold only one row. So duplicates are merged and non-wifi kinds are left out.
        module.advertise();
        module.advertise();
        new Diffuser("AA:BB:CC:00:06:03", "SA_Sim", Diffuser.SIM).advertise();
        new Diffuser("AA:BB:CC:00:06:04", "SA_Diffuser", Diffuser.DIFFUSER).advertise();
        ListView listView = list.findViewById(R.id.list_device);
        assertEquals(1, listView.getAdapter().getCount());
        List<DeviceModel> rows = ((WifiDeviceAdapter) listView.getAdapter()).dataSourceList;
        DeviceModel found = rows.get(0);
        // The right button clears and refills the list: the same module comes back as a new model
        // object rather than as a second row.
        list.rightButtonClick();
        assertEquals(1, rows.size());
        assertNotSame(found, rows.get(0));

        BTAddDeviceActivity add = clickAdd(list, listView, 0, BTAddDeviceActivity.class);
        add.findViewById(R.id.button_next).performClick();
        // With the wifi fields empty, nothing is sent to the module and password_error is shown.
        assertEquals(add.getString(R.string.password_error), toast());
        edit(add, R.id.edit_wifi_name).setText("HomeNet");
        edit(add, R.id.edit_wifi_password).setText("pw123");
        add.findViewById(R.id.button_next).performClick();
        BTAddDeviceActivity first = add;
        // The wifi info is written from another thread, so the test settles until the activity has
        // queued its next start, without taking the intent off the queue.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // The module keeps the JSON it received, and its ssid and pwd must be exactly what was
        // typed.
        JSONObject info = JSON.parseObject(module.wifiInfo);
        assertEquals("HomeNet", info.getString("ssid"));
        assertEquals("pw123", info.getString("pwd"));
        // The binding put the signed-in user on the device as owner, and the result screen
        // receives the device's sno.
        assertEquals(uid, CloudServer.device(sno).getIntValue("owner"));
        assertEquals(sno, next(add, AddSuccessActivity.class).getIntent().getStringExtra("sno"));

        // Again: the name set up before brings its password back; the module never gets online.
        module.lastNetworkState = 3;
        module.wifiInfo = null;
        add = open(BTAddDeviceActivity.class, new Intent().putExtra("device", module.device));
        edit(add, R.id.edit_wifi_name).setText("HomeNet");
        // Typing only the name fills in the password saved by the first run, through
        // Next2Fragment's appData lookup.
        assertEquals("pw123", edit(add, R.id.edit_wifi_password).getText().toString());
        add.findViewById(R.id.button_next).performClick();
        // wifiInfo was cleared above, so waiting for it to be set again shows that this run sent
        // its own info.
        waitFor(() -> module.wifiInfo != null);
        // A minute passes (each tick runs a frame late under Robolectric, hence the spare seconds).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        // The 60-second countdown ran out, so the result screen's state reads time_out.
        AddSuccessActivity failed = next(add, AddSuccessActivity.class);
        assertEquals(failed.getString(R.string.time_out), text(failed, R.id.state_text));

        // Once more with the cloud out of reach: the module gets online, the binding fails.
        module.lastNetworkState = 4;
        CloudServer.stop();
        BTAddDeviceActivity third = open(BTAddDeviceActivity.class, new Intent().putExtra("device", module.device));
        edit(third, R.id.edit_wifi_name).setText("HomeNet");
        third.findViewById(R.id.button_next).performClick();
        // Here the result comes from the failed bind and not from the timeout, so no time has to
        // pass.
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        failed = next(third, AddSuccessActivity.class);
        assertEquals(failed.getString(R.string.failed), text(failed, R.id.state_text));
    }

    @Test
    public void simByBluetooth() throws Exception {
        Global.getInstance().version = 3;
        String sno = CloudServer.addKnownDevice(SIM_MAC, IMEI, 4, true);
        Diffuser good = new Diffuser(SIM_MAC, "SE_Sim", Diffuser.SIM);
        Diffuser broken = new Diffuser("AA:BB:CC:00:06:05", "SE_Broken", Diffuser.SIM);
        // An empty IMEI makes this module's row fail with device_err when it is added.
        broken.imei = "";
        AddWayActivity way = open(AddWayActivity.class);
        way.findViewById(R.id.button_bluetooth).performClick();
        SIMDeviceActivity sim = next(way, SIMDeviceActivity.class);
        broken.advertise();
        good.advertise();
        good.advertise();
        new Diffuser("AA:BB:CC:00:06:06", "SA_Wifi", Diffuser.WIFI).advertise();
        ListView listView = sim.findViewById(R.id.sim_device_list);
        // There are two SIM rows, the broken module and the good one. The repeated advertisement
        // and the wifi module add none.
        assertEquals(2, listView.getAdapter().getCount());

        // Rows follow the advertising order, so row 0 is the broken module and row 1 the good one.
        clickAdd(sim, listView, 0, null);
        assertEquals(sim.getString(R.string.device_err), dialogText());
        // Each failure shows a dialog and starts nothing: device_err for the empty IMEI, then
        // failed while the server is stopped. The third try binds.
        CloudServer.stop();
        clickAdd(sim, listView, 1, null);
        assertEquals(sim.getString(R.string.failed), dialogText());
        CloudServer.start();
        clickAdd(sim, listView, 1, null);
        assertEquals(uid, CloudServer.device(sno).getIntValue("owner"));
        next(sim, AddSuccessActivity.class);
    }

    @Test
    public void simByQrCode() throws Exception {
        Global.getInstance().version = 3;
        String sno = CloudServer.addKnownDevice(SIM_MAC, IMEI, 4, true);
        AddWayActivity way = open(AddWayActivity.class);
        way.findViewById(R.id.button_scan).performClick();
        ScanActivity scan = next(way, ScanActivity.class);
        FrameLayout camera = scan.findViewById(R.id.camera_layout);
        // The scanning view is taken to be the last child added to the camera layout.
        RemoteView remote = (RemoteView) camera.getChildAt(camera.getChildCount() - 1);

        // Text with no IMEI part is rejected with device_err.
        remote.scan(qr("hello"));
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.device_err), dialogText());
        // While that dialog is open, a valid code is ignored: no new dialog appears, and the
        // device stays at owner 0.
        remote.scan(qr(IMEI + ";x"));
        settle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(0, CloudServer.device(sno).getIntValue("owner"));

        // Closing the dialog lets scans through again.
        dialog.findViewById(R.id.message_confirm).performClick();
        CloudServer.stop();
        remote.scan(qr(IMEI + ";x"));
        settle();
        assertEquals(scan.getString(R.string.failed), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.message_confirm).performClick();
        CloudServer.start();
        // A code made of the IMEI, a semicolon and more text binds the device found by that IMEI.
        remote.scan(qr(IMEI + ";x"));
        settle();
        assertEquals(uid, CloudServer.device(sno).getIntValue("owner"));
        next(scan, AddSuccessActivity.class);
    }

    @Test
    public void added() {
        String sno = CloudServer.addKnownDevice(WIFI_MAC, null, 1, true);
        // HomeActivity is kept through pause and resume, to check that it refreshes its device
        // count on returning.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertEquals("0", text(home.get(), R.id.text_device_number));
        // The device is given to the account on the server side, as a successful bind would.
        CloudServer.giveDevice(ACCOUNT, sno);
        home.pause();

        AddSuccessActivity done = open(AddSuccessActivity.class, new Intent().putExtra("sno", sno));
        EditText name = ((EditViewLayout) done.findViewById(R.id.device_name)).editText;
        // The name field starts with the deviceName from the device's detail on the server.
        assertEquals(CloudServer.device(sno).getJSONObject("detail").getString("deviceName"), name.getText().toString());
        name.setText("Kitchen");
        done.findViewById(R.id.button_confirm).performClick();
        settle();
        // B names the device by DeviceInfoModel.iotId, which AddSuccessActivity has to set to its sno.
        assertTrue(CloudServer.attrs(sno).getString("B").contains("Kitchen"));
        // Confirm saves the name and closes the screen. The resumed home screen then counts 1
        // device.
        assertTrue(done.isFinishing());
        home.resume();
        settle();
        assertEquals("1", text(home.get(), R.id.text_device_number));

        // Opened with a message extra instead of an sno, the screen shows failure: the add_failed
        // title, the message as its state, and a retry button that only closes it.
        AddSuccessActivity failed = open(AddSuccessActivity.class, new Intent().putExtra("message", "Unknown device"));
        assertEquals(failed.getString(R.string.add_failed), ((TextView) failed.titleView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Unknown device", text(failed, R.id.state_text));
        assertEquals(failed.getString(R.string.retry), text(failed, R.id.button_confirm));
        failed.findViewById(R.id.button_confirm).performClick();
        assertTrue(failed.isFinishing());
    }

    /**
     * Taps the add button of a row; opens the activity it starts when type is given, with the intent
     * as it is (not parcelled: the diffuser stand-in answers its own BluetoothDevice object).
     */
    private static <T extends Activity> T clickAdd(Activity from, ListView list, int row, Class<T> type) {
        // The row view is built afresh and its add button clicked. This relies on getView
        // attaching the row's listener to each view it returns.
        list.getAdapter().getView(row, null, list).findViewById(R.id.button_add).performClick();
        settle();
        if (type == null) {
            return null;
        }
        // getNextStartedActivity removes the intent from the queue, unlike the peek used while
        // waiting, so each started activity is taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The wifi info goes out from a writer thread, a packet every 200 ms: settles until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) {
        // The limit is wall-clock time, because settle advances the looper while the writer thread
        // runs in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
        // One more settle handles whatever the last packet set off before the caller asserts.
        settle();
    }

    private static EditText edit(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((MessageDialog) ShadowDialog.getLatestDialog()).textView.getText().toString();
    }

    /** A QR code as the camera would see it. */
    private static Bitmap qr(String text) throws Exception {
        // The QR text is encoded into a 200 by 200 module matrix, then copied pixel by pixel,
        // because BitMatrix is not a Bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // matrix.get takes the column first and then the row, the same order as setPixel,
                // so the image is not transposed.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
