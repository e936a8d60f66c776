/*
 * Oil panel for one aroma. It builds the layout variant chosen by DeviceInfoModel.oilUI and the
 * battery flags, shows the current AromaModel and sends the user's edits. The aroma arrives
 * through setAromaModel, and until then updateOilAmount does nothing. saveOilData turns changed
 * fields into model updates, returning Bluetooth packets for version 1 or sending one combined
 * Wi-Fi string otherwise. Bluetooth callbacks on single-aroma devices and the calibrate dialog
 * both refresh the display through updateOilAmount.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OilView implements View.OnClickListener {

    private final Context context;
    private final DeviceInfoModel deviceInfoModel;

    /**
     * This is null until setAromaModel. saveOilData and the click handlers use it without a check,
     * so setAromaModel must be called before either.
     */
    private AromaModel aromaModel;

    private EditText aromaName;
    private CheckBox fogSwitch;
    private OilRoundView oilRoundView;
    /**
     * Only the fields of the inflated variant are set, and the rest stay null. updateOilAmount and
     * saveOilData therefore choose their branches by the same flags used here.
     */
    private EditAmountView batteryAmount;
    private EditAmountView fogAmount;
    private EditAmountView oilTotal;
    private EditAmountView dayAmount;
    private EditAmountView oilRemain;

    public TotalControlView totalControlView;

    public OilView(Context context,View view) {
        this.context = context;
        deviceInfoModel = DeviceInfoModel.getInstance();

        initializeAppearance(view);

        // Devices with many aromas get no Bluetooth callbacks here, so their display changes only
        // through setAromaModel or local edits.
        if (!deviceInfoModel.manyAroma) {
            initializeDataSource();
        }
    }

    public List<byte[]> saveOilData() {
        // Wi-Fi keys are appended in order. Example: a new name plus a changed fog amount gives
        // "S~a~J", and only a changed remainder under "011" gives "~J".
        StringBuffer buffer = new StringBuffer();
        List<byte[]> dataList = new ArrayList<>();

        // An empty name is ignored. The model takes the name only after the 16-byte check, and an
        // over-long name only shows a toast.
        if (!aromaName.getText().toString().isEmpty() && !aromaName.getText().toString().equals(aromaModel.name)) {
            if (aromaName.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 16) {
                aromaModel.name = aromaName.getText().toString();
                if (Global.getInstance().version == 1) {
                    dataList.add(BtDataModel.writeOilName());

                } else {
                    buffer.append("S");
                }

            } else {
                Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
            }
        }

        // The round battery layout has no fog or remainder fields, as in updateOilAmount.
        if (deviceInfoModel.battery && deviceInfoModel.roundBattery) {
            // Only the name is saved.
        } else if (deviceInfoModel.oilUI.equals("010")) {
            // This saves only when both fields are filled and either value differs. Example:
            // stored remainder 30 and fog 1.5, with fields 30 and 2.0, stores both values and
            // recalculates the days.
            if (!fogAmount.getAmount().isEmpty() && !oilRemain.getAmount().isEmpty() && (Integer.parseInt(oilRemain.getAmount()) != aromaModel.remainder
                    || Float.parseFloat(fogAmount.getAmount()) != aromaModel.fogAmount)) {
                aromaModel.remainder = Integer.parseInt(oilRemain.getAmount());
                aromaModel.fogAmount = Float.parseFloat(fogAmount.getAmount());

                // The days are recalculated after the new values are stored and before
                // updateOilAmount redraws from the model.
                CalculateModel.dayCalculate(aromaModel.index - 1);
                updateOilAmount();

                if (Global.getInstance().version == 1) {
                    dataList.addAll(BtDataModel.writeOilCalculate());

                } else {
                    buffer.append("~a~J");
                }
            }

        } else if (deviceInfoModel.oilUI.equals("011")) {
            // Under "011", only the remainder field is editable; see setEditState in
            // initializeAppearance.
            if (!oilRemain.getAmount().isEmpty()) {
                int remain = Integer.parseInt(oilRemain.getAmount());

                if (aromaModel.remainder != remain) {
                    aromaModel.remainder = remain;
                    updateOilAmount();

                    if (Global.getInstance().version == 1) {
                        byte[] amount = BtDataModel.writeOilAmount();

                        // writeOilAmount may return null, and a null packet is skipped.
                        if (amount != null) {
                            dataList.add(amount);
                        }

                    } else {
                        buffer.append("~J");
                    }
                }
            }
        }

        // All accepted edits go out together as a single Wi-Fi write.
        if (!buffer.toString().isEmpty() && Global.getInstance().version > 1) {
            WifiDataModel.writeWifiData(buffer.toString());
        }

        return dataList;
    }

    private void initializeAppearance(View view) {
        LinearLayout oilLayout = view.findViewById(R.id.oil_amount_layout);
        LinearLayout dropLayout = view.findViewById(R.id.aroma_name_layout);

        // This switch row lives inside the oil panel. HeaderView uses it in place of its own row
        // when the oil panel is shown.
        totalControlView = new TotalControlView(context,view.findViewById(R.id.switch_layout));
        oilRoundView = view.findViewById(R.id.oil_round_view);

        // This wires the name editor and fog switch from the default name row. The "100" variant
        // calls it again with its own inflated row below, and that later call wins.
        initAromaNameLayout(dropLayout);

        // The calibrate button and the switch row are kept only for the "010" layout. The row is
        // hidden only if all three of its switches are gone.
        if (!deviceInfoModel.oilUI.equals("010")) {
            totalControlView.hidLayout();
            view.findViewById(R.id.button_calibrate).setVisibility(View.GONE);
        }

        if (deviceInfoModel.blueVersion == 2.0 || (deviceInfoModel.battery && deviceInfoModel.roundBattery)) {
            dropLayout.setVisibility(View.GONE);
            oilLayout.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Round battery shows a battery amount. "010" shows fog, remainder and days plus
        // calibrate. "100" shows an editable aroma row. Any other value shows the total and a
        // remainder that is editable only under "011".
        if (deviceInfoModel.battery && deviceInfoModel.roundBattery) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View batteryView = inflater.inflate(R.layout.view_battery_amount, oilLayout);

            batteryAmount = batteryView.findViewById(R.id.battery_amount);

        } else {
            if (deviceInfoModel.oilUI.equals("010")) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View fogView = inflater.inflate(R.layout.view_fog_amount, oilLayout);

                fogAmount = fogView.findViewById(R.id.fog_amount);
                oilRemain = fogView.findViewById(R.id.oil_remain_amount);
                dayAmount = fogView.findViewById(R.id.remain_day);

                fogAmount.pointLimit();
                view.findViewById(R.id.button_calibrate).setOnClickListener(this);

            } else {
                if (deviceInfoModel.oilUI.equals("100")) {
                    dropLayout.setVisibility(View.GONE);
                    oilLayout.setGravity(Gravity.CENTER_VERTICAL);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View editAromaView = inflater.inflate(R.layout.view_edit_aroma, oilLayout);

                    initAromaNameLayout(editAromaView);

                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View oilView = inflater.inflate(R.layout.view_oil_amount, oilLayout);

                    oilTotal = oilView.findViewById(R.id.oil_total_amount);
                    oilRemain = oilView.findViewById(R.id.oil_remain_amount);
                    // The remainder is editable only under "011", which is the only other variant
                    // saveOilData saves amounts for.
                    oilRemain.setEditState(deviceInfoModel.oilUI.equals("011"));
                }
            }
        }
    }

    private void initializeDataSource() {
        BluetoothManager.getInstance().setEssentialOilInfo(new BluetoothInterface.EssentialOilInfo() {
            @Override
            public void essentialOilInfo() {
                updateOilAmount();
            }
        });

        BluetoothManager.getInstance().setOilCalculate(new BluetoothInterface.OilCalculate() {
            @Override
            public void oilCalculate(byte[] data) {
                updateOilAmount();
            }
        });
    }

    private void initAromaNameLayout(View view) {
        fogSwitch = view.findViewById(R.id.fog_on_off);
        aromaName = view.findViewById(R.id.edit_aroma);
        view.findViewById(R.id.button_edit).setOnClickListener(this);

        if (deviceInfoModel.manyAroma) {
            fogSwitch.setOnClickListener(this);

        } else {
            fogSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * This redraws from aromaModel and does nothing while it is null. The round battery branch
     * shows the device battery level instead of oil values.
     */
    private void updateOilAmount() {
        if (aromaModel != null) {
            aromaName.setText(aromaModel.name);
            oilRoundView.setOilAmount(aromaModel);

            if (oilRemain != null) {
                // The remainder editor is capped at the aroma's total, as in CalibrateDialog.
                oilRemain.maxValueLimit(aromaModel.total);
            }

            if (deviceInfoModel.battery && deviceInfoModel.roundBattery) {
                batteryAmount.setAmount(String.valueOf(deviceInfoModel.batteryAmount));

            } else if (deviceInfoModel.oil) {
                if (deviceInfoModel.oilUI.equals("010")) {
                    // Any exception from these setters is caught and ignored.
                    try {
                        fogAmount.setAmount(String.valueOf(aromaModel.fogAmount));
                        oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                        dayAmount.setAmount(String.valueOf(aromaModel.day));

                    } catch (Exception ignore) {}

                } else if (!deviceInfoModel.oilUI.equals("100")) {
                    oilTotal.setAmount(String.valueOf(aromaModel.total));
                    oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fog_on_off) {
            // The model is updated before the write, so the packet or Wi-Fi write reflects the new
            // state. Under "010", the days are then recalculated locally.
            aromaModel.totalFog = fogSwitch.isChecked();

            if (Global.getInstance().version == 1) {
                aromaModel.writeTotalOnOff();

            } else {
                WifiDataModel.writeWifiData("L");
            }

            if (deviceInfoModel.oilUI.equals("010")) {
                CalculateModel.dayCalculate(aromaModel.index - 1);
            }

        } else if (view.getId() == R.id.button_edit) {
            // The name field is made focusable, given focus and the soft keyboard, and the cursor
            // is put at the end of the text.
            aromaName.setFocusableInTouchMode(true);
            aromaName.requestFocus();

            InputMethodManager imm = (InputMethodManager)aromaName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(aromaName, 0);
            aromaName.setSelection(aromaName.getText().length());

        } else if (view.getId() == R.id.button_calibrate) {
            CalibrateDialog calibrateDialog = new CalibrateDialog(context, aromaModel);
            calibrateDialog.show();
            // The listener is set after show(). That is enough, because the dialog reads it only
            // on confirm, and the panel is then redrawn from the possibly recalibrated model.
            calibrateDialog.listener = new CalibrateDialog.OnClickListener() {
                @Override
                public void clickListener() {
                    updateOilAmount();
                }
            };
        }
    }

    /**
     * Setting the aroma triggers a full redraw. The fog switch follows totalFog even when the
     * switch is hidden.
     */
    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        updateOilAmount();

        fogSwitch.setChecked(aromaModel.totalFog);
    }
}
