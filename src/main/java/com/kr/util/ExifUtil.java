/*
 * Reads the EXIF orientation tag of the image file at the given path and turns it into a clockwise
 * rotation in degrees (0, 90, 180 or 270). Orientations that are mirrored, missing or not
 * recognized give 0, and any error while reading the file also gives 0.
 */
package com.kr.util;

import android.media.ExifInterface;
import android.text.TextUtils;

public class ExifUtil {

    private ExifUtil() {
    }

    public static int getExifRotation (String src) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(src);
            String tag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (!TextUtils.isEmpty(tag)) {
                // Integer.parseInt throws on a tag that is not a number; the catch below turns
                // that into 0. Tag values with no case here also leave orientation at 0.
                switch (Integer.parseInt(tag)) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    // Mirroring is not a rotation, so flipped images also report 0 degrees.
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        break;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return orientation;
    }
}
