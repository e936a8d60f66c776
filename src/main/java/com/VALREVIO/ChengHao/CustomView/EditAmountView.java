/*
 * A number input built around one inflated EditText. A TextWatcher clamps the text to maxValue
 * once maxValueLimit sets one, and callers read and write the value as text through getAmount and
 * setAmount.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.VALREVIO.ChengHao.R;

/**
 * A number field. Whole numbers by default; pointLimit allows one decimal point; maxValueLimit
 * keeps the value at or under a maximum; setEditState makes it editable or read-only.
 */
public class EditAmountView extends LinearLayout {
    private final EditText editText;
    /**
     * -1 means no maximum; the watcher tests maxValue >= 0, so 0 is a usable maximum.
     */
    private int maxValue = -1;

    public EditAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_amount, this);
        editText = findViewById(R.id.edit_amount);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value over the maximum is replaced by the maximum.
                if (maxValue >= 0 && s.length() > 0 && !s.toString().equals(".") && Float.parseFloat(s.toString()) > maxValue) {
                    // e.g. with maxValue 50, "75.5" becomes "50"; the replace reruns the watcher,
                    // but 50 is not over 50, so it stops there. A lone "." is skipped because
                    // parseFloat cannot read it.
                    s.replace(0, s.length(), String.valueOf(maxValue));
                }
            }
        });
    }

    public void setAmount(String amount) {
        editText.setText(amount);
    }

    public String getAmount() {
        return editText.getText().toString();
    }

    public void maxValueLimit(int max) {
        maxValue = max;
        // Setting the text to itself reruns afterTextChanged, so a value already typed is clamped
        // to the new maximum at once.
        editText.setText(editText.getText());
    }

    public void pointLimit() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setEditState(boolean editable) {
        editText.setEnabled(editable);
    }
}
