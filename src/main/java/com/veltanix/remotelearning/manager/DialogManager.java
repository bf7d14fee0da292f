/*
 * Shows MaterialDialog prompts with one, two or three buttons. Each is built, shown and then made
 * non-cancelable, so the back key or an outside tap cannot dismiss it and a button must be chosen.
 * The one- and two-button forms use fixed labels; the three-button form takes every label from the
 * caller.
 */
package com.veltanix.remotelearning.manager;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogManager {
    /**
     * setCancelable is applied to the dialog returned by show, after it is already visible.
     */
    public static void showDialog(Context context, String title, String content, MaterialDialog.SingleButtonCallback complete){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText("确定")
                .onPositive(complete)
                .show()
                .setCancelable(false);
    }

    public static void dialogDouble(Context context, String title, String content,
                                    MaterialDialog.SingleButtonCallback complete,
                                    MaterialDialog.SingleButtonCallback cancelComplete){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(complete)
                .onNegative(cancelComplete)
                .show()
                .setCancelable(false);
    }

    /**
     * Callbacks come in negative, positive, neutral order, unlike the labels' positive, negative,
     * neutral order, so arguments must be matched by position with care.
     */
    public static void dialogTriple(Context context, String title, String content, String positionText,
                                    String negativeText, String neutralText,
                                     MaterialDialog.SingleButtonCallback negative,
                                     MaterialDialog.SingleButtonCallback positive,
                                     MaterialDialog.SingleButtonCallback neutral){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(positionText)
                .negativeText(negativeText)
                .neutralText(neutralText)
                .onNegative(negative)
                .onPositive(positive)
                .onNeutral(neutral)
                .show()
                .setCancelable(false);
    }
}
