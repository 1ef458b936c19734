/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it writes the
 * stack trace to a file in the app's private "adas" directory, then passes the crash on to the
 * handler that was installed before it. init must run before any crash so that the context, the
 * directory and the previous handler are set.
 */
package com.drarilio.adas;

import android.content.Context;
import android.text.TextUtils;

import com.drarilio.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * 运行中异常记录
 */
public class AdasCrashHandler implements Thread.UncaughtExceptionHandler{

    private static AdasCrashHandler sCrashHandler;
    //默认的异常处理者
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;
    private File mAdasDir;

    private AdasCrashHandler(){
    }

    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static AdasCrashHandler getInstance(){
        if(sCrashHandler == null){
            sCrashHandler = new AdasCrashHandler();
            return sCrashHandler;
        }
        return sCrashHandler;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Context context){
        mContext = context.getApplicationContext();
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 日志目录
        mAdasDir = new File(mContext.getFilesDir(), "adas");
        if (!mAdasDir.exists()) {
            mAdasDir.mkdirs();
        }

    }

    /**
     * If no previous handler was captured, nothing is written and the crash is not forwarded. A
     * file is written only when the network is up and AdasInterface.sDeviceCode is non-empty;
     * AdasCrashOSS.doPost sets that code.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //若有异常，拿到崩溃日志进行处理，然后交给系统处理
        if (mDefaultCrashHandler != null) {
            //不联网，不记录
            if (AdasUtils.isNetworkConnected(mContext) && !TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                // The name joins the file-name tag, the device code and a timestamp, for example
                // log_sampleco_<code>_<time>.log, so crashes from different devices do not
                // collide.
                File file = new File(mAdasDir, "log_" + BuildConfig.ADAS_VERSION_FILE_NAME + "_"+
                        AdasInterface.sDeviceCode + "_" +
                        AdasUtils.getDetailTime() + ".log");
                try {
                    PrintWriter pw = new PrintWriter(file);
                    ex.printStackTrace(pw);
                    pw.flush();
                    pw.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the file is closed, so the previous handler's normal handling still
            // happens once the trace is saved.
            mDefaultCrashHandler.uncaughtException(thread, ex);
        }
    }
}
