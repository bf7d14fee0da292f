/*
 * Horizontal bar built in code, with a "返回" (back) label on the left and a "全屏" (full-screen)
 * label on the right over a translucent black background.
 */
package com.veltanix.remotelearning.vendor.neutvplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 播放器控制栏：返回、全屏
 */
public class NeutvPlayerControlView extends LinearLayout {
    public interface ExoClickListener {
        boolean onClick(View v, boolean state);
    }

    final TextView backTV, fullScreenTV;

    public NeutvPlayerControlView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The ARGB value has alpha 0x66, about 40 percent opaque black.
        setBackgroundColor(0x66000000);
        backTV = label(context, "返回");
        // Width 0 with weight 1 lets the back label take all the leftover width, which pushes the
        // full-screen label to the end.
        addView(backTV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullScreenTV = label(context, "全屏");
        addView(fullScreenTV);
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        tv.setPadding(20, 10, 20, 10);
        return tv;
    }
}
