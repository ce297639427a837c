/*
 * Shared constants for the app: app-name tags, the backend base URL, network timeout and encoding,
 * request codes and text-to-speech credentials. The non-final fields are plain static strings, so
 * any code can reassign them at runtime.
 */
package com.fentalio.utils;

/**
 * Rest-风格网络请求常量
 *
 */
public class Constant {

    /**
     * 应用名称
     */
    public static String APP_NAME_WEB = "web";

    public static String APP_NAME_TECHNICIAN = "technician";

    public static String APP_NAME_ROOM = "room";

    public static String APP_NAME_MANAGER = "manager";

    /**
     * 后台接口地址
     */
    public static String BASE_URL = "https://api.example";

    public static final int REQUEST_AGAIN = 0;

    /**
     * 请求超时时间
     */
    public static final int NET_TIME_OUT = 30 * 1000;

    /**
     * 参数编码
     */
    public static final String PARAM_CHARSET = "UTF-8";

    /**
     * 应用请求类型
     */
    public static final String PHONE_TAG = "android";

    /**
     * MIME type string for JSON request or response bodies.
     */
    public static final String APPLICATION_JSON = "application/json";

    public static String STATUS_YES = "Y";

    /**
     * 扫码
     */
    public static final int REQUEST_CODE_SCAN = 8001;

    /**
     * Request codes 8001 and 8002 must stay distinct so that returned results can be told apart by
     * code.
     */
    public static final int REQUEST_CODE_WRITE_SETTINGS = 8002;

    public static String BAIDU_TTS_APP_ID = "YOUR_BAIDU_TTS_APP_ID";

    public static String BAIDU_TTS_SECRET_KEY = "YOUR_BAIDU_TTS_SECRET_KEY";


    public static String BAIDU_TTS_APP_KEY = "YOUR_BAIDU_TTS_APP_KEY";
}
