/*
 * Exercises HomeActivity's group list and GroupDeviceActivity's device list against CloudServer.
 * devices() gives the signed-in account 14 devices, shown as D1001 to D1014. The second gets an
 * extra number that shows it with a signal icon, the third is offline, and the 4th to 14th go into
 * a group named Kitchen, leaving 3 ungrouped. rows() lays a RecyclerView out tall enough that
 * every row has a view holder. tap() and menu() reach a row's click target or its swipe menu, so
 * tests act as a user would and then check the lists and CloudServer's records.
 */
package com.VALREVIO.ChengHao;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.EditGroupDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The group list, new / renamed / deleted groups, a group's devices, moving and deleting one. */
public class HomeTest extends CloudTestBase {
    /**
     * Id CloudServer gave the Kitchen group, used to file devices under it.
     */
    private int kitchen;
    /**
     * Serials in creation order, so snos.get(0) is the device shown as D1001.
     */
    private final List<String> snos = new ArrayList<>();

    @Before
    public void devices() {
        signIn();
        kitchen = CloudServer.addGroup(ACCOUNT, "Kitchen");
        for (int i = 0; i < 14; i++) {
            // Only device 1 gets the second argument and only device 2 is created offline; address
            // suffixes 10 to 23 keep all 14 distinct.
            String sno = CloudServer.addKnownDevice("AA:00:00:00:00:" + (10 + i), i == 1 ? "86000000000000" + i : null, 1, i != 2);
            CloudServer.giveDevice(ACCOUNT, sno);
            snos.add(sno);
        }
        // Devices 3 to 13 go to Kitchen, leaving 0 to 2 ungrouped: the 3 and 11 counts asserted
        // below.
        for (int i = 3; i < 14; i++) CloudServer.device(snos.get(i)).put("group", kitchen);
    }

    /** Lays the list out and answers each row's text of the view id. */
    private static List<String> rows(RecyclerView list, int id) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // measured 20000 px high, room for every row, before each read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The swipe menu's item of a group row (0 edit, 1 delete), or with item -1 the row itself. */
    private static void tap(RecyclerView list, int row, int item) {
        // Laying out first makes sure the row's view holder exists.
        rows(list, R.id.text_group_name);
        View view = list.findViewHolderForAdapterPosition(row).itemView;
        if (item >= 0) {
            // Children of the swipe menu are its items in order: 0 edit, 1 delete.
            menu(view).getChildAt(item).performClick();
            return;
        }
        // The name text has no listener of its own, so the search climbs to the nearest ancestor
        // that handles the click.
        view = view.findViewById(R.id.text_group_name);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static ViewGroup menu(View view) {
        // Depth-first: the first SwipeMenuView with children is taken as the menu; null when the
        // row has none.
        if (view instanceof SwipeMenuView && ((ViewGroup) view).getChildCount() > 0) return (ViewGroup) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup menu = menu(((ViewGroup) view).getChildAt(i));
            if (menu != null) return menu;
        }
        return null;
    }

