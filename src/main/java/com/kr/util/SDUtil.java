/*
 * Reports external storage state and free space, and returns app-specific external cache, log and
 * temp folders, creating them when they are absent.
 */
package com.kr.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDUtil {

    public static String getSDPath () {
        // Returns null when storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()))
            return Environment.getExternalStorageDirectory ().getPath ();
        else
            return null;
    }

    public static boolean isSDCardUnavailable () {
        return Environment.getExternalStorageState ().equals (Environment.MEDIA_REMOVED);
    }

    public static boolean isSDCardBusy () {
        // Every state other than MEDIA_MOUNTED counts as busy, including removed and read-only.
        return !Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED);
    }

    public static boolean isSDCardFull () {
        // The threshold is 100 * 1024 = 102400 bytes. When storage is busy, available bytes are 0,
        // so it also counts as full.
        return getSDCardAvailableBytes () <= 100 * 1024;
    }

    public static boolean isSDCardUseful () {
        return !isSDCardBusy () && !isSDCardFull () && !isSDCardUnavailable ();
    }

    public static long getSDCardAvailableBytes () {
        if (isSDCardBusy ()) {
            return 0;
        }
        File pathFile = Environment.getExternalStorageDirectory ();
        StatFs statFs = new StatFs (pathFile.getPath ());
        // Four blocks are held back. For example, 1000 available blocks of 4096 bytes give 996 *
        // 4096 = 4079616 bytes.
        long sdAvailCount = (statFs.getAvailableBlocks () - 4);
        sdAvailCount *= statFs.getBlockSize ();
        return sdAvailCount;
    }

    // 获得缓存文件夹
    public static File getCacheDir () {
        // Can return null when external storage cannot be reached. The result of mkdirs is not
        // checked.
        File file = AppUtil.getContext ().getExternalCacheDir ();
        if (file != null && !file.isDirectory ()) {
            file.mkdirs ();
        }
        return file;
    }

    // 获得日志文件夹
    public static File getLogDir () {
        // FileLog builds its log path from this folder when FileLog loads.
        File file = AppUtil.getContext ().getExternalFilesDir ("log");
        if (file != null && !file.isDirectory ()) {
            file.mkdirs ();
        }
        return file;
    }

    // 获得临时文件夹
    public static File getTempDir () {
        File file = AppUtil.getContext ().getExternalFilesDir ("temp");
        if (file != null && !file.isDirectory ()) {
            file.mkdirs ();
        }
        return file;
    }

    // 清空临时目录
    public static void clearTempDir () {
        // Only direct children are deleted. File.delete fails on a subfolder that still holds
        // entries, and failures are ignored.
        File file = AppUtil.getContext ().getExternalFilesDir ("temp");
        if (file != null && file.exists ()) {
            File[] files = file.listFiles ();
            for (File file1 : files) {
                file1.delete ();
            }
        }
    }
}
