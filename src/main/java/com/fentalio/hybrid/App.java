/*
 * Application subclass that keeps the application context in a static field for App.getContext,
 * which PreferencesUtils, NetUtils and CommonUtil call. It initializes the utility, push and toast
 * libraries at startup. It also opens the card-reader serial port lazily on the first
 * getSerialPort call and keeps that one port until closeSerialPort.
 */
package com.fentalio.hybrid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.serialport.SerialPort;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.IOException;

public class App extends Application {

    /**
     * Holds the application context rather than an activity, so the static reference does not keep
     * a screen alive; it stays null until onCreate runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * 读卡器串口设备及波特率
     */
    public static String SERIAL_PORT_PATH = "/dev/ttyS3";

    /**
     * Path and baud rate are public and mutable (tests point the path at a temp file); they must
     * be set before the first getSerialPort call, since later calls reuse the open port.
     */
    public static int SERIAL_PORT_BAUDRATE = 9600;

    private SerialPort mSerialPort;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Utils.init(this);
        JPushInterface.init(this);
        ToastUtils.init(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 打开读卡器串口，只打开一次
     */
    public SerialPort getSerialPort() throws SecurityException, IOException {
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File(SERIAL_PORT_PATH), SERIAL_PORT_BAUDRATE, 0);
        }
        return mSerialPort;
    }

    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            // Clearing the field lets the next getSerialPort call open the port again.
            mSerialPort = null;
        }
    }
}
