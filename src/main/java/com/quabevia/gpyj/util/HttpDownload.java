package com.quabevia.gpyj.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，回调在主线程
 */
public class HttpDownload {

    public interface CallBack {
        void onFailure();

        void onSuccess();

        void onProgress(int percent);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static void download(String url, final File to, final CallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(callBack::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    handler.post(callBack::onFailure);
                    return;
                }
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(to)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Without a known length no progress is reported until the end.
                        if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                            final int percent = (int) (done * 100 / total);
                            lastPercent = percent;
                            handler.post(() -> callBack.onProgress(percent));
                        }
                    }
                } catch (IOException e) {
                    to.delete();
                    handler.post(callBack::onFailure);
                    return;
                }
                handler.post(callBack::onSuccess);
            }
        });
    }
}
