/*
 * Runs a one-second countdown on a main-looper Handler. startTime resets the count and schedules
 * timeRunnable. Each tick increments time, redraws the remaining seconds and the progress bar, and
 * reports the count to the callback, until the count reaches MAX_TIME. startTime and setSteps may
 * be called before the views exist, so both keep their values and onCreateView draws them once the
 * views are found. onDestroy drops any pending tick.
 */
package com.VALREVIO.ChengHao.WifiVersion.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.R;

/**
 * Step 2 of adding a wifi device: counts the 60 seconds the set-up may take and shows its progress.
 */
public class Next3Fragment extends BaseFragment {

    /**
     * This value is both the length of the countdown in seconds and the progress bar's maximum, so
     * a tick's time equals its progress.
     */
    private static final int MAX_TIME = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView timeText;
    private TextView stepsText;
    private ProgressBar progressBar;
    private TimeCallback callback;
    private int time;
    private int steps;

    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            showTime();
            // startTime sets callback before it posts the first tick, so callback is set whenever
            // this runs.
            callback.timeCallback(time);
            // The tick at 59 posts one more tick. The tick at 60 reports 60 and does not
            // reschedule, so 60 ticks run in all.
            if (time < MAX_TIME) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next3, null);

        timeText = view.findViewById(R.id.text_time);
        stepsText = view.findViewById(R.id.text_steps);
        progressBar = view.findViewById(R.id.progress_time);
        progressBar.setMax(MAX_TIME);
        // Calls made before the view existed are shown now.
        showTime();
        if (steps > 0) {
            setSteps(steps);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a posted tick could still run and call back after the fragment is
        // destroyed.
        handler.removeCallbacks(timeRunnable);
    }

    /**
     * Starts counting from 0. The callback gets each second, 1 to 60; 60 is the timeout.
     */
    public void startTime(TimeCallback callback) {
        this.callback = callback;
        time = 0;
        // Removing a pending tick first keeps a second startTime from running two chains, which
        // would count twice as fast.
        handler.removeCallbacks(timeRunnable);
        handler.postDelayed(timeRunnable, 1000);
        showTime();
    }

    public void setSteps(int steps) {
        this.steps = steps;
        // Before onCreateView the text view is null. The stored count is drawn there later, but
        // only if it is above zero.
        if (stepsText != null) {
            stepsText.setText(getString(R.string.adddevice_step, steps));
        }
    }

    private void showTime() {
        if (timeText != null) {
            // This shows the seconds left: after 15 ticks it reads 45s and the bar sits at 15 of
            // 60.
            timeText.setText((MAX_TIME - time) + "s");
            progressBar.setProgress(time);
        }
    }

    public interface TimeCallback {
        void timeCallback(int time);
    }
}
