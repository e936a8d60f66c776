package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/**
 * A group name entry: a title, the name field, and button_confirm, whose click the caller sets
 * after show(). Cancel only closes the dialog.
 */
public class EditGroupDialog extends AlertDialog {
    public TextView titleText;
    public EditText editText;

    public EditGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_edit_group);
        titleText = findViewById(R.id.text_title);
        editText = findViewById(R.id.edit_group_name);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
