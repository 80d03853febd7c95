/*
 * Each send queues one task on a shared cached thread pool. The task opens the connection, sets
 * any headers, writes the entity, checks the status and hands the body to the ResponseHandler. Any
 * throwable along the way, one thrown by the handler included, becomes an AdError and does not
 * escape the thread. The finished AdResult is then posted to the main looper, where one of
 * onResult or onError runs with the AdResult itself as its argument.
 */
package com.tormevex.ad.net;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread over HttpURLConnection: POST with the entity when there is
 * one, GET otherwise. The callback hears the outcome on the main thread.
 */
public class HttpRequest {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so parallel requests do not
     * queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Shorthand for a send with no extra headers.
     */
    public static void send(String url, StringEntity entity, int requestCode, ResponseHandler handler, AdResult.AdRequestCallback callback) {
        send(url, entity, null, requestCode, handler, callback);
    }

    public static void send(final String url, final StringEntity entity, final Header[] headers, final int requestCode,
                            final ResponseHandler handler, final AdResult.AdRequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final AdResult result = new AdResult();
                result.requestCode = requestCode;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each limit is separate: 15 s to connect and 15 s per read, so a whole
                    // request can take longer than 15 s.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (headers != null) {
                        for (Header header : headers) {
                            connection.setRequestProperty(header.getName(), header.getValue());
                        }
                    }
                    if (entity != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // The entity must carry a content type; a null one throws here and ends as
                        // an error result.
                        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(EntityUtils.toByteArray(entity));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Any non-2xx status, e.g. 404, fails as "http status 404" without the body
                    // being read.
                    if (status < 200 || status > 299) {
                        throw new Exception("http status " + status);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // Copies up to 4096 bytes at a time until read returns -1 at the end of
                        // the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    // The body is decoded as UTF-8, whatever charset the server names.
                    result.data = handler.handle(body.toString("UTF-8"));
                } catch (Throwable e) {
                    result.error = new AdResult.AdError();
                    // A throwable with no message gives the text "null".
                    result.error.message = String.valueOf(e.getMessage());
                }
                // The Handler is bound to the main looper, so the callback runs on the main thread
                // whichever worker finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.error == null) {
                            callback.onResult(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }
}
