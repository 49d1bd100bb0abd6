/*
 * Singleton that installs itself as the default uncaught exception handler in init and keeps the
 * previous one. When a thread dies, uncaughtException first builds a report in memory from the
 * package version, the device and SDK, and the stack trace. It logs that report through LogUtil,
 * writes it to a timestamped file, and then calls the previous handler if there was one. init must
 * run before any crash, because saveCrashInfo uses context.
 */
package com.tools.classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tools.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled, writes the stack trace with app and device details to
 * files/crash/crash-yyyyMMdd-HHmmss.log, then passes the exception on to the system's handler,
 * which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saved first, since control may not come back once the previous handler runs.
        saveCrashInfo(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // A failed package lookup only drops the version line; the rest of the report is still
        // built and written.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            printWriter.println("versionName=" + info.versionName + ", versionCode=" + info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        printWriter.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(printWriter);
        printWriter.close();
        String result = writer.toString();
        LogUtil.e("CrashHandler", result);
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // Second precision: two crashes within the same second share one file name.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            fos.write(result.getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
