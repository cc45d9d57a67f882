/*
 * Draws a filled circle with a thin outline behind centered text, using three colors the caller
 * can change. onDraw paints both circles before super draws the text, so the text sits on top.
 */
package com.valtabex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 圆形背景的文字（答题卡序号）
 */
public class CircleTextView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backColor = 0xFFFFFFFF;
    private int myStrokeColor = 0xFFDDDDDD;
    private int myTextColor = 0xFF171717;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1dp, converted to pixels.
        float stroke = getResources().getDisplayMetrics().density;
        // The radius is reduced by the stroke so the outline, centered on the radius, stays inside
        // the view; for example, a 40x40 view at density 2 gives a radius of 18.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(myStrokeColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // myTextColor is applied on every draw, so it overrides any color set through
        // setTextColor.
        setTextColor(myTextColor);
        super.onDraw(canvas);
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        // invalidate redraws the circle in the new color.
        invalidate();
    }

    public int getMyStrokeColor() {
        return myStrokeColor;
    }

    public void setMyStrokeColor(int myStrokeColor) {
        this.myStrokeColor = myStrokeColor;
        invalidate();
    }

    public int getMyTextColor() {
        return myTextColor;
    }

    public void setMyTextColor(int myTextColor) {
        this.myTextColor = myTextColor;
        // setTextColor redraws the view by itself, so no invalidate is needed.
        setTextColor(myTextColor);
    }
}
