/*
 * Appends raw error lines to IfengErr.txt in the external storage root through one lazily opened
 * stream kept for the process; a file over 10 MiB is deleted and recreated once, before that first
 * open. The writers are static and synchronized on the class, so lines from different threads do
 * not interleave.
 */
package com.tortemex.duobao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class IfengErr {
    private static final long mLenMax = 1024 * 1024 * 10;
    private static IfengErr mInstance = null;
    private static FileOutputStream mFileOutputStream = null;

    private static synchronized IfengErr getInstance() {
        if (mInstance == null) {
            mInstance = new IfengErr();
        }
        return mInstance;
    }

    /**
     * Any failure, such as missing storage access, is swallowed and leaves the stream null, which
     * turns later writes into no-ops.
     */
    private IfengErr() {
        try {
            File mErrFile = new File(Environment.getExternalStorageDirectory() + "/IfengErr.txt");
            if (mErrFile.exists() && mErrFile.length() > mLenMax) {
                mErrFile.delete();
                mErrFile.createNewFile();
            }
            mFileOutputStream = new FileOutputStream(mErrFile, true);
        } catch (Exception e) {

        }
    }

    public static synchronized boolean writeError(String text) {
        getInstance();
        boolean result = false;
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.write(text.getBytes());
                mFileOutputStream.write("\n".getBytes());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Writes the bytes unchanged, with no charset conversion, followed by a newline.
     */
    public static synchronized boolean writeError(byte[] text) {
        getInstance();
        boolean result = false;
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.write(text);
                mFileOutputStream.write("\n".getBytes());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Closes the stream but leaves both it and mInstance set, so a later write reaches the closed
     * stream, throws, and returns false.
     */
    public static synchronized void destory() {
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }
        } catch (Exception e) {

        }
    }
}
