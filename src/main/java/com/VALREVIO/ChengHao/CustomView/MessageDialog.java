package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/**
 * Dialog with an image, a text, and confirm / cancel buttons. The views are bound in onCreate, so
 * they can be used right after show(). Confirm calls the listener (when set), then both buttons
 * close the dialog.
 */
public class MessageDialog extends AlertDialog {

    public ImageView imageView;
    public TextView textView;
    public MessageDialog.OnClickListener listener;

    public interface OnClickListener {
        void onClick(View view);
    }

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_message);
        imageView = findViewById(R.id.message_image);
        textView = findViewById(R.id.message_text);

        findViewById(R.id.message_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        findViewById(R.id.message_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
