/*
 * Bitmap helpers for Android views and images. getViewBitmap renders a View into a bitmap, and
 * DrawOvalNum and drawRightViewBitmap then lay that bitmap over another image, either as a
 * top-right badge on an enlarged canvas or aligned to the bottom-right corner. drawPhotos fans
 * several photos onto one fixed-size canvas, and the rest measure font height or stroke a fixed
 * curve.
 */
package com.kr.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Description: 绘制位图相关的工具类
 */
public class DrawUtil {

    /**
     * Enlarges the canvas by half the badge size and puts the base image at the bottom-left with
     * the badge at the top-right. For example, a 100x100 image and a 40x20 badge give a 120x110
     * output, with the image at (0,10) and the badge at (80,0). A null view returns the input
     * bitmap itself.
     */
    public static Bitmap DrawOvalNum(TextView num, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        if (num != null) {
            Bitmap number = getViewBitmap(num);
            int width = bitmap.getWidth() + number.getWidth() / 2;
            int height = bitmap.getHeight() + number.getHeight() / 2;
            // This replaces the DST_OVER mode set above before anything is drawn, so the badge,
            // drawn second, lands on top of the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(bitmap, 0, height - bitmap.getHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(number, width - number.getWidth(), 0, paint);
            return output;
        } else {
            return bitmap;
        }

    }

    public static Bitmap drawRightViewBitmap(Bitmap bitmap, View view) {
        // Canvas needs a mutable bitmap, so the view is drawn onto an ARGB_8888 copy, not onto the
        // argument.
        Bitmap finalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap xxBitmap = getViewBitmap(view);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        // Offsets align the view's bottom-right corner with the bitmap's. If the view is larger,
        // the offsets go negative and the excess is clipped.
        canvas.drawBitmap(xxBitmap, finalBitmap.getWidth() - xxBitmap.getWidth(), finalBitmap.getHeight() - xxBitmap.getHeight(), paint);
        return finalBitmap;
    }

    public static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Text height from the top line to the descent, rounded up, plus 2 pixels.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its natural size, and layout must run before the
        // drawing cache can render it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap returned is the view's own drawing cache.
        return view.getDrawingCache();
    }

    public static Bitmap drawPhotos(ArrayList<Bitmap> photos, int WIDTH, int HEIGHT, int size, int size2) {
        Bitmap photos_bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photos_bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int left = (WIDTH - size) / 2;
        int top = (HEIGHT - size2) / 2;
        // An empty list gives null. One photo is only moved so that a size x size2 area sits
        // centred.
        if (photos.size() == 0) {
            return null;
        } else if (photos.size() == 1) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(left, top);
            canvas.drawBitmap(photos.get(0), matrix, paint);
        } else {
            // The start angle grows with the count, e.g. 4 photos give 6, so the rotations are 6,
            // 3, 0 and -3 degrees.
            int rotate_start = photos.size() * 3 / 2;
            for (int j = 0; j < photos.size(); j++) {
                if (j > 0)
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                Matrix matrix = new Matrix();
                int x = 0, y = 0;
                // Odd indexes move left by 15j and down by 5j, and even ones move right by 15j and
                // up by 5j, which fans the stack both ways.
                if (j % 2 == 1) {
                    x = left + 15 * j * -1;
                    y = top + 5 * j;
                } else {
                    x = left + 15 * j;
                    y = top + 5 * j * -1;
                }
                // Rotation is about the centre of the size x size2 photo area and is applied
                // before the move.
                matrix.postRotate(rotate_start - 3 * j, size / 2, size2 / 2);
                matrix.postTranslate(x, y);
                canvas.drawBitmap(photos.get(j), matrix, paint);
            }
        }
        return photos_bitmap;
    }

    private static Point getCirPoint(Point center, int radius, int angle) {
        // The angle is measured clockwise from straight up, since y shrinks upward, e.g. 90
        // degrees gives (center.x + radius, center.y).
        return new Point(center.x + (int) (radius * Math.sin(Math.toRadians(angle))), center.y - (int) (radius * Math.cos(Math.toRadians(angle))));
    }

    public static void drawCurve(Point startPoint, Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        // 前面2个参数是控制点，后面是目的坐标点
        path.quadTo(startPoint.x + 37, startPoint.y - 40, startPoint.x + 50, startPoint.y - 100);
        path.quadTo(startPoint.x + 63, startPoint.y - 175, startPoint.x + 100, startPoint.y - 200);
        path.quadTo(startPoint.x + 138, startPoint.y - 225, startPoint.x + 150, startPoint.y - 300);
        canvas.drawPath(path, paint);
    }
}
