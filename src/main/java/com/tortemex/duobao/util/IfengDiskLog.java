/*
 * Appends timestamped text lines to IfengDiskLog.txt in the external storage root through one
 * stream that stays open for the process. Before the first open, a file over 10 MiB (10,485,760
 * bytes) is deleted and recreated, so the size limit is checked once per process, not on each
 * write.
 */
package com.tortemex.duobao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class IfengDiskLog {
    private static final long mLenMax = 1024 * 1024 * 10;
    private static IfengDiskLog mInstance = null;
    private static FileOutputStream mFileOutputStream = null;

    private static synchronized IfengDiskLog getInstance() {
        if (mInstance == null) {
            mInstance = new IfengDiskLog();
        }
        return mInstance;
    }

    private IfengDiskLog() {
        try {
            File mErrFile = new File(Environment.getExternalStorageDirectory() + "/IfengDiskLog.txt");
            if (mErrFile.exists() && mErrFile.length() > mLenMax) {
                mErrFile.delete();
                mErrFile.createNewFile();
            }
            mFileOutputStream = new FileOutputStream(mErrFile, true);
        } catch (Exception e) {

        }
    }

    /**
     * Each entry is the TimeUtil.getIfengStatTime() string, the text and "\n", in the platform
     * default charset; the result is false only when a write throws, and a null stream left by a
     * failed open still gives true.
     */
    public static synchronized boolean writeLog(String text) {
        getInstance();
        boolean result = false;
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.write(TimeUtil.getIfengStatTime().getBytes());
                mFileOutputStream.write(text.getBytes());
                mFileOutputStream.write("\n".getBytes());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }
}
