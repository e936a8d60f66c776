/*
 * Draws an aroma's oil level as a ring gauge: setOilAmount copies total and remainder from an
 * AromaModel and redraws, and onDraw paints a full ring in line_color, the filled arc in
 * main_color clockwise from the top, and the rounded percentage in the middle. Later changes to
 * the model show only after setOilAmount is called again.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.R;

/**
 * A round gauge of an aroma's oil: a ring whose arc is remainder over total, the percentage inside.
 */
public class OilRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int total;
    private int remainder;

    public OilRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOilAmount(AromaModel aromaModel) {
        total = aromaModel.total;
        remainder = aromaModel.remainder;
        invalidate();
    }

    /** The share of the oil left, 0 to 1 (0 without a total). */
    public float getRatio() {
        // Clamped so a remainder above total shows 100% and a negative one 0%; e.g. 25 of 100
        // gives 0.25.
        return total > 0 ? Math.min(1f, Math.max(0f, (float) remainder / total)) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        // Insetting by a whole stroke keeps the ring, which is centred on the rect edge, inside
        // the view.
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.line_color));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.main_color));
        // Starting at -90 puts 0% at twelve o'clock; a ratio of 0.25 sweeps 90 degrees.
        canvas.drawArc(rect, -90, 360 * getRatio(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(stroke * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(getRatio() * 100) + "%", getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, paint);
    }
}
