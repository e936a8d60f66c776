/*
 * Drives DeviceControlActivity under Robolectric against CloudServer. Each test signs in fresh,
 * adds a device to the account and opens it by tapping its row in GroupDeviceActivity. It then
 * works the control, schedule, calibration and about pages. Effects are checked on screen and in
 * the attribute strings CloudServer keeps for the device, read through attrs() for the serial held
 * in sno. The tests call settle() after a tap that reaches the cloud and before reading its
 * effect, and compare encoded attribute values whole.
 */
package com.VALREVIO.ChengHao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Fragments.AboutFragment;
import com.VALREVIO.ChengHao.Device.Fragments.AromaFragment;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cloud device opened from GroupDeviceActivity and controlled through deviceControl. */
public class DeviceControlTest extends CloudTestBase {
    /**
     * Serial of the device opened last; attrs() and CloudServer.log read this device, so a second
     * openDevice in one test moves every later check to the new device.
     */
    private String sno;
    /**
     * Controller of the DeviceControlActivity opened last, kept so a test can drive its lifecycle,
     * as scheduleIsEditedAndStored does with pause().resume() before expecting the new schedule
     * row.
     */
    private ActivityController<DeviceControlActivity> control;

    /** A device of the user with `aromas` aromas, tapped in its group: appYDetail, then DeviceControlActivity. */
    private DeviceControlActivity openDevice(int aromas, boolean online) throws Exception {
        // The address ends in the aroma count, so the one-aroma and four-aroma devices opened in
        // one test get different addresses; the returned serial is what every later CloudServer
        // lookup uses.
        sno = CloudServer.addKnownDevice("AA:00:00:00:00:0" + aromas, null, aromas, online);
        CloudServer.giveDevice(ACCOUNT, sno);
        // GroupDeviceActivity reads a group list and an index from its extras; a one-entry list of
        // a default GroupModel at index 0 is what these tests give it.
        ArrayList<GroupModel> groups = new ArrayList<>();
        groups.add(new GroupModel());
        GroupDeviceActivity group = open(GroupDeviceActivity.class, new Intent().putExtra("groupList", groups).putExtra("index", 0));
        RecyclerView list = group.findViewById(R.id.device_list);
        // The device just added is expected in the last row, which still holds when a test opens a
        // second device.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        settle();
        // The click only requests the next screen; its intent is taken from the shadow and used to
        // build DeviceControlActivity, so the extras GroupDeviceActivity put in reach it.
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; settle() then lets the opening requests finish,
        // including the single write that openShowsDeviceAndSendsTimeOnce counts.
        control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        settle();
        return control.get();
    }

