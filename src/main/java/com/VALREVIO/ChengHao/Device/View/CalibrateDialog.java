/*
 * Dialog for correcting the remaining oil of one aroma. It shows the old amount and an editor
 * preloaded with the current remainder and capped at the aroma total. On confirm, a changed value
 * is recalculated through CalculateModel and then sent as Bluetooth packets for version 1 or as
 * one Wi-Fi write otherwise. The dialog closes and notifies the listener in every case.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.List;

public class CalibrateDialog extends AlertDialog {
    private final AromaModel aromaModel;

    public CalibrateDialog(Context context, AromaModel aromaModel) {
        super(context);
        this.aromaModel = aromaModel;
    }

    /**
     * This is read only when confirm is pressed, so it may be assigned after show(), as OilView
     * does. If it is null, no callback is made.
     */
    public CalibrateDialog.OnClickListener listener;
    public interface OnClickListener{
        void clickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_calibrate);

        TextView textOldAmount = findViewById(R.id.text_old_amount);
        EditAmountView oilAmount = findViewById(R.id.oil_amount);

        textOldAmount.setText(aromaModel.oldOilAmount + "ml");
        oilAmount.setAmount(String.valueOf(aromaModel.remainder));
        // The editor's upper bound is the aroma's total capacity.
        oilAmount.maxValueLimit(aromaModel.total);

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field or an unchanged value skips the recalculation and sending, but
                // the dialog still closes and the listener still fires. Example: remainder 30 and
                // entry 30 send nothing.
                if (!oilAmount.getAmount().isEmpty() && Integer.parseInt(oilAmount.getAmount()) != aromaModel.remainder) {
                    // AromaModel.index is one-based and CalculateModel takes a zero-based slot, so
                    // aroma 1 is slot 0. The fog calculation for the new amount runs before the
                    // day calculation for the same slot.
                    CalculateModel.fogCalculate(aromaModel.index - 1, Integer.parseInt(oilAmount.getAmount()));
                    CalculateModel.dayCalculate(aromaModel.index - 1);

                    if (Global.getInstance().version == 1) {
                        // The packets are built here on the UI thread, after the recalculation, so
                        // they carry the updated model values.
                        List<byte[]> list = BtDataModel.writeOilCalculate();

                        // The packets go out one at a time with a 200 ms gap on a background
                        // thread, which keeps the UI free. An interrupt stops any packets still
                        // waiting.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (byte[] writeData : list) {
                                        BluetoothManager.getInstance().writeData(writeData);
                                        Thread.sleep(200);

                                    }

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        WifiDataModel.writeWifiData("a~J");
                    }
                }

                CalibrateDialog.this.dismiss();
                if (listener != null) {
                    listener.clickListener();
                }
            }
        });
    }
}
