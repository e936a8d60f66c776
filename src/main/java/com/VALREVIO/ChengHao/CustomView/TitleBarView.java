/*
 * Inflates a title bar with a back button, a title and two right-side controls, and routes every
 * click to one TitleBarButtonClickListener. The right text button and the right image button share
 * a slot: setRightButtonText and setRightImage each hide the other, so after either call at most
 * one of them is visible.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/**
 * Title bar placed on top of every screen: a back button on the left, a title in the middle, and
 * on the right either a text button or an image button (one at a time).
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    private final ImageButton leftButton;
    private final TextView titleText;
    private final Button rightButton;
    private final ImageButton rightImage;
    private TitleBarButtonClickListener listener;

    public interface TitleBarButtonClickListener {
        void leftButtonClick();

        void rightButtonClick();
    }

    /**
     * There is only a Context constructor, so the bar is created in code, not from a layout file.
     */
    public TitleBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        leftButton = findViewById(R.id.title_left_button);
        titleText = findViewById(R.id.title_text);
        rightButton = findViewById(R.id.title_right_button);
        rightImage = findViewById(R.id.title_right_image);
        // The view itself listens to all three buttons; onClick tells them apart by identity.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    public void setClickListener(TitleBarButtonClickListener listener) {
        this.listener = listener;
    }

    public void hidLeftButton() {
        leftButton.setVisibility(GONE);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setRightButtonText(int resId) {
        // The resource is turned into a String so the empty-text rule of the other overload
        // applies as well.
        setRightButtonText(getContext().getString(resId));
    }

    // An empty text hides the right button.
    public void setRightButtonText(String text) {
        rightButton.setText(text);
        // e.g. setRightButtonText("") leaves no right control visible, since rightImage is hidden
        // too.
        rightButton.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        rightImage.setVisibility(GONE);
    }

    public void setRightImage(int drawableRes) {
        rightImage.setImageResource(drawableRes);
        rightImage.setVisibility(VISIBLE);
        rightButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Clicks that come before setClickListener are ignored.
        if (listener == null) return;
        if (view == leftButton) {
            listener.leftButtonClick();
        } else {
            // Both right controls report rightButtonClick, so the listener cannot tell the text
            // button from the image button.
            listener.rightButtonClick();
        }
    }
}