    /**
     * Returns the first attached fragment of the given type; failing with the type's name makes a
     * test that lands on the wrong page easy to read.
     */
    private static <T extends Fragment> T fragment(DeviceControlActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private JSONObject attrs() {
        return CloudServer.attrs(sno);
    }

    @Before
    public void signInFresh() throws Exception {
        // DeviceInfoModel is a singleton, so its aromas, schedules and grades would otherwise
        // carry over from the previous test into this one.
        resetSingletons(DeviceInfoModel.class);
        signIn();
    }

    @Test
    public void openShowsDeviceAndSendsTimeOnce() throws Exception {
        DeviceControlActivity activity = openDevice(1, true);
        HeaderView header = fragment(activity, ControlFragment.class).headerView;
        assertTrue(text(header, R.id.edit_device_name).endsWith("D1001"));
        assertEquals("Hall", text(header, R.id.edit_device_label));
        assertEquals(View.VISIBLE, header.findViewById(R.id.button_calibrate).getVisibility());
        assertEquals("150", ((EditAmountView) header.findViewById(R.id.oil_remain_amount)).getAmount());
        assertTrue(header.totalControlView.powerSwitch.isShown() && header.totalControlView.powerSwitch.isChecked());
        assertTrue(header.totalControlView.lampSwitch.isShown() && header.totalControlView.fanSwitch.isShown());
        // Opening writes exactly once, a record whose only key is U; a second write of that key
        // during opening would raise the count to 2.
        assertEquals(1, CloudServer.log(sno).size());
        assertEquals("[U]", CloudServer.log(sno).getJSONObject(0).keySet().toString());
    }

    @Test
    public void switchesSendTheirState() throws Exception {
        HeaderView header = fragment(openDevice(1, true), ControlFragment.class).headerView;
        header.totalControlView.powerSwitch.performClick();
        settle();
        // Power was on when opened, so one tap switches it off and the stored A value is checked
        // after the write settles.
        assertEquals("00", attrs().getString("A"));
        header.totalControlView.lampSwitch.performClick();
        settle();
        assertEquals("01001", attrs().getString("E"));
        // One tap at a time: two writes under way at once may reach the cloud in either order.
        header.totalControlView.lampSwitch.performClick();
        settle();
        header.totalControlView.lampSwitch.performClick();
        settle();
        // Three lamp taps in all, each settled before the next, leave E at the value the third one
        // sent.
        assertEquals("01002", attrs().getString("E"));
        header.totalControlView.fanSwitch.performClick();
        settle();
        assertEquals("3", attrs().getString("L"));

        // The four-aroma device opened next gets the aroma page (manyAroma from AromaMax).
        ViewGroup rows = fragment(openDevice(4, true), AromaFragment.class).getView().findViewById(R.id.aroma_layout);
        // sno and control now refer to the four-aroma device, so the L value checked below is read
        // from its attributes, not from the first device's.
        assertEquals(4, rows.getChildCount());
        // Row labels are numbered from 1, so child 1 is "Aroma 2".
        assertEquals("Aroma 2", text(rows.getChildAt(1), R.id.text_aroma_name));
        rows.getChildAt(1).findViewById(R.id.aroma_fog_switch).performClick();
        settle();
        assertEquals("1011", attrs().getString("L"));
    }

    @Test
    public void saveSendsNameLabelAndOil() throws Exception {
        DeviceControlActivity activity = openDevice(1, true);
        HeaderView header = fragment(activity, ControlFragment.class).headerView;
        ((EditText) header.findViewById(R.id.edit_device_name)).setText("ABCDEFGHIJKLMNOPQ");
        // The name is 17 characters long, so saving is refused with the longer16 toast and no B
        // attribute reaches CloudServer.
        activity.rightButtonClick();
        settle();
        assertEquals(activity.getString(R.string.longer16), toast());
        assertFalse(attrs().containsKey("B"));

        ((EditText) header.findViewById(R.id.edit_device_name)).setText("Kitchen");
        ((EditText) header.findViewById(R.id.edit_device_label)).setText("Desk");
        ((EditText) header.findViewById(R.id.edit_aroma)).setText("Rose");
        ((EditAmountView) header.findViewById(R.id.fog_amount)).setAmount("0.8");
        ((EditAmountView) header.findViewById(R.id.oil_remain_amount)).setAmount("120");
        // One save sends name and label together in B, the aroma name in S and the amounts in J
        // and a, each read back from the stored attributes after settle().
        activity.rightButtonClick();
        settle();
        assertEquals("A1~Kitchen~Desk", attrs().getString("B"));
        assertEquals("Rose", attrs().getString("S"));
        assertEquals("00C80078", attrs().getString("J"));
        // Only the start of a is fixed by this test.
        assertTrue(attrs().getString("a").startsWith("10050"));
    }

    @Test
    public void scheduleIsEditedAndStored() throws Exception {
        DeviceControlActivity activity = openDevice(1, true);
        // time_layout holds one row per shown schedule; the device starts with one.
        ViewGroup times = fragment(activity, ControlFragment.class).getView().findViewById(R.id.time_layout);
        assertEquals(1, times.getChildCount());
        times.getChildAt(0).performClick();
        // The tapped row opens SetWorkActivity filled from that schedule: 8 and 20 o'clock, Sunday
        // checked, grade 1.
        SetWorkActivity work = next(activity, SetWorkActivity.class);
        assertEquals(8, (int) ((TimePicker) work.findViewById(R.id.start_time_picker)).getHour());
        assertEquals(20, (int) ((TimePicker) work.findViewById(R.id.end_time_picker)).getHour());
        assertTrue(((CheckBox) work.findViewById(R.id.sun_check)).isChecked());
        assertEquals("1", text(work.getWindow().getDecorView(), R.id.grade_number_text));
        // Leaves without saving, so the add below starts from the same single schedule.
        work.findViewById(R.id.title_left_button).performClick();

        fragment(activity, ControlFragment.class).getView().findViewById(R.id.button_add_time).performClick();
        work = next(activity, SetWorkActivity.class);
        // An untouched new schedule is refused first for its time and, once hours are set, for its
        // days; both checks happen before any cloud write, so no settle() is needed.
        work.rightButtonClick();
        assertEquals(work.getString(R.string.selectTime), toast());
        ((TimePicker) work.findViewById(R.id.start_time_picker)).setHour(9);
        ((TimePicker) work.findViewById(R.id.end_time_picker)).setHour(10);
        work.rightButtonClick();
        assertEquals(work.getString(R.string.selectDay), toast());
        ((CheckBox) work.findViewById(R.id.mon_check)).setChecked(true);
        work.rightButtonClick();
        settle();
        assertTrue(work.isFinishing());
        // Each schedule is a 24-character block, as DeviceDataTest's BLOCK shows, so characters 24
        // to 48 of N are the newly added second schedule.
        assertEquals("11021C0258020001000A0078", attrs().getString("N").substring(24, 48));
        // 321 matches the day rule traced in DeviceDataTest with 150 ml left and a fog amount of
        // 0.5: (12 h x 7 + 1 h) x 10 / 130 / 7 = 0.934 h a day, x 0.5 = 0.467 ml, 150 / 0.467 ≈
        // 321.
        assertEquals(321, DeviceInfoModel.getInstance().getAromaModel(0).day);
        // The schedule list is checked only after pause and resume, where the new row is expected
        // as the second child.
        control.pause().resume();
        assertEquals(2, times.getChildCount());
        assertEquals("09:00 - 10:00", text(times.getChildAt(1), R.id.text_time));
        // The title's back button closes the control screen.
        activity.findViewById(R.id.title_left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calibrateRecomputesFogAndDays() throws Exception {
        DeviceControlActivity activity = openDevice(1, true);
        HeaderView header = fragment(activity, ControlFragment.class).headerView;
        header.findViewById(R.id.button_calibrate).performClick();
        // The dialog opened last is read through ShadowDialog; it shows the oil amount the
        // calibration is measured against.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("200ml", text(dialog, R.id.text_old_amount));
        EditAmountView amount = dialog.findViewById(R.id.oil_amount);
        // An emptied amount and then an untouched one are both confirmed; neither may send
        // anything, so the log still holds only the opening write.
        amount.setAmount("");
        dialog.findViewById(R.id.button_confirm).performClick();
        header.findViewById(R.id.button_calibrate).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.button_confirm).performClick();
        settle();
        assertEquals(1, CloudServer.log(sno).size());

        header.findViewById(R.id.button_calibrate).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditAmountView) dialog.findViewById(R.id.oil_amount)).setAmount("100");
        // With 100 ml entered the fog becomes 1.0 and the days 108, as DeviceDataTest's rule
        // gives: 0.923 h a day x 1.0 = 0.923 ml, 100 / 0.923 ≈ 108.
        dialog.findViewById(R.id.button_confirm).performClick();
        settle();
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(0);
        assertEquals(1.0f, aroma.fogAmount, 0.001f);
        assertEquals(108, aroma.day);
        // Both a and J are rewritten, and the header's fog field shows the new amount with one
        // decimal.
        assertEquals("10064006C0000", attrs().getString("a"));
        assertEquals("00C80064", attrs().getString("J"));
        assertEquals("1.0", ((EditAmountView) header.findViewById(R.id.fog_amount)).getAmount());
    }

