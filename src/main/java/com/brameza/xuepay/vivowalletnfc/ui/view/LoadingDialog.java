/*
 * Shows a single TextView with 48-pixel padding whose text setText replaces; setCancelable(false)
 * blocks back-press and outside-tap cancelling, so code must dismiss it.
 */
package com.brameza.xuepay.vivowalletnfc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setPadding(48, 48, 48, 48);
        setContentView(textView);
        setCancelable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
