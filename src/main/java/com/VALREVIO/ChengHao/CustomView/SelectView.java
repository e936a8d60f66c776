/*
 * Builds a one-image check box in code: the ImageView is the layout's only child, and the layout's
 * own click listener flips its selected flag, which callers read or set through the public
 * imageView.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.VALREVIO.ChengHao.R;

/**
 * Check box made of one image: a tap toggles imageView's selected state.
 */
public class SelectView extends LinearLayout {

    public ImageView imageView;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ui_select_box);
        addView(imageView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setSelected(!imageView.isSelected());
            }
        });
    }
}
