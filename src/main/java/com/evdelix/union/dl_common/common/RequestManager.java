/*
 * Runs each request on a new thread and posts exactly one callback to the main looper, so callers
 * never block and always get their answer on the UI thread.
 */
package com.evdelix.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The SDK's one HTTP client. Params are POSTed form-encoded on a background thread; the callback
 * runs on the main looper, onSuccess for a 2xx JSON object and onFail for anything else.
 */
public class RequestManager {

    /**
     * A null params map throws inside the try, so it ends in onFail(-1, the NullPointerException's
     * text) rather than reaching the caller.
     */
    public static void request(final String url, final Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                // Stays -1 when the failure comes before any status is read.
                int code = -1;
                String error = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Example: {a="x y", b=1} gives a=x+y&b=1; a null value is sent as the
                        // text null, and field order follows the map's iteration order.
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
                    // Reading the status sends the request; any 2xx counts as success.
                    code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        // The \A delimiter makes next() return the whole body; an empty 204 body
                        // throws NoSuchElementException, and a JSON array or plain text throws
                        // JSONException, both giving onFail with the 2xx code already read.
                        response = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    } else {
                        error = "HTTP " + code;
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = response;
                final int failCode = code;
                final String failError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is decided by a parsed object alone, never by the code.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(failCode, failError);
                        }
                    }
                });
            }
        }).start();
    }
}
