/*
 * Process-wide state: a mutable update-check flag and a lazily created device UUID that
 * PreferencesUtils persists.
 */
package com.fentalio.constant;

import com.fentalio.utils.PreferencesUtils;

import java.util.UUID;

/**
 * 全局数据
 */
public class AppGlobalData {

    private static final String KEY_UUID = "uuid";

    /**
     * 是否正在检查升级
     */
    public static boolean checkFlag = false;

    /**
     * 设备唯一标识，首次生成后保存
     */
    public static String getUuid() {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        String uuid = preferencesUtils.getString(KEY_UUID);
        // getString gives an empty string for an unsaved key, so the first call generates and
        // commits a random UUID, and later calls read that same value back.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferencesUtils.commitString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