    @Test
    public void aboutPageShowsVersions() throws Exception {
        DeviceControlActivity activity = openDevice(1, true);
        // The about button swaps in AboutFragment, which fragment() finds once settled.
        activity.findViewById(R.id.about_button).performClick();
        settle();
        View about = fragment(activity, AboutFragment.class).getView();
        ListView list = about.findViewById(R.id.about_list);
        StringBuilder values = new StringBuilder();
        // Rows are built straight from the adapter, so every row is read even though the list is
        // never laid out; each value is followed by a space, hence the trailing one in the
        // expected text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.append(text(list.getAdapter().getView(i, null, list), R.id.text_about_value)).append(' ');
        }
        assertEquals("A1 P1.2 E2.0 1.0.3 ", values.toString());
        assertEquals(View.GONE, about.findViewById(R.id.change_password_button).getVisibility());
    }

    @Test
    public void offlineDeviceSendsNothing() throws Exception {
        // Opening an offline device shows the offline toast, and a power tap shows it again; the
        // empty log shows that neither the opening time write nor the switch was sent.
        DeviceControlActivity activity = openDevice(1, false);
        assertEquals(activity.getString(R.string.offline), toast());
        fragment(activity, ControlFragment.class).headerView.totalControlView.powerSwitch.performClick();
        settle();
        assertEquals(activity.getString(R.string.offline), toast());
        assertEquals(0, CloudServer.log(sno).size());
    }
}