    private static void confirm(int id) {
        // settle() lets any cloud request the button started finish before the caller checks its
        // result.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    @Test
    public void groupListAndRefusedToken() {
        HomeActivity home = open(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView_group);
        assertEquals("[" + home.getString(R.string.not_grouped) + ", Kitchen]", rows(list, R.id.text_group_name).toString());
        assertEquals("[3, 11]", rows(list, R.id.text_number).toString());
        // Total of all devices, grouped or not.
        assertEquals("14", ((TextView) home.findViewById(R.id.text_device_number)).getText().toString());

        // A token CloudServer refuses makes the reopened home screen toast its message and start
        // LoginActivity.
        UserInfoModel.getInstance().authorization = "expired";
        home = open(HomeActivity.class);
        assertEquals("Please log in again", toast());
        next(home, LoginActivity.class);
    }

    @Test
    public void newGroupAppearsAtTheEnd() {
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.button_add_group).performClick();
        EditGroupDialog dialog = (EditGroupDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.add_group), dialog.titleText.getText().toString());
        dialog.editText.setText("Bedroom");
        // The new group is appended after the existing two, at position 2, with no devices.
        confirm(R.id.button_confirm);
        RecyclerView list = home.findViewById(R.id.recyclerView_group);
        assertEquals("Bedroom", rows(list, R.id.text_group_name).get(2));
        assertEquals("0", rows(list, R.id.text_number).get(2));
    }

    @Test
    public void renameThenDeleteGroup() {
        HomeActivity home = open(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView_group);
        tap(list, 1, 0);
        EditGroupDialog dialog = (EditGroupDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kitchen", dialog.editText.getText().toString());
        dialog.editText.setText("Den");
        confirm(R.id.button_confirm);
        assertEquals("Den", rows(list, R.id.text_group_name).get(1));

        tap(list, 1, 1);
        // Deleting Kitchen moves its 11 devices back to the ungrouped row, making 14, and
        // CloudServer sets their group to 0, as device 5 shows.
        confirm(R.id.message_confirm);
        assertEquals("[" + home.getString(R.string.not_grouped) + "]", rows(list, R.id.text_group_name).toString());
        assertEquals("14", rows(list, R.id.text_number).get(0));
        assertEquals(0, CloudServer.device(snos.get(5)).getIntValue("group"));
    }

    @Test
    public void groupDevicesArePagedAndShown() {
        HomeActivity home = open(HomeActivity.class);
        RecyclerView groups = home.findViewById(R.id.recyclerView_group);
        // Item -1 taps the row itself, opening GroupDeviceActivity for Kitchen, whose list must
        // hold all 11 devices in creation order, D1004 first and D1014 last.
        tap(groups, 1, -1);
        RecyclerView list = next(home, GroupDeviceActivity.class).findViewById(R.id.device_list);
        List<String> names = rows(list, R.id.text_device_name);
        assertEquals(11, names.size());
        assertEquals("D1004", names.get(0));
        assertEquals("D1014", names.get(10));

        tap(groups, 0, -1);
        GroupDeviceActivity activity = next(home, GroupDeviceActivity.class);
        list = activity.findViewById(R.id.device_list);
        assertEquals("[D1001, D1002, D1003]", rows(list, R.id.text_device_name).toString());
        String on = activity.getString(R.string.online);
        assertEquals("[" + on + ", " + on + ", " + activity.getString(R.string.offline) + "]",
                rows(list, R.id.text_device_state).toString());
        // Row 0 hides the signal icon while row 1, the device created with the extra number, shows
        // it; row 0 still gets a state icon.
        View wifiRow = list.findViewHolderForAdapterPosition(0).itemView;
        View simRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, wifiRow.findViewById(R.id.signal_image).getVisibility());
        assertEquals(View.VISIBLE, simRow.findViewById(R.id.signal_image).getVisibility());
        assertNotNull(((ImageView) wifiRow.findViewById(R.id.image_device_state)).getDrawable());
    }

    @Test
    public void networkFailuresAreShown() {
        HomeActivity home = open(HomeActivity.class);
        RecyclerView groups = home.findViewById(R.id.recyclerView_group);
        tap(groups, 0, -1);
        GroupDeviceActivity group = next(home, GroupDeviceActivity.class);
        RecyclerView list = group.findViewById(R.id.device_list);
        rows(list, R.id.text_device_name);
        // From here every request fails; the device tap must clear the loading state and toast
        // R.string.failed.
        CloudServer.stop();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertFalse(loading(group));
        assertEquals(group.getString(R.string.failed), toast());

        // A group's device list that cannot be had closes its screen, as a refused one does.
        tap(groups, 1, -1);
        // isFinishing is checked right after the start, so the screen must close as soon as its
        // list request fails.
        assertTrue(next(home, GroupDeviceActivity.class).isFinishing());
        assertFalse(loading(open(HomeActivity.class)));
    }

    @Test
    public void moveThenDeleteDevice() {
        // Office exists before home opens, so it is offered as a move target.
        int office = CloudServer.addGroup(ACCOUNT, "Office");
        HomeActivity home = open(HomeActivity.class);
        RecyclerView groups = home.findViewById(R.id.recyclerView_group);
        tap(groups, 0, -1);
        GroupDeviceActivity activity = next(home, GroupDeviceActivity.class);
        RecyclerView list = activity.findViewById(R.id.device_list);
        assertEquals("[D1001, D1002, D1003]", rows(list, R.id.text_device_name).toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_func).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView functions = dialog.findViewById(R.id.list_func);
        // The function dialog lists 3 entries: entry 1 is the group Office, entry 2 deletes the
        // device.
        assertEquals(3, functions.getAdapter().getCount());
        assertEquals("Office", functions.getAdapter().getItem(1));
        shadowOf(functions).performItemClick(1);
        settle();
        // Moving D1001 drops it from the ungrouped list and files it under Office at CloudServer.
        assertEquals("[D1002, D1003]", rows(list, R.id.text_device_name).toString());
        assertEquals(office, CloudServer.device(snos.get(0)).getIntValue("group"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_func).performClick();
        shadowOf(functions).performItemClick(2);
        // Deletion asks for confirmation; after it D1002 is gone from the list and has no owner at
        // CloudServer.
        confirm(R.id.message_confirm);
        assertEquals("[D1003]", rows(list, R.id.text_device_name).toString());
        assertEquals(0, CloudServer.device(snos.get(1)).getIntValue("owner"));
    }
}
