/*
 * Builds a list of a device's actions from the groups given to setGroupList, plus a final delete
 * row, and closes itself before it reports the choice to the public listener. Rows map by
 * position: an index below groupList.size() is that group, and the index just past it is delete.
 * onCreate reads the list once, so setGroupList has to come before show.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's functions: one row per group it can move to, then delete. A group row hands the
 * listener its roomId, the delete row null.
 */
public class FuncListDialog extends AlertDialog {
    /**
     * The list starts empty, so without setGroupList only the delete row appears.
     */
    private List<GroupModel> groupList = new ArrayList<>();
    public FuncListDialog.OnClickListener listener;

    public interface OnClickListener {
        void selectRoomId(String roomId);
    }

    public FuncListDialog(Context context) {
        super(context);
    }

    public void setGroupList(ArrayList<GroupModel> groupList) {
        this.groupList = groupList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_func_list);
        List<String> names = new ArrayList<>();
        for (GroupModel model : groupList) {
            names.add(model.name);
        }
        // Delete is appended last, so its position always equals groupList.size().
        names.add(getContext().getString(R.string.cloud_delete));

        ListView listView = findViewById(R.id.list_func);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is closed first, so it is gone whatever the listener then does.
                dismiss();
                if (listener != null) {
                    // With two groups, positions 0 and 1 give their roomIds and position 2 gives
                    // null for delete. If the listener is null, a click only closes the dialog.
                    listener.selectRoomId(i < groupList.size() ? groupList.get(i).roomId : null);
                }
            }
        });
    }
}
