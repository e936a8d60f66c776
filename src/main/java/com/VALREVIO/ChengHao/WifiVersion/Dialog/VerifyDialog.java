package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;

/**
 * Asks the user to confirm before a code is sent to a phone. Confirm closes the dialog and hands
 * the listener a new Body, to which the caller adds the number; cancel only closes it.
 */
public class VerifyDialog extends AlertDialog {

    private final VerifyDialogListener listener;

    public interface VerifyDialogListener {
        void onVerifyListener(Body body);
    }

    public VerifyDialog(Context context, VerifyDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_verify);

        findViewById(R.id.verify_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onVerifyListener(new Body());
            }
        });
        findViewById(R.id.verify_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
