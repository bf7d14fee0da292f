// Stand-in for the xuyang devtools library's ToastUtil (not served); a null text shows as empty.
package com.xuyang.devtools.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG).show();
    }
}
