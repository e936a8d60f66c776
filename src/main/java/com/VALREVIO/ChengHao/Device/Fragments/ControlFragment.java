/*
 * Builds the single-aroma control page around the first AromaModel: onCreateView binds it to the
 * header's oil and switch views and wires the add button, and onResume refreshes the oil view and
 * the schedule rows. The static showTimeList, addTime and openTime are shared with AromaFragment.
 * Every path to a schedule ends in openTime, which hands a DeviceTimeModel to SetWorkActivity as
 * the "time" extra.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Control page of a one-aroma device: the header (name, label, oil panel, switches) with aroma 1,
 * and the aroma's schedules.
 */
public class ControlFragment extends BaseFragment {

    public HeaderView headerView;
    private AromaModel aromaModel;
    private LinearLayout timeLayout;
    private View addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);

        // getAromaModel creates aroma 0 when the list is empty, so this does not fail on a device
        // whose aromas are not filled in yet.
        aromaModel = DeviceInfoModel.getInstance().getAromaModel(0);
        headerView = new HeaderView(context);
        ((LinearLayout) view.findViewById(R.id.header_layout)).addView(headerView);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.totalControlView.setAromaModel(aromaModel);

        timeLayout = view.findViewById(R.id.time_layout);
        addButton = view.findViewById(R.id.button_add_time);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTime(context, aromaModel);
            }
        });
        return view;
    }

    /** Back from SetWorkActivity the schedules and the days they leave are shown anew. */
    @Override
    public void onResume() {
        super.onResume();
        headerView.oilView.setAromaModel(aromaModel);
        showTimeList(context, timeLayout, addButton, aromaModel);
    }

    /** A row per shown schedule, opening it in SetWorkActivity; add shows while a slot is free. */
    public static void showTimeList(Context context, LinearLayout layout, View addButton, AromaModel aromaModel) {
        // Clearing first keeps each call from adding the rows a second time.
        layout.removeAllViews();
        // getShortWeekdays is indexed 1 (Sunday) to 7 (Saturday) with index 0 left empty, which is
        // why the loop below runs from 1 to 7.
        String[] weekdays = DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale).getShortWeekdays();
        for (DeviceTimeModel timeModel : aromaModel.showTimeList) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_time, layout, false);
            ((TextView) row.findViewById(R.id.text_time)).setText(String.format(Locale.US, "%02d:%02d - %02d:%02d",
                    timeModel.hourOn, timeModel.minuteOn, timeModel.hourOff, timeModel.minuteOff));
            // repeat is Saturday first; the row lists the checked days from Sunday.
            StringBuilder days = new StringBuilder();
            for (int day = 1; day <= 7; day++) {
                // repeat has exactly 7 characters, so day 1 (Sunday) reads character 6 and day 7
                // (Saturday) character 0; "1000001" lists Sunday then Saturday.
                if (timeModel.repeat.charAt(7 - day) == '1') {
                    days.append(weekdays[day]).append(" ");
                }
            }
            ((TextView) row.findViewById(R.id.text_week)).setText(days.toString().trim());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTime(context, timeModel);
                }
            });
            layout.addView(row);
        }
        // Add stays visible while some slot is still hidden, e.g. 2 shown of 5 slots; with all
        // shown it is gone, which matches addTime finding nothing to open.
        addButton.setVisibility(aromaModel.showTimeList.size() < aromaModel.allTimeList.size() ? View.VISIBLE : View.GONE);
    }

    /** Opens the first slot not shown yet. */
    public static void addTime(Context context, AromaModel aromaModel) {
        // Slots are tried in list order, so the lowest-numbered hidden slot opens; with none
        // hidden nothing happens.
        for (DeviceTimeModel timeModel : aromaModel.allTimeList) {
            if (!timeModel.show) {
                openTime(context, timeModel);
                return;
            }
        }
    }

    private static void openTime(Context context, DeviceTimeModel timeModel) {
        Intent intent = new Intent(context, SetWorkActivity.class);
        // DeviceTimeModel is Serializable, which is what lets it travel as this extra.
        intent.putExtra("time", timeModel);
        context.startActivity(intent);
    }
}
