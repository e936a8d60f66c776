/*
 * Drives the Bluetooth version of the app end to end under Robolectric, against a Diffuser object
 * that advertises, answers writes and keeps its state as byte arrays under string keys, which the
 * tests read back. CloudTestBase's @Before runs first, then bluetooth() prepares Bluetooth and
 * opens MainActivity, so every test begins on the device list. tapDiffuser() and connect() walk
 * from that list through CheckPasswordActivity into DeviceControlActivity. Between steps, settle()
 * and waitUntil() from the base class run the main looper until the app's answers have arrived.
 */
package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import stub.diffuser.Diffuser;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth version against the diffuser stand-in. */
public class BluetoothTest extends CloudTestBase {
    private Diffuser diffuser;
    /**
     * Stays open under every later activity, so tests can check that it is not finishing.
     */
    private MainActivity main;

    @Before
    public void bluetooth() throws Exception {
        // Nulls the static BluetoothManager instance so no connection or callback carries over
        // from an earlier test.
        resetSingletons(BluetoothManager.class);
        // JUnit runs the superclass @Before first, so this replaces the version 2 that
        // startCloud() sets.
        Global.getInstance().version = 1;
        Application app = RuntimeEnvironment.getApplication();
        // The app finds the location and Bluetooth permissions already granted, GPS enabled and
        // the adapter on, so no prompt or settings screen gets in the way of scanning.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        diffuser = new Diffuser("AA:BB:CC:00:00:01", "SA_Diffuser", Diffuser.DIFFUSER);
        // open() creates, starts and resumes the activity, then settles.
        main = open(MainActivity.class);
    }

    @Test
    public void find() {
        // Ten seconds of looper time pass with nothing advertising, and the empty-list text must
        // still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_empty_text).getVisibility());

        // Two advertisements from one address plus one other device must give two rows, so a
        // repeated advertisement adds no second row.
        diffuser.advertise();
        diffuser.advertise();
        new Diffuser("AA:BB:CC:00:00:02", "SE_Other", Diffuser.DIFFUSER).advertise();
        ListView list = main.findViewById(R.id.list_device);
        assertEquals(2, list.getAdapter().getCount());
        // The list item's image must be filled in for a found device.
        assertFalse(((DeviceModel) list.getAdapter().getItem(0)).image.isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.device_empty_text).getVisibility());

        // Refresh clears the list and scans again, which finds both again, once each.
        main.rightButtonClick();
        assertEquals(2, list.getAdapter().getCount());
        // Exactly one active scan after refresh, so refreshing leaves no second scan running.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void openWithPassword() throws Exception {
        // A wrong password shows the wrong-password toast and starts no activity; the correct one
        // opens DeviceControlActivity.
        CheckPasswordActivity check = tapDiffuser();
        type(check, R.id.edit_password, "000000");
        check.findViewById(R.id.button_confirm).performClick();
        settle();
        assertEquals(check.getString(R.string.bt_wrong_password), toast());
        assertNull(shadowOf(check).getNextStartedActivity());

