/*
 * Writes tagged messages to logcat, prepares a log file on external storage and records operator
 * actions in the POS database. logEnabled gates info(), and createLogFile remembers the resolved
 * file path in logFilePath.
 */
package com.taltetro.cloud.pos.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OperatorLog;
import com.taltetro.cloud.pos.model.PosDatabase;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 日志工具
 */
public final class LogUtil
{
    private static String logFilePath;

    public static boolean fileLogEnabled = true;

    public static String logFolder = "\\Log";

    public static boolean logEnabled = true;

    /**
     * Logs only while logEnabled is true, under the "SissLog" tag.
     */
    public static void info(String message)
    {
        if (logEnabled)
        {
            Log.i("SissLog", message);
        }
    }

    /**
     * 创建日志文件
     *
     * @param path     日志路径
     * @param fileName 日志文件名
     * @return 日志文件已存在返回true,否则返回false
     */
    public static boolean createLogFile(String path, String fileName)
    {
        // Stays false when storage is not mounted, so false means either no storage or a file that
        // had to be created, whether or not creation succeeded.
        boolean logFileExists = false;
        String sdStatus = Environment.getExternalStorageState();
        Log.w("SissLog", sdStatus);

        //检测sd是否可用
        if (sdStatus.equalsIgnoreCase("mounted"))
        {
            if (TextUtils.isEmpty(path))
            {
                // An empty path or file name falls back to the package name of ApplicationExt; the
                // default file name is that package name plus "_", the current date as yyyyMMdd,
                // and ".txt".
                path = ApplicationExt.class.getPackage().getName();
            }

            if (TextUtils.isEmpty(fileName))
            {
                String dateString = DateUtil.formatNow(new SimpleDateFormat("yyyyMMdd"));

                fileName = new StringBuilder(String.valueOf(ApplicationExt.class.getPackage().getName()))
                        .append("_").append(dateString).append(".txt").toString();
            }

            // The directory is resolved under the external storage root, so path is treated as a
            // sub-path of it.
            String logFileFullName =
                    new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .append(File.separator).append(path).toString();

            File logFile = new File(logFileFullName, fileName);
            logFilePath = logFile.getAbsolutePath();

            Log.w("SissLog", "log file path:" + logFilePath);
            /*如果日志文件已经存在，返回true*/
            logFileExists = logFile.exists();
            if (!logFileExists)
            {
                /*不存在就创建日志输出目录*/
                File dirFolder = logFile.getParentFile();
                // A directory failure is only logged and does not stop the createNewFile attempt
                // below.
                if (!dirFolder.exists() && !dirFolder.mkdirs())
                {
                    Log.e("SissLog", "create log dir failed!");
                }

                boolean createFileResult = false;
                try
                {
                    createFileResult = logFile.createNewFile();
                    if (!createFileResult)
                    {
                        Log.e("SissLog", "create log file failed!");
                    }
                }
                catch (IOException e)
                {
                    Log.e("SissLog", "create log file failed!ps:%s" + e.toString());
                    e.printStackTrace();
                }
            }
        }
        return logFileExists;
    }

    public static boolean saveOperationLog(String operType, String billNo, String itemCode, double money,
                                           double price, String memberCode, String memo, String granter)
    {
        OperatorLog log = new OperatorLog();
        log.operType = operType;
        log.billNo = billNo;
        // For the "授权" operation the granter is stored in itemCode in place of the item code,
        // while awardGranter receives the granter for every type; operType must be non-null.
        if (operType.toUpperCase().equals("授权"))
        {
            log.itemCode = granter;
        }
        else
        {
            log.itemCode = itemCode;
        }
        log.money = money;
        log.memberCode = memberCode;
        log.price = price;
        log.memo = memo;
        log.awardGranter = granter;
        Log.e("SissLog", log.toString());
        PosDatabase.insertOperatorLog(log);
        // Returns true once insertOperatorLog has returned.
        return true;
    }
}
