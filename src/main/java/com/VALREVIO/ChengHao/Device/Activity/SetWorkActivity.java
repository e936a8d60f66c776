/*
 * Edits one timer entry, received as the "time" extra, covering start and end times, seven weekday
 * checkboxes, and either a preset grade from 1 to maxGrade or custom work and stop values. Picker
 * listeners and click handlers write straight into timeModel, and updateWorkTime redraws the work
 * and stop pickers after each change. Save checks that a time and a day are set. It then stores
 * the entry in its aroma's allTimeList, rebuilds the shown list, sends the data by Bluetooth model
 * write or Wi-Fi key depending on Global's version, and closes the screen.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class SetWorkActivity extends BaseActivity implements View.OnClickListener {

    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    /**
     * The order runs Saturday to Sunday, and it matches the characters of timeModel.repeat: index
     * 0 is Saturday and index 6 is Sunday, both when loading and when saving.
     */
    private final List<CheckBox> checkBoxList = new ArrayList<>();
    private TextView gradeTextView;
    private Button gradeAddButton;
    private Button gradeSubButton;
    private ImageView gradeImageView;
    private ImageView customImageView;
    private NumberPicker customWorkPicker;
    private NumberPicker customStopPicker;

    /**
     * Every picker and click handler writes into this object, and rightButtonClick places it into
     * the aroma's time list.
     */
    private DeviceTimeModel timeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);

        // The order matters: views must be found before the data is loaded into them, and
        // updateWorkTime parses the grade text set during loading.
        initializeAppearance();
        initializeDataSource();
        updateWorkTime();
    }

    private void initializeAppearance() {
        startTimePicker = findViewById(R.id.start_time_picker);
        endTimePicker = findViewById(R.id.end_time_picker);
        gradeImageView = findViewById(R.id.grade_image_view);
        customImageView = findViewById(R.id.custom_image_view);
        gradeTextView = findViewById(R.id.grade_number_text);
        customWorkPicker = findViewById(R.id.custom_work_picker);
        customStopPicker = findViewById(R.id.custom_stop_picker);
        gradeAddButton = findViewById(R.id.grade_add_button);
        gradeSubButton = findViewById(R.id.grade_sub_button);
        checkBoxList.add(findViewById(R.id.sat_check));
        checkBoxList.add(findViewById(R.id.fri_check));
        checkBoxList.add(findViewById(R.id.thur_check));
        checkBoxList.add(findViewById(R.id.wed_check));
        checkBoxList.add(findViewById(R.id.tue_check));
        checkBoxList.add(findViewById(R.id.mon_check));
        checkBoxList.add(findViewById(R.id.sun_check));
        gradeAddButton.setOnClickListener(this);
        gradeSubButton.setOnClickListener(this);
        findViewById(R.id.grade_select).setOnClickListener(this);
        // The custom option only reacts to clicks on devices that support custom timing; otherwise
        // it is hidden.
        if (deviceInfo.custom) {
            findViewById(R.id.custom_select).setOnClickListener(this);
        } else {
            findViewById(R.id.custom_select).setVisibility(View.GONE);
        }
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.work_time_set);
        titleView.setRightButtonText(R.string.save);
        timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");
        startTimePicker.setIs24HourView(true);
        startTimePicker.setHour(timeModel.hourOn);
        startTimePicker.setMinute(timeModel.minuteOn);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setHour(timeModel.hourOff);
        endTimePicker.setMinute(timeModel.minuteOff);
        // Shows at least 1, so a stored grade of 0 shows "1"; save later reads this text back, so
        // such an entry is saved with grade 1.
        gradeTextView.setText(String.valueOf(Math.max(timeModel.grade, 1)));
        // The selected state marks whether a step down or up is still possible, for example both
        // are selected at grade 2 of 3.
        gradeSubButton.setSelected(timeModel.grade > 1);
        gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
        if (deviceInfo.custom) {
            // The grade option's selected state is what onClick checks before letting the plus and
            // minus buttons change the grade.
            gradeImageView.setSelected(!timeModel.customGrade);
            customImageView.setSelected(timeModel.customGrade);
            customWorkPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    timeModel.customWork = newVal;
                }
            });
            customStopPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    timeModel.customStop = newVal;
                }
            });
        } else {
            // Without custom support the grade option is hidden but still marked selected, so the
            // plus and minus buttons keep working.
            gradeImageView.setVisibility(View.GONE);
            gradeImageView.setSelected(true);
        }
        for (int i = 0; i < checkBoxList.size(); i++) {
            CheckBox checkBox = checkBoxList.get(i);
            // timeModel.repeat needs at least seven characters, because charAt throws for a
            // shorter string.
            checkBox.setChecked(timeModel.repeat.charAt(i) == '1');
        }
        // Both time listeners write straight into the model, so the times are saved without being
        // read from the pickers again.
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timeModel.hourOn = hourOfDay;
                timeModel.minuteOn = minute;
            }
        });
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timeModel.hourOff = hourOfDay;
                timeModel.minuteOff = minute;
            }
        });
    }

    private void updateWorkTime() {
        // In custom mode the bounds come from deviceInfo and the values from the model, and the
        // pickers can be edited.
        if (timeModel.customGrade) {
            customWorkPicker.setMinValue(deviceInfo.customOnMin);
            customWorkPicker.setMaxValue(deviceInfo.customOnMax);
            customWorkPicker.setValue(timeModel.customWork);
            customStopPicker.setMinValue(deviceInfo.customOffMin);
            customStopPicker.setMaxValue(deviceInfo.customOffMax);
            customStopPicker.setValue(timeModel.customStop);
        } else {
            // Span the pickers over the work and pause values of all grades
            for (int i = 0; i < deviceInfo.gradeModelList.size(); i++) {
                GradeModel gradeModel = deviceInfo.gradeModelList.get(i);
                // The i == 0 case seeds each bound from the first grade, so bounds left from
                // custom mode do not leak in; work values 10, 20 and 30 give a range of 10 to 30.
                customWorkPicker.setMinValue(i == 0 ? gradeModel.work : Math.min(customWorkPicker.getMinValue(), gradeModel.work));
                customWorkPicker.setMaxValue(i == 0 ? gradeModel.work : Math.max(customWorkPicker.getMaxValue(), gradeModel.work));
                customStopPicker.setMinValue(i == 0 ? gradeModel.pause : Math.min(customStopPicker.getMinValue(), gradeModel.pause));
                customStopPicker.setMaxValue(i == 0 ? gradeModel.pause : Math.max(customStopPicker.getMaxValue(), gradeModel.pause));
            }
            // The displayed grade is 1-based, so grade 2 reads gradeModelList index 1; the list
            // must hold at least as many entries as the grade shown.
            GradeModel model = deviceInfo.gradeModelList.get(Integer.parseInt(gradeTextView.getText().toString()) - 1);
            customWorkPicker.setValue(model.work);
            customStopPicker.setValue(model.pause);
        }
        // In grade mode the pickers show the preset values of the chosen grade but cannot be
        // edited.
        customStopPicker.setEnabled(timeModel.customGrade);
        customWorkPicker.setEnabled(timeModel.customGrade);
    }


    @Override
    public void onClick(View view) {
        // Plus and minus act only while the grade option is selected and stay within 1 to
        // maxGrade; pressing plus at maxGrade leaves the grade unchanged.
        if (view.getId() == R.id.grade_add_button || view.getId() == R.id.grade_sub_button) {
            if (gradeImageView.isSelected()) {
                int grade = Integer.parseInt(gradeTextView.getText().toString());
                if (view.getId() == R.id.grade_add_button && grade < deviceInfo.maxGrade) {
                    grade += 1;
                } else if (view.getId() == R.id.grade_sub_button && grade > 1) {
                    grade -= 1;
                }
                timeModel.grade = grade;
                gradeTextView.setText(String.valueOf(grade));
                gradeSubButton.setSelected(timeModel.grade > 1);
                gradeAddButton.setSelected(timeModel.grade < deviceInfo.maxGrade);
            }
        } else if (view.getId() == R.id.grade_select) {
            timeModel.customGrade = false;
            customImageView.setSelected(false);
            gradeImageView.setSelected(true);
        } else if (view.getId() == R.id.custom_select) {
            timeModel.customGrade = true;
            customImageView.setSelected(true);
            gradeImageView.setSelected(false);
        }
        // Runs after every click, so changing the mode or the grade refreshes the pickers.
        updateWorkTime();
    }

    @Override
    public void rightButtonClick() {
        // Rejects the entry only when all four fields are zero; 00:00 to 00:30 passes.
        if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0 && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
            Toast.makeText(SetWorkActivity.this, R.string.selectTime, Toast.LENGTH_LONG).show();
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (CheckBox checkBox : checkBoxList) {
            builder.append(checkBox.isChecked() ? "1" : "0");
        }
        // Seven zeros mean no weekday is checked, so the entry is not saved.
        if (builder.toString().equals("0000000")) {
            Toast.makeText(SetWorkActivity.this, R.string.selectDay, Toast.LENGTH_LONG).show();
            return;
        }
        timeModel.repeat = builder.toString();
        // Marking the entry as shown puts it into showTimeList in the rebuild below.
        timeModel.timeOnOff = true;
        timeModel.show = true;
        timeModel.grade = Integer.parseInt(gradeTextView.getText().toString());
        // Both aroma and index are 1-based, so aroma 1 and index 1 address list position 0 in each
        // list.
        AromaModel model = deviceInfo.aromaModelList.get(timeModel.aroma - 1);
        model.allTimeList.set(timeModel.index - 1, timeModel);
        // The shown list is rebuilt from scratch in allTimeList order, keeping only entries whose
        // show flag is set.
        model.showTimeList.clear();
        for (DeviceTimeModel temp : model.allTimeList) {
            if (temp.show) {
                model.showTimeList.add(temp);
            }
        }
        // Version 1 has the model write its own data; other versions send the Wi-Fi key for this
        // aroma.
        if (Global.getInstance().version == 1) {
            timeModel.writeData();
        } else {
            WifiDataModel.writeWifiData(WifiDataModel.aromaKey[timeModel.aroma - 1]);
        }
        // Only this oilUI value triggers the daily calculation for the aroma's 0-based index.
        if (deviceInfo.oilUI.equals("010")) {
            CalculateModel.dayCalculate(timeModel.aroma - 1);
        }
        // Removes the last entry from Global's activity list, which closes this screen after
        // saving.
        Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
    }
}
