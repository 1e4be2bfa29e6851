/*
 * Exercises the small helpers in com.kr.util under Robolectric. It covers QiniuUtil's image URLs,
 * DateUtil's formatting, parsing and calendar names, the file and temp-folder helpers with FileLog
 * and LogUtil, bitmap drawing and EXIF reading, ThreadPool and ToastUtil. Each test builds its own
 * inputs, and every expected value is worked out in the assertion rather than read back from the
 * helper. filesAndLogs changes process-wide state: the application's debuggable flag, LogUtil.LOG
 * and the shadow storage state.
 */
package com.kr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static final String IMG = "https://api.app.example/images";

    // Relative paths get the image host, sizes become processing parameters, other hosts stay
    @Test public void qiniuUrls() {
        assertEquals(IMG + "/goods/a.jpg", QiniuUtil.getImageUrl("goods/a.jpg"));
        assertEquals(IMG + "/app_default.jpg", QiniuUtil.getImageUrl(""));
        // A full URL on the image host keeps its path and only gains thumbnail parameters. A
        // single size sets the width and leaves the height free.
        assertEquals(IMG + "/a.jpg?imageMogr2/thumbnail/200x/format/jpg", QiniuUtil.getImageUrl(IMG + "/a.jpg", 200));
        // With two sizes the relative name gets the host first, then the image is filled and
        // cropped from the centre to exactly 90x60.
        assertEquals(IMG + "/a.jpg?imageMogr2/thumbnail/!90x60r/gravity/Center/crop/90x60/format/jpg",
                QiniuUtil.getImageUrl("a.jpg", 90, 60));
        // The compress form differs from the sized one by the trailing '>' and by having no crop.
        assertEquals(IMG + "/a.jpg?imageMogr2/thumbnail/300x200>/format/jpg", QiniuUtil.getCompressImageUrl("a.jpg", 300, 200));
        // A URL on any other host comes back as given, and the size is ignored.
        assertEquals("https://cdn.other.example/a.png", QiniuUtil.getImageUrl("https://cdn.other.example/a.png", 200));
    }

    // Formats, parsing (epoch seconds), names and ages
    @Test public void dates() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the parse round trip below can compare exact
        // millisecond values.
        cal.clear();
        cal.set(2024, Calendar.MARCH, 5, 8, 9, 10);
        long t = cal.getTimeInMillis();
        assertEquals("2024-03-05 08:09:10", DateUtil.formatDateTime(t));
        assertEquals("2024-03-05 08:09", DateUtil.formatDateTimeNosecend(t));
        assertEquals("03月05日", DateUtil.getFormatDate(t));
        assertEquals(t, DateUtil.parseDatetime("2024-03-05 08:09:10").getTime());
        // Text in another layout gives null rather than an exception.
        assertNull(DateUtil.parseDatetime("5.3.2024"));
        // The input is epoch seconds, so the result is that value times 1000: 1700000000 becomes
        // 1700000000000 ms.
        assertEquals(1700000000000L, DateUtil.parseDate("1700000000").getTime());
        assertNull(DateUtil.parseDate("tomorrow"));
        assertEquals(2024, DateUtil.getIntYear(t));
        assertEquals(3, DateUtil.getIntMonth(t));
        assertEquals(5, DateUtil.getIntDay(t));
        assertEquals("MAR", DateUtil.getMonth(t));
        assertEquals("三月", DateUtil.getFormatMonth("2024-03-05"));
        // Day 1 maps to SUN. Day 8 is out of range and gives an empty string.
        assertEquals("SUN", DateUtil.getEnWeekName(1, true));
        assertEquals("", DateUtil.getEnWeekName(8, false));
        assertEquals("双鱼", DateUtil.getConstellation(3, 10));
        assertEquals("魔羯", DateUtil.getConstellation(12, 25));
        assertEquals("摩羯座", DateUtil.getConstellation("12"));
        cal.set(2024, Calendar.MARCH, 5, 10, 0, 50);
        Date from = cal.getTime();
        cal.set(2024, Calendar.MARCH, 5, 10, 1, 5);
        // From 10:00:50 to 10:01:05 is 15, so dateDiff counts seconds across the minute boundary.
        assertEquals(15, DateUtil.dateDiff(from, cal.getTime()));
        Calendar now = Calendar.getInstance();
        // A birth date exactly 20 years before today counts as 20, so the birthday itself
        // completes the year.
        assertEquals(20, DateUtil.getAge(now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
        now.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow20 = String.format("%04d-%02d-%02d", now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // A birthday that falls tomorrow, 20 years back, has not been reached yet and gives 19.
        assertEquals(19, DateUtil.getintAge(tomorrow20));
    }

    // Folders, extensions, temp dir, the debug file log, log switch, storage state
    @Test public void filesAndLogs() throws Exception {
        File temp = SDUtil.getTempDir();
        File nested = new File(temp, "a/b");
        // The nested path does not exist yet. The true result, plus the write into it below, shows
        // the call creates missing folders.
        assertTrue(FileUtil.isFolderExists(nested.getPath()));
        File f = new File(nested, "photo.JPG");
        Files.write(f.toPath(), new byte[]{1});
        assertTrue(FileUtil.isFileExists(f.getPath()));
        assertEquals("JPG", FileUtil.getFileExtensionFromName(f.getPath()));
        // The extension keeps its case, and a dot that appears only in a folder name does not
        // count.
        assertEquals("", FileUtil.getFileExtensionFromName("dir.d/file"));
        // Removes a/b and the file inside it together, which the check on f below confirms.
        assertTrue(FileUtil.deleteDirectory(new File(temp, "a").getPath()));
        // a file the system will not delete, even for root
        assertFalse(FileUtil.deleteFile("/proc/self/status"));
        assertFalse(FileUtil.isFileExists(f.getPath()));
        Files.write(new File(temp, "x.tmp").toPath(), new byte[]{1});
        SDUtil.clearTempDir();
        // The temp folder itself stays and only its contents go, so listFiles returns an empty
        // array rather than null.
        assertEquals(0, temp.listFiles().length);

        // the file log is written only by a debuggable app
        Field name = FileLog.class.getDeclaredField("logFileName");
        // logFileName is private and static, so reflection reads it with a null target.
        name.setAccessible(true);
        File logFile = (File) name.get(null);
        FileLog.e("kr-release-line");
        // Passes if the file is absent or lacks the line, since a non-debuggable app writes
        // nothing.
        assertFalse(logFile.exists() && new String(Files.readAllBytes(logFile.toPath()), "UTF-8").contains("kr-release-line"));
        // Setting the flag on the application info turns on file logging for the calls that
        // follow.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        FileLog.e("kr-file-log-line");
        FileLog.e(new IllegalStateException("kr-file-log-exception"));
        String log = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
        // A message is written after ' : ' and ends in a newline. An exception is written with its
        // class name and message.
        assertTrue(log.contains(" : kr-file-log-line\n"));
        assertTrue(log.contains("IllegalStateException: kr-file-log-exception"));

        LogUtil.i("KrLog", "shown");
        LogUtil.LOG = false;
        try {
            LogUtil.w("KrLog", "hidden");
        } finally {
            // Restored in finally so a failing call cannot leave logging switched off.
            LogUtil.LOG = true;
        }
        // Only the INFO entry from i() reached the log, because w() was dropped while LOG was
        // false.
        assertEquals(1, ShadowLog.getLogsForTag("KrLog").size());
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("KrLog").get(0).type);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // While storage is mounted, the SD path is the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), SDUtil.getSDPath());
        assertFalse(SDUtil.isSDCardBusy());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Once storage is removed, the path is null and both state checks turn negative.
        assertNull(SDUtil.getSDPath());
        assertTrue(SDUtil.isSDCardUnavailable());
        assertFalse(SDUtil.isSDCardUseful());
    }

    // Badge drawn over a bitmap, photo stack, EXIF rotation of a photo file
    @Test public void drawAndExif() throws Exception {
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // With no number view, the icon comes back as the very same object.
        assertSame(icon, DrawUtil.DrawOvalNum(null, icon));
        TextView num = new TextView(RuntimeEnvironment.getApplication());
        num.setText("12");
        Bitmap badge = DrawUtil.getViewBitmap(num);
        Bitmap out = DrawUtil.DrawOvalNum(num, icon);
        // The result grows by half the badge's size. For a 20x16 badge, for example, it would be
        // 110 by 108.
        assertEquals(100 + badge.getWidth() / 2, out.getWidth());
        assertEquals(100 + badge.getHeight() / 2, out.getHeight());
        // An empty photo list gives null instead of an empty canvas.
        assertNull(DrawUtil.drawPhotos(new ArrayList<>(), 300, 200, 100, 100));
        Bitmap stack = DrawUtil.drawPhotos(new ArrayList<>(Collections.nCopies(3, icon)), 300, 200, 100, 100);
        assertEquals(300, stack.getWidth());
        // The stack takes the requested 300x200, whatever size the photos are.
        assertEquals(200, stack.getHeight());

        File jpg = File.createTempFile("exif", ".jpg");
        // ImageIO writes the JPEG without an orientation tag, so the rotation starts at 0.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        assertEquals(0, ExifUtil.getExifRotation(jpg.getPath()));
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The ROTATE_90 orientation tag is read back as 90 degrees.
        assertEquals(90, ExifUtil.getExifRotation(jpg.getPath()));
        // A file that does not exist gives 0 rather than an error.
        assertEquals(0, ExifUtil.getExifRotation(new File(jpg.getParent(), "missing.jpg").getPath()));
        jpg.delete();
    }

    // Every task runs, off the main thread, on at most the two core threads
    @Test public void threadPool() throws Exception {
        CountDownLatch done = new CountDownLatch(6);
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
        for (int i = 0; i < 6; i++) {
            ThreadPool.execute(() -> {
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        // Waits up to 10 seconds for all six tasks. The set has gathered every worker thread by
        // then.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(threads.contains(Looper.getMainLooper().getThread()));
        // Six tasks running on no more than two distinct threads bounds the pool's size.
        assertTrue(threads.size() <= 2);
    }

    // Short and long toasts; empty text shows none
    @Test public void toasts() {
        ToastUtil.shortShow("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtil.longShow("请稍后再试");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastUtil.shortShow("");
        // The empty text added no toast, so the count stays at the two shown above.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
