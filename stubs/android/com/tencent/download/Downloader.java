// Stand-in for the cloud download SDK's Downloader (the real SDK is not served by any registry): it
// downloads a URL over HTTP into a cache file of its own and reports it, on the download's thread.
package com.tencent.download;

import android.content.Context;

import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    public interface DownloadListener {
        void onDownloadSucceed(String url, DownloadResult result);

        void onDownloadProgress(String url, long totalSize, float progress);

        void onDownloadFailed(String url, DownloadResult result);

        void onDownloadCanceled(String url);
    }

    private final File cacheDir;
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public Downloader(Context context, String appId, String persistenceId) {
        cacheDir = new File(context.getCacheDir(), "download-" + persistenceId);
        cacheDir.mkdirs();
    }

    public void setMaxConcurrent(int count) {
    }

    public void enableHTTPRange(boolean enable) {
    }

    public void enableKeepAlive(boolean enable) {
    }

    public File getCacheFile(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    public boolean hasCache(String url) {
        return getCacheFile(url).exists();
    }

    public void cleanCache() {
        File[] files = cacheDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    public boolean download(final String url, final DownloadListener listener) {
        cancelled.remove(url);
        running.add(url);
        new Thread(() -> {
            File file = getCacheFile(url);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        if (cancelled.contains(url)) {
                            file.delete();
                            listener.onDownloadCanceled(url);
                            return;
                        }
                        out.write(buf, 0, len);
                        done += len;
                        listener.onDownloadProgress(url, total, total > 0 ? (float) done / total : 0);
                    }
                }
                listener.onDownloadSucceed(url, new DownloadResult(url, file.getPath()));
            } catch (Exception e) {
                file.delete();
                listener.onDownloadFailed(url, new DownloadResult(url, null));
            } finally {
                running.remove(url);
            }
        }).start();
        return true;
    }

    public void cancel(String url, DownloadListener listener) {
        cancelled.add(url);
    }

    public void cancelAll() {
        cancelled.addAll(running);
    }
}
