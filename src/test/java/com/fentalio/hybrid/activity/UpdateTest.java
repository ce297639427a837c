/*
 * Drives the update check against the backend set up by startBackend, whose reply is JSON keyed by
 * app name with verCode, url and desc. checkDone polls AppGlobalData.checkFlag; the tests read a
 * false flag as a finished check. downloads() reads the DownloadManager shadow to count enqueued
 * requests. The outcome is a DialogUpdate, a direct download on the QUAD-CORE model, nothing, or a
 * failure toast.
 */
package com.fentalio.hybrid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.fentalio.constant.AppGlobalData;
import com.fentalio.dialog.DialogUpdate;
import com.fentalio.hybrid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The update check against the backend.
 */
public class UpdateTest extends AppTestCase {

    /**
     * verCode 2 is above the installed build, whose version reads 1.0.0(1), so the reply counts as
     * newer.
     */
    private static final String NEWER = "{\"technician\":{\"verCode\":\"2\",\"url\":\"http://127.0.0.1/app.apk\",\"desc\":\"修复已知问题\"}}";

    private final Callable<Boolean> checkDone = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !AppGlobalData.checkFlag;
        }
    };

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void newerVersionOpensDialogThatDownloads() throws Exception {
        startBackend(NEWER);
        start(null);
        // checkAppVersion returns the current version with its code in brackets, and the dialog
        // appears later.
        assertEquals("1.0.0(1)", bridge().checkAppVersion());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DialogUpdate;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        // Confirm closes the dialog and enqueues exactly one request for the reply's url.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads().getRequestCount());
        assertEquals("http://127.0.0.1/app.apk", shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    @Test
    public void quadCoreDownloadsAtOnceWithoutDialog() throws Exception {
        startBackend(NEWER);
        // On the QUAD-CORE model the newer version is downloaded without showing DialogUpdate.
        start("QUAD-CORE A64");
        bridge().checkAppVersion();
        await(checkDone);
        assertEquals(1, downloads().getRequestCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogUpdate);
    }

    @Test
    public void sameVersionNeitherAsksNorDownloads() throws Exception {
        // verCode 1 equals the installed code, so neither a dialog nor a download follows.
        startBackend("{\"technician\":{\"verCode\":\"1\",\"url\":\"http://127.0.0.1/app.apk\",\"desc\":\"\"}}");
        start(null);
        bridge().checkAppVersion();
        await(checkDone);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogUpdate);
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void failedChecksToast() throws Exception {
        start(null);
        // the timer's own check, a second after resume, comes first
        await(toasted("网络异常,获取应用更新信息失败"));
        ShadowToast.reset();
        // Two calls in a row: the in-progress toast is expected before the network failure toast.
        bridge().checkAppVersion();
        bridge().checkAppVersion();
        await(toasted("正在检查升级..."));
        await(toasted("网络异常,获取应用更新信息失败"));

        // A reply with only a room entry and no technician entry gives the check-failed toast.
        startBackend("{\"room\":{\"verCode\":\"9\"}}");
        bridge().checkAppVersion();
        await(toasted("检查更新失败"));
    }

    private static Callable<Boolean> toasted(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }
}
