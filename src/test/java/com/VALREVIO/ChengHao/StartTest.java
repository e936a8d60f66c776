package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Other.Global;

import org.junit.Test;

public class StartTest extends CloudTestBase {
    @Test
    public void startScreenOpensTheBluetoothVersion() {
        StartActivity start = open(StartActivity.class);
        assertEquals(start.getString(R.string.select_version), ((TextView) start.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.title_right_image).getVisibility());
        assertTrue(start.findViewById(R.id.title_left_button).getVisibility() != View.VISIBLE);

        start.findViewById(R.id.bluetooth_button).performClick();
        next(start, MainActivity.class);
        assertEquals(1, Global.getInstance().version);
    }
}
