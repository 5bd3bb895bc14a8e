/*
 * Copies the device's current logcat buffer, with timestamps, into a text file by running the
 * logcat command and writing its output out line by line.
 */
package com.alvivan.trace;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogUtils
{

    private static final String TAG = "LogUtils";

    /**
     * 抓取系统的日志
     * @param out_path 日志输出文件路径
     */
    public static void SaveLogcat(String out_path) {
        Process log_process = null;
        try {
            // The -d flag makes logcat print the existing buffer and exit instead of following new
            // entries, so the read loop below reaches end of stream.
            log_process = Runtime.getRuntime().exec("logcat -v time -d " );
            BufferedReader log_read = new BufferedReader(new InputStreamReader(log_process.getInputStream()));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out_path)));
            String line = "";
            while ((line = log_read.readLine()) != null) {
                out.write(line);
                // readLine strips line terminators, so each line gets a newline again.
                out.write("\n");
            }
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "SaveLogcat:" + e.toString());
            return;
        } finally {
            // Ends the process and closes its streams (and so the reader), whether or not the copy
            // worked.
            if (log_process != null) log_process.destroy();
        }
    }
}