        type(check, R.id.edit_password, diffuser.password);
        check.findViewById(R.id.button_confirm).performClick();
        settle();
        DeviceControlActivity control = next(check, DeviceControlActivity.class);
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        // The name, label "Living room", remainder 150 and five time slots all come from the state
        // the device reports during connection.
        assertEquals("SA_Diffuser", model.deviceName);
        assertEquals("Living room", model.deviceLabel);
        assertEquals(150, model.getAromaModel(0).remainder);
        assertEquals(5, model.getAromaModel(0).allTimeList.size());
        assertTrue(control.getSupportFragmentManager().getFragments().get(0) instanceof ControlFragment);
    }

    @Test
    public void control() throws Exception {
        DeviceControlActivity control = connect();
        // The header belongs to the first fragment, which openWithPassword shows is a
        // ControlFragment.
        HeaderView header = ((ControlFragment) control.getSupportFragmentManager().getFragments().get(0)).headerView;
        header.totalControlView.powerSwitch.performClick();
        header.totalControlView.lampSwitch.performClick();
        header.totalControlView.fanSwitch.performClick();
        settle();
        // Keys are the packet's first byte in hex plus its index bytes (compare "17.1" with {0x17,
        // 1, ...}); index 1 onward is payload, so each switch toggled once leaves power 0, lamp 1
        // and fan 0.
        assertEquals(0, diffuser.get("1B")[1]);
        assertEquals(1, diffuser.get("1A")[1]);
        assertEquals(0, diffuser.get("18.1")[3]);

        type(control, R.id.edit_device_name, "Bedroom");
        type(control, R.id.edit_device_label, "Upstairs, by the window");
        type(control, R.id.edit_aroma, "Lemon");
        ((EditAmountView) control.findViewById(R.id.fog_amount)).setAmount("1.5");
        ((EditAmountView) control.findViewById(R.id.oil_remain_amount)).setAmount("120");
        control.rightButtonClick();
        // The save reaches the device only after other threads run, so the test polls until the
        // packet under key "16.1" holds 150 (cast because a byte holds at most 127) before
        // checking the rest.
        waitUntil(() -> diffuser.get("16.1")[4] == (byte) 150);
        assertEquals("Upstairs, by the window", diffuser.label);
        // The name packet is command 0x10 followed by the UTF-8 bytes of "Bedroom".
        assertArrayEquals(new byte[]{0x10, 'B', 'e', 'd', 'r', 'o', 'o', 'm'}, diffuser.get("10"));
        assertArrayEquals(new byte[]{0x17, 1, 'L', 'e', 'm', 'o', 'n'}, diffuser.get("17.1"));
        assertEquals(120, diffuser.get("15.1")[5]);

        // Changes made at the device reach the header and the oil panel.
        diffuser.change(0x1B, 1, 1, 0, 0);
        // Byte 5 of this 0x15 change is 99, which the oil panel must show as "99".
        diffuser.change(0x15, 1, 0, 200, 0, 99);
        settle();
        assertTrue(header.totalControlView.powerSwitch.isChecked());
        assertEquals("99", ((EditAmountView) control.findViewById(R.id.oil_remain_amount)).getAmount());
    }

    @Test
    public void roundBatteryDeviceSaves() throws Exception {
        // The usual flags with battery and round battery; oilUI "010"
        diffuser.state.put("12", new byte[]{0x12, 127, 2, 1, 10});
        // The state under key "12" is replaced before connecting, so the app reads this flags
        // packet instead of the default one.
        DeviceControlActivity control = connect();
        type(control, R.id.edit_device_name, "Bedroom");
        control.rightButtonClick();
        // 8 bytes are the command byte plus the 7 bytes of "Bedroom".
        waitUntil(() -> diffuser.get("10").length == 8);
        assertArrayEquals(new byte[]{0x10, 'B', 'e', 'd', 'r', 'o', 'o', 'm'}, diffuser.get("10"));
    }

    @Test
    public void schedule() throws Exception {
        DeviceControlActivity control = connect();
        // Hands the second of the five time slots to the editor as the "time" extra.
        Intent intent = new Intent().putExtra("time", DeviceInfoModel.getInstance().getAromaModel(0).allTimeList.get(1));
        SetWorkActivity set = open(SetWorkActivity.class, intent);
        ((TimePicker) set.findViewById(R.id.start_time_picker)).setHour(9);
        ((TimePicker) set.findViewById(R.id.end_time_picker)).setHour(21);
        ((CheckBox) set.findViewById(R.id.mon_check)).setChecked(true);
        set.rightButtonClick();
        settle();
        // shown, on, 09:00 (0x21C) to 21:00 (0x4EC), Monday, grade 1
        assertArrayEquals(new byte[]{0x19, 1, 2, 0x11, 0x02, 0x1C, 0x04, (byte) 0xEC, 0x02, 0x00, 0x01, 0, 0, 0, 0},
                diffuser.get("19.1.2"));
        // Saving the slot closes the editor; the back button then closes the control screen while
        // the device list stays.
        assertTrue(set.isFinishing());
        control.findViewById(R.id.title_left_button).performClick();
        assertTrue(control.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void calibrate() throws Exception {
        DeviceControlActivity control = connect();
        control.findViewById(R.id.button_calibrate).performClick();
        // The calibrate button must have shown a dialog, and it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditAmountView) dialog.findViewById(R.id.oil_amount)).setAmount("100");
        dialog.findViewById(R.id.button_confirm).performClick();
        // The device keeps the new remainder and the recalculated fog, days and old amount.
        waitUntil(() -> diffuser.get("15.1")[5] == 100
                && Arrays.equals(BtDataModel.writeOilCalculate().get(1), diffuser.get("16.1")));
    }

    @Test
    public void changePassword() throws Exception {
        DeviceControlActivity control = connect();
        control.findViewById(R.id.about_button).performClick();
        settle();
        control.findViewById(R.id.change_password_button).performClick();
        ChangePasswordActivity change = next(control, ChangePasswordActivity.class);
        // First a wrong old password, then a mismatched confirmation, each with its toast; only
        // the third, fully valid submit closes the screen.
        submit(change, "111111", "222222", "222222");
        assertEquals(change.getString(R.string.old_wrong), toast());
        submit(change, "123456", "222222", "333333");
        assertEquals(change.getString(R.string.notSame), toast());
        submit(change, "123456", "222222", "222222");
        assertTrue(change.isFinishing());

        // A one-element array lets the lambda store the answer.
        byte[][] answer = new byte[1][];
        BluetoothManager.getInstance().setPasswordData(data -> answer[0] = data);
        BluetoothManager.getInstance().writeData(BtDataModel.writeCheckPassword("123456"));
        settle();
        // Byte 1 of the check answer is 0 for the old password and 1 for the new one, so the
        // change reached the device.
        assertEquals(0, answer[0][1]);
        BluetoothManager.getInstance().writeData(BtDataModel.writeCheckPassword("222222"));
        settle();
        assertEquals(1, answer[0][1]);
    }

    @Test
    public void disconnect() throws Exception {
        DeviceControlActivity control = connect();
        // Once the device goes away, the control screen finishes and only the device list remains
        // among Global's tracked activities.
        diffuser.goAway();
        settle();
        assertTrue(control.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(1, Global.getInstance().activities.size());
    }

    private CheckPasswordActivity tapDiffuser() {
        diffuser.advertise();
        // The advertised diffuser is row 0, since it is the only device.
        shadowOf((ListView) main.findViewById(R.id.list_device)).performItemClick(0);
        // The device goes on unparcelled: a parcelled copy would lose the stand-in's connection hook.
        return open(CheckPasswordActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Same path as openWithPassword but with the correct password straight away.
     */
    private DeviceControlActivity connect() {
        CheckPasswordActivity check = tapDiffuser();
        type(check, R.id.edit_password, diffuser.password);
        check.findViewById(R.id.button_confirm).performClick();
        settle();
        return next(check, DeviceControlActivity.class);
    }

    /**
     * Fills old, new and confirmation fields, submits and settles, so the caller can check the
     * toast or whether the screen is finishing.
     */
    private static void submit(Activity activity, String old, String password, String confirm) {
        type(activity, R.id.edit_password, old);
        type(activity, R.id.edit_new_password, password);
        type(activity, R.id.edit_confirm_password, confirm);
        activity.findViewById(R.id.button_submit).performClick();
        settle();
    }

    /**
     * Sets text only, without settling; callers settle after the click that uses it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
