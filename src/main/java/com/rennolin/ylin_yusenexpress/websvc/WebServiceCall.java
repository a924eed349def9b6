/*
 * Runs one HTTP request per call. callStringRequest resolves the address through serverUrl, then
 * on a new thread encodes the parameters and sends them with send. The reply or failure text is
 * posted back to the main looper and handed to the listener. The listener field is read only at
 * delivery time, so a listener set after the call still gets the reply. serverUrl is static, so
 * other screens build addresses the same way.
 */
package com.rennolin.ylin_yusenexpress.websvc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one form-encoded request off the main thread and hands the reply to the listener on the
 * main thread. Method 1 is POST, 0 is GET. Without a listener the reply is dropped.
 */
public class WebServiceCall {
    private final Context context;
    private WebServiceListener listener;

    public WebServiceCall(Context context) {
        this.context = context;
    }

    public void setWebServiceListener(WebServiceListener listener) {
        this.listener = listener;
    }

    /**
     * The default preference "server_url" (such as http://127.0.0.1:8080), when set, takes the
     * place of the URL's scheme and host; the path and query stay.
     */
    public static String serverUrl(Context context, String url) {
        // A null context skips the preference lookup and returns url unchanged.
        String server = context == null ? "" : PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "");
        if (server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        // Trailing slashes are stripped so the join has one slash. A server value "S/" with a url
        // whose path is "/A/B" and query "TripNo=5" gives "S/A/B?TripNo=5".
        return server.replaceAll("/+$", "") + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    public void callStringRequest(final String url, final int method, final HashMap<String, String> params) {
        final String target = serverUrl(context, url);
        final Handler main = new Handler(Looper.getMainLooper());
        // One new thread per call, with no queue or cancellation; the reply may arrive after the
        // calling screen is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                boolean ok;
                try {
                    reply = send(target, method, encode(params));
                    ok = true;
                } catch (IOException e) {
                    // Only IOException is caught. This covers malformed URLs, timeouts and the
                    // HTTP-status exception thrown in send, and its toString text becomes the
                    // error.
                    reply = e.toString();
                    ok = false;
                }
                final String response = reply;
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            // The tag passed on is the url as given, not the rewritten target.
                            listener.onTaskSuccess(url, response);
                        } else {
                            listener.onTaskError(url, response);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty. Pairs come in HashMap order, and URLEncoder turns a
            // space into "+", so {"status":"1"} encodes to "status=1".
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static String send(String url, int method, String body) throws IOException {
        boolean post = method == 1;
        // Any method other than 1 is a GET, with the body appended to the query: "x?a=1" plus
        // "b=2" gives "x?a=1&b=2".
        if (!post && !body.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // A status of 400 or above becomes an IOException such as "HTTP 404", which reaches
            // onTaskError. Bodies with lower codes are read as success.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including the thrown HTTP error.
            connection.disconnect();
        }
    }
}
