/*
 * A text-entry row built from an inflated layout, with an optional left icon and divider, a hinted
 * text field and an optional right toggle inside a tappable frame. Styled attributes choose the
 * icon, the toggle background, the hint and whether the field masks its text. In masking mode the
 * toggle switches the field between hidden and visible password input, and a tap on the frame
 * flips the toggle. Only the attribute constructor inflates and wires anything.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.VALREVIO.ChengHao.R;

public class EditViewLayout extends LinearLayout {

    /**
     * Assigned only in the attribute constructor, so it stays null for views built with the
     * one-argument constructor.
     */
    public EditText editText;

    public EditViewLayout(Context context) {
        // Inflates no layout and wires no children, so this instance has no icon, field or toggle.
        super(context);
    }

    public EditViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);
        ImageView imageView = findViewById(R.id.left_image);
        FrameLayout frameLayout = findViewById(R.id.layout_right);
        ToggleButton toggleButton = findViewById(R.id.right_toggle);
        editText = findViewById(R.id.edit_text);
        // A resource id of 0 means the attribute was not set.
        int left_image = typedArray.getResourceId(R.styleable.CustomAttr_leftImage, 0);
        int right_image = typedArray.getResourceId(R.styleable.CustomAttr_rightImage, 0);
        imageView.setImageResource(left_image);
        // The divider is tied to the icon, so both disappear together when no left image is given.
        imageView.setVisibility(left_image == 0 ? GONE : VISIBLE);
        findViewById(R.id.line_view).setVisibility(left_image == 0 ? GONE : VISIBLE);
        toggleButton.setBackgroundResource(right_image);
        // Only the frame is hidden, which also removes the tap target that flips the toggle.
        frameLayout.setVisibility(right_image == 0 ? GONE : VISIBLE);
        editText.setHint(typedArray.getString(R.styleable.CustomAttr_promptHint));
        // Defaults to false, so an unset attribute gives plain text input.
        if (typedArray.getBoolean(R.styleable.CustomAttr_securePassword, false)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Registered only in masking mode, so in plain mode checking the toggle changes
            // nothing about the field.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Flipping the toggle here fires its checked-change listener, so a tap anywhere in the
        // frame shows or hides the password.
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        });
        // Called after the last attribute read, since the typed array must not be used once
        // recycled.
        typedArray.recycle();
    }
}
