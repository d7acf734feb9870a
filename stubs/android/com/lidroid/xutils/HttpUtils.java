// Stand-in for the xUtils library's HttpUtils (not served by any registry): only the calls this app makes, done over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final HttpHandler<String> task = new HttpHandler<String>();
        start(task, callBack, () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            copy(task, conn, out, callBack);
            return out.toString("UTF-8");
        });
        return task;
    }

    /**
     * autoResume and autoRename are ignored and the file is always written from its start, whereas
     * xUtils resumes a partial file with a range request when autoResume is set.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> task = new HttpHandler<File>();
        start(task, callBack, () -> {
            File file = new File(target);
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(task, conn, out, callBack);
            }
            return file;
        });
        return task;
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private <T> void start(final HttpHandler<T> task, final RequestCallBack<T> callBack, final Work<T> work) {
        callBack.onStart();
        new Thread(() -> {
            try {
                final T result = work.run();
                // A cancelled request ends with no callback at all, while xUtils calls onCancelled
                // on the callback.
                if (!task.isCancelled()) {
                    handler.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
                }
            } catch (final Exception e) {
                handler.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private void copy(HttpHandler<?> task, HttpURLConnection conn, OutputStream out, final RequestCallBack<?> callBack) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        final long total = conn.getContentLengthLong();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            int len;
            while (!task.isCancelled() && (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                current += len;
                final long now = current;
                handler.post(() -> callBack.onLoading(total, now, false));
            }
        }
    }
}
