/*
 * Holds the one OkHttpClient the SDK shares, so all requests use one connection pool and one
 * dispatcher. On that client it builds three services: an asynchronous GET that filters out
 * non-2xx answers, a bitmap decoder for those answers, and an APK download on its own thread with
 * progress reports. Each running download's Call is also kept in a set, so cancelAll can stop
 * downloads next to the dispatcher's own calls. Callbacks run on OkHttp's threads or the download
 * thread, off the main thread, so callers that touch views must post back to it.
 */
package com.evtabex.sdk.self;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evtabex.sdk.yq.MDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP helper, on one OkHttpClient: the ad images, the reports and the APK download.
 */
public class MDHttpHelper {

    /**
     * Progress of downloadApk, all called on the download thread. onDownloadStart comes once with
     * the announced length, then onDownloading with increments, then onDownloadFinish, but only on
     * success.
     */
    public interface DownloadApkCallBack {
        void onDownloadStart(int maxsize);

        /** count is this step's share of 100. */
        void onDownloading(File apkFilePath, int count);

        void onDownloadFinish(File apkFilePath, int count);
    }

    private static final MDHttpHelper INSTANCE = new MDHttpHelper();

    /**
     * Package-private so that MDAdRequest, in the same package, posts through the same client.
     */
    final OkHttpClient client = new OkHttpClient();

    /** The running downloads: their calls leave the dispatcher once the headers have come. */
    private final Set<Call> downloads = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());

    public static MDHttpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * GETs url on OkHttp's thread and answers callBack there: onResponse for a 2xx response, else
     * onError.
     */
    public void get(String url, final MDHttpCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On a 2xx answer the open response is handed over, so the callback owns it and
                // must close it.
                if (response.isSuccessful()) {
                    callBack.onResponse(response);
                } else {
                    // Closed before onError so the connection returns to the pool. The message
                    // carries the status and the URL, as "HTTP 404 " followed by the URL.
                    response.close();
                    callBack.onError("HTTP " + response.code() + " " + call.request().url());
                }
            }
        });
    }

    /** Decodes the response's body as an image, or null. */
    public static Bitmap decodeBitmap(Response response) {
        // The body is closed once decoding ends. decodeStream returns null for data that is not an
        // image, and that null is passed on.
        try (ResponseBody body = response.body()) {
            return BitmapFactory.decodeStream(body.byteStream());
        }
    }

    /**
     * Downloads the APK at url into the app's files (apk/, which the file provider shares), on a
     * thread of its own, and reports to callBack on that thread: the size, the progress in steps
     * that add up to 100, and the file with its length in bytes.
     */
    public void downloadApk(final String url, final DownloadApkCallBack callBack) {
        final Call call = client.newCall(new Request.Builder().url(url).build());
        // Registered before the thread starts, so cancelAll can reach the call even before it
        // executes.
        downloads.add(call);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Needs MDFileProvider.onCreate to have set appContext. The file is named after
                // the URL's last path segment, so two URLs ending in the same name write to one
                // file.
                File dir = new File(MDFileProvider.appContext.getFilesDir(), "apk");
                dir.mkdirs();
                File apk = new File(dir, Uri.parse(url).getLastPathSegment());
                long read = 0;
                // execute blocks this thread, and the try closes the response on every path.
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status takes the same path as a network error: the partial
                        // file is removed, the error is logged and no finish callback follows.
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    // contentLength is -1 when the server sends no length, and that -1 is what
                    // onDownloadStart receives.
                    long size = response.body().contentLength();
                    callBack.onDownloadStart((int) size);
                    int reported = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            read += n;
                            // Progress is sent as increments of whole percent. With size 20000 and
                            // reads of 8192 bytes: 40% at 8192 sends 40, then 81% at 16384 sends
                            // 41, then 100% at 20000 sends 19, for a sum of 100. With an unknown
                            // size, percent stays 0 and nothing is sent during the loop.
                            int percent = size > 0 ? (int) (read * 100 / size) : 0;
                            if (percent > reported) {
                                callBack.onDownloading(apk, percent - reported);
                                reported = percent;
                            }
                        }
                    }
                    // Tops the increments up to exactly 100. This covers an unknown length, which
                    // gets one step of 100, and a body that ended short of its announced length.
                    if (reported < 100) {
                        callBack.onDownloading(apk, 100 - reported);
                    }
                } catch (IOException e) {
                    // Also reached when cancelAll cancels the call mid-read: the partial APK is
                    // deleted and onDownloadFinish never comes.
                    apk.delete();
                    MDLog.e(e.toString());
                    return;
                } finally {
                    // Runs before the return above as well, so neither a finished nor a failed
                    // call stays in the set.
                    downloads.remove(call);
                }
                // Reached only on success. The count is the number of bytes actually written.
                callBack.onDownloadFinish(apk, (int) read);
            }
        }, "MDApkDownload").start();
    }

    /** Stops every request and download that runs. */
    public void cancelAll() {
        // Cancels the dispatcher's queued and running calls; the loop then cancels each download
        // still registered.
        client.dispatcher().cancelAll();
        for (Call call : downloads) {
            call.cancel();
        }
    }
}
