/*
 * Read-only holder for the latest app version: its version code as a string, the download URL and
 * the description text.
 */
package com.fentalio.bean;

/**
 * 应用版本信息
 */
public class UpdateVersion {

    private String verCode;

    private String url;

    private String desc;

    public String getVerCode() {
        return verCode;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
