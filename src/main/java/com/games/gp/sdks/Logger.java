/*
 * Gates all logcat output behind one static switch, openLog, which stays off until initLog finds a
 * marker file on external storage or openLogging is called. Every level method writes under the
 * same tag through Log.e, so the level names only tell call sites apart.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 一个日志辅助类
 */
public class Logger {
    private static final String TAG = "AD_Logger";
    private static boolean openLog = false;

    public static void initLog(Context context) {
        try {
            // The marker path is built under the external storage root; any exception while
            // resolving it forces logging off.
            String debugPath = ".aa/aa/aa/aaa.txt";
            debugPath = Environment.getExternalStorageDirectory().getPath() + "/" + debugPath;

            File file = new File(debugPath);
            //存在该文件时打开日志开关
            if (file.exists()) {
                openLog = true;
            }
        } catch (Exception e) {
            openLog = false;
        }
    }

    public static void openLogging() {
        openLog = true;
    }

    public static void i(String msg) {
        if (openLog)
            Log.e(TAG, msg);
    }

    public static void e(String msg) {
        if (openLog)
            Log.e(TAG, msg);
    }

    public static void w(String msg) {
        if (openLog)
            Log.e(TAG, msg);
    }

    public static void d(String msg) {
        if (openLog)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (openLog)
            Log.e(TAG, msg);
    }

    /**
     * A null exception or stack returns at once; with logging on, an exception whose message is
     * null also returns before printStackTrace runs.
     */
    public static void printStackTrace(Exception ex) {
        if (ex == null || ex.getStackTrace() == null)
            return;

        if (openLog) {
            if (ex.getMessage() == null)
                return;

            Log.d(TAG, ex.getMessage());
            Log.d(TAG, Log.getStackTraceString(ex));
        }
        ex.printStackTrace();
    }

    public static void println(String str) {
        if (openLog)
            System.out.println(str);
    }

}
