/*
 * Update prompt that shows the version description. Confirming starts a download of the given URL
 * through DownloadManagerUtil, titled with the app name, and then closes the dialog; cancel only
 * closes it.
 */
package com.fentalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentalio.hybrid.R;
import com.fentalio.utils.DownloadManagerUtil;

/**
 * 应用升级弹窗，确认后下载新版本
 */
public class DialogUpdate extends Dialog {

    public DialogUpdate(final Context context, final String url, final String desc) {
        super(context);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tv_desc)).setText(desc);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer context, not the dialog, builds the download helper and resolves the
                // app name, and desc is reused as the download's description.
                new DownloadManagerUtil(context).download(url, context.getString(R.string.app_name), desc);
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
