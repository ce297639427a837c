/*
 * Dialog that shows one text message from the dialog_common layout; the TextView is looked up once
 * in the constructor, so setMessage works any time after construction.
 */
package com.fentalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fentalio.hybrid.R;

/**
 * 提示信息弹窗
 */
public class DialogCommon extends Dialog {

    private final TextView tvMessage;

    public DialogCommon(Context context) {
        super(context);
        setContentView(R.layout.dialog_common);
        tvMessage = findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
