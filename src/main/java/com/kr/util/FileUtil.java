/*
 * Static helpers that check whether a path exists, create folders, take the extension from a file
 * name and delete files or folder trees.
 */
package com.kr.util;

import java.io.File;

public class FileUtil {

    //    递归判断createFolderPath 是否存在, 如果不存在则创建
    public static boolean isFolderExists (String createFolderPath) {
        // Returns true if the path already exists, even when it is a regular file rather than a
        // folder. Otherwise it returns whatever mkdirs returns, and mkdirs also creates any
        // missing parent folders.
        File file = new File (createFolderPath);
        if (!file.exists ()) {
            if (file.mkdirs ()) return true;
            else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean isFileExists (String fileName) {
        boolean flag;
        try {
            File f = new File (fileName);
            flag = f.exists ();
        } catch (Exception e) {
            return false;
        }
        if (!flag) {
            return false;
        }
        return true;
    }

    /**
     * 获得文件扩展名
     *
     * @param fileName 文件完整路径或文件名
     * @return 文件扩展名
     */
    public static String getFileExtensionFromName (String fileName) {
        if (fileName == null) {
            return null;
        }
        // For example, "x.tar.gz" gives "gz", "name." gives "", and "a.b/c" gives "" because the
        // last '.' sits before the last '/'.
        int index = indexOfExtension (fileName);
        return (index == -1) ? "" : fileName.substring (index + 1);
    }

    private static int indexOfExtension (String filename) {
        if (filename == null) return -1;
        int extensionPos = filename.lastIndexOf (".");
        int lastSeparator = filename.lastIndexOf ("/");
        // This stops a dot in a folder name from being read as the extension. Only '/' is treated
        // as a separator.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Deletes the tree depth-first: files are removed, subfolders are handled by a recursive call,
     * and then the folder itself is deleted. At the first failure it stops and returns false, so
     * the entries after that one stay in place.
     */
    public static boolean deleteDirectory (String sPath) {
        if (!sPath.endsWith (File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File (sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists () || !dirFile.isDirectory ()) {
            return false;
        }
        Boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles ();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile ()) {
                flag = deleteFile (files[i].getAbsolutePath ());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory (files[i].getAbsolutePath ());
                if (!flag) break;
            }
        }
        // The folder is deleted only after all of its children are gone, because File.delete fails
        // on a folder that still has entries.
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete ()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when a regular file was found and deleted.
     */
    public static boolean deleteFile (String sPath) {
        Boolean flag = false;
        File file = new File (sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile () && file.exists ()) {
            flag = file.delete ();
        }
        return flag;
    }
}
