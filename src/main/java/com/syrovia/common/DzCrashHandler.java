/*
 * Acts as the process-wide uncaught-exception handler, registered by install. On a crash it
 * reduces the exception to its root cause and formats a report with device, app version, thread
 * and stack details. It copies that report to the clipboard, may show a toast, and may kill the
 * process. Any failure during this handling also kills the process.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.syrovia.view.DzResource;

public class DzCrashHandler implements Thread.UncaughtExceptionHandler {

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new DzCrashHandler());
    }

    public static void install(boolean showMessage, boolean exitApplication) {
        Thread.setDefaultUncaughtExceptionHandler(new DzCrashHandler(showMessage, exitApplication));
    }

    /**
     * Fixed at construction; the no-argument constructor turns both on.
     */
    protected final boolean mShowMessage, mExitApplication;

    public DzCrashHandler() {
        this(true, true);
    }

    public DzCrashHandler(boolean showMessage, boolean exitApplication) {
        mShowMessage = showMessage;
        mExitApplication = exitApplication;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Everything below reports the innermost cause, not the wrapper that reached the
            // handler.
            ex = getRootCause(ex);

            // Arguments go to the format string in this order: time, model, SDK level, release,
            // app version, thread, stack detail and app name.
            final String detailInfo = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionDetail,
                    DzTime.getShownNowTime(),
                    Build.MODEL, Build.VERSION.SDK, Build.VERSION.RELEASE, DzApplication.getVersion(true),
                    thread.toString(), getExceptionDetail(ex), DzResource.getString(R.string.app_name));

            // 复制到剪贴板
            DzClipboard.setContent(detailInfo);

            if (mShowMessage) {
                final String info = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionMessage, ex.toString());

                // The toast is shown from a new thread that prepares and runs its own Looper,
                // which Toast needs; loop() does not return, so that thread lives until the
                // process ends.
                new Thread() {
                    @Override
                    public void run() {

                        Looper.prepare();// 初始化looper
                        DzToast.show(info, Toast.LENGTH_LONG);// 显示Toast
                        Looper.loop();// 开始循环

                    }
                }.start();

                // Holds the crashing thread for 4.5 seconds so the toast can appear before
                // exitProcess runs; skipped when no message is shown.
                Thread.sleep(4500);
            }

            // When false, the handler just returns after copying the report.
            if (mExitApplication) {
                // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                exitProcess();
            }

        } catch (Throwable endError) {
            // 处理过程出错时直接结束进程
            exitProcess();
        }

    }

    /**
     * Follows getCause to the innermost exception: a RuntimeException wrapping an IOException
     * yields the IOException.
     */
    public static Throwable getRootCause(Throwable ex) {
        if (null == ex)
            return null;

        // 得到捕获异常的根源
        while (ex.getCause() != null)
            ex = ex.getCause();

        return ex;
    }

    public static String getExceptionDetail(Throwable ex) {
        ex = getRootCause(ex);
        StringBuilder sb = new StringBuilder();

        // The detail starts with a newline, then the root cause's toString, then one stack frame
        // per line.
        sb.append("\n").append(ex.toString()).append("\n");
        // 把错误的堆栈信息获取出来
        StackTraceElement[] stes = ex.getStackTrace();
        if (stes != null && stes.length > 0) {
            for (StackTraceElement ste : stes)
                sb.append(ste.toString()).append("\n");
        }

        return sb.toString();
    }

    public static void exitProcess() {
        // killProcess normally ends the process at once; System.exit(1) runs only if that call
        // returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
