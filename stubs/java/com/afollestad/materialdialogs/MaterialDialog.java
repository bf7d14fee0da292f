// Stand-in for material-dialogs 0.9.x (not served usable): a plain Android Dialog with title, content, progress, input and buttons.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder builder;
    private EditText input;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = builder.context;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (builder.title != null) {
            TextView title = new TextView(c);
            title.setText(builder.title);
            title.setTextSize(18);
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(c);
            content.setText(builder.content);
            root.addView(content);
        }
        if (builder.progress) {
            ProgressBar bar = new ProgressBar(c);
            bar.setIndeterminate(true);
            root.addView(bar);
        }
        if (builder.inputCallback != null) {
            input = new EditText(c);
            input.setId(android.R.id.input);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                input.setInputType(builder.inputType);
            }
            root.addView(input);
        }
        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, builder.neutralText, 0, DialogAction.NEUTRAL, builder.onNeutral);
        addButton(buttons, builder.negativeText, builder.negativeColor, DialogAction.NEGATIVE, builder.onNegative);
        addButton(buttons, builder.positiveText, builder.positiveColor, DialogAction.POSITIVE, builder.onPositive);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }
        setContentView(root);
    }

    private void addButton(LinearLayout parent, CharSequence text, int color, final DialogAction which,
                           final SingleButtonCallback callback) {
        if (text == null) {
            return;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, which);
                }
                if (which == DialogAction.POSITIVE && builder.inputCallback != null) {
                    builder.inputCallback.onInput(MaterialDialog.this, input.getText());
                }
                dismiss();
            }
        });
        parent.addView(button);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText, inputHint, inputPrefill;
        int positiveColor, negativeColor, inputType = -1;
        boolean progress;
        SingleButtonCallback onPositive, onNegative, onNeutral;
        InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        /**
         * Ignored here; the library tints the dialog's progress and other widgets with this color.
         */
        public Builder widgetColor(int color) {
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        /**
         * Both arguments are ignored and an indeterminate spinner is always shown, whereas the
         * library shows a determinate bar up to max when indeterminate is false.
         */
        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            return this;
        }

        /**
         * Ignored here; the library draws a horizontal indeterminate bar when this is true.
         */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            if (positiveText == null) {
                positiveText = context.getText(android.R.string.ok);
            }
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
