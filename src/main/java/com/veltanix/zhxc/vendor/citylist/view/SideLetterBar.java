/*
 * Draws a column of index labels, the 定位 entry first and then letters, and maps a finger's height
 * on it to the label under it. The height is split into equal slots. Each slot the finger newly
 * enters goes to the listener and to the optional overlay. Lifting or cancelling hides the overlay
 * and forgets the slot, so the same label fires again on the next touch.
 */
package com.veltanix.zhxc.vendor.citylist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条
 */
public class SideLetterBar extends View {
    /**
     * Drawing and touch both index this array, so its length sets the slot count; I, O, U and V
     * are left out.
     */
    private static final String[] LETTERS = {"定位", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
            "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The slot last reported, or -1 for none; it stops repeat reports while the finger stays in
     * one slot.
     */
    private int choose = -1;
    private TextView overlay;
    private OnLetterChangedListener onLetterChangedListener;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.onLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits three quarters down each slot: a height of 460 gives slots of 20
            // and baselines at 15, 35, 55 and so on.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 460 and y 47, 47 / 460 * 23 = 2.35, which gives slot 2, B. Below the view
        // the index is 23 or more, and a slot or more above it the index is negative; the range
        // check drops both.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            return true;
        }
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onLetterChangedListener != null) {
                onLetterChangedListener.onLetterChanged(LETTERS[index]);
            }
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
