/*
 * Sends blocking HTTP GET, form POST and multipart file uploads over HttpURLConnection, and runs
 * GET and POST in the background with results delivered on the main thread. Every request goes
 * through open, which uses target to pick the address and applies the timeouts and headers.
 * readBody then checks the status, reads the whole body as UTF-8 and disconnects. The async
 * methods run the blocking ones on a shared daemon thread pool and pass the outcome to deliver,
 * which posts it to the main looper. Callers obtain the single shared instance through
 * getInstance.
 */
package com.quavilio.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client over HttpURLConnection. doGet/doPost/uploadFile block and must run off the main
 * thread; doAsynGet/doAsynPost run on a background thread and answer on the main thread.
 * When the system property "api.server" is set (e.g. "http://127.0.0.1:8080"), every request is
 * sent to that address with the URL's own path and query; otherwise the URL goes out as written.
 */
public class HttpManager {

    /**
     * Used as both the connect and the read timeout, in milliseconds, so each phase waits at most
     * 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Used to encode queries, form bodies and multipart headers, and to decode every response
     * body.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Created lazily by getInstance and guarded by that method's class-level lock.
     */
    private static HttpManager instance;

    /**
     * Bound to the main looper, so callbacks posted by deliver run on the main thread whichever
     * worker thread finished the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses an idle thread or starts a new one for each async request, with no cap
     * on concurrent requests; daemon threads do not keep the JVM from exiting.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * GET with params as the query string. Returns the body; throws on failure or a non-2xx code.
     */
    public String doGet(String url, LinkedHashMap<String, String> params, Map<String, String> headers) throws Exception {
        String query = encodeParams(params);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(url, "GET", headers);
        return readBody(conn);
    }

    /**
     * POST with params as a UTF-8 form-urlencoded body. Returns the body; throws on failure or a
     * non-2xx code.
     */
    public String doPost(String url, LinkedHashMap<String, String> params, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = open(url, "POST", headers);
        // Must be set before getOutputStream, which opens the request body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // Null params give an empty body.
        byte[] body = encodeParams(params).getBytes(CHARSET);
        OutputStream out = conn.getOutputStream();
        // The stream is closed even when the write fails, ending the body before readBody asks for
        // the response.
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readBody(conn);
    }

    /**
     * Multipart POST of one file under the field "file". Returns the response body as is.
     */
    public String uploadFile(String url, File file) throws Exception {
        // A random boundary makes it unlikely to occur inside the file's bytes.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection conn = open(url, "POST", null);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        try {
            // A single part: the boundary line, a disposition naming the field file with the
            // file's own name, a generic binary type, and a blank line before the raw bytes.
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(CHARSET));
            // The file is copied in 8 KB chunks into the request stream.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // A CRLF ends the file data, and the boundary followed by -- marks the last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
        return readBody(conn);
    }

    /**
     * Runs doGet on a pool thread with no extra headers. The body, or any exception including a
     * non-2xx status, reaches callback on the main thread.
     */
    public void doAsynGet(final String url, final LinkedHashMap<String, String> params, final HttpCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(doGet(url, params, null), null, callback);
                } catch (Exception e) {
                    deliver(null, e, callback);
                }
            }
        });
    }

    /**
     * Works like doAsynGet, but calls doPost and passes the caller's headers.
     */
    public void doAsynPost(final String url, final LinkedHashMap<String, String> params, final Map<String, String> headers,
                           final HttpCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(doPost(url, params, headers), null, callback);
                } catch (Exception e) {
                    deliver(null, e, callback);
                }
            }
        });
    }

    /**
     * A null callback drops the outcome. An error goes straight to onFailure; otherwise onResponse
     * runs, and anything it throws goes to onFailure, so onFailure can follow onResponse.
     */
    private void deliver(final String result, final Exception error, final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }
                try {
                    callback.onResponse(result);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        // openConnection does not connect yet, so the settings below take effect on the first
        // write or response read.
        HttpURLConnection conn = (HttpURLConnection) target(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setRequestProperty replaces an earlier value under the same key, so the
                // Content-Type that doPost sets afterwards overrides a caller's.
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * The URL as written, or "api.server" followed by the URL's path and query.
     */
    private static URL target(String url) throws IOException {
        // Parsing first means a malformed url throws even when the address is rewritten.
        URL u = new URL(url);
        String server = System.getProperty("api.server");
        if (server == null || server.length() == 0) {
            return u;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return new URL(server + u.getFile());
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        try {
            // getResponseCode sends the request if it has not gone out yet, and blocks until the
            // status line arrives.
            int code = conn.getResponseCode();
            // A status outside 200–299 becomes an IOException carrying the code and URL; the error
            // body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                // The whole body is buffered in memory, then decoded as UTF-8 whatever charset the
                // response declares.
                return bytes.toString(CHARSET);
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on failure alike, so every call ends by disconnecting.
            conn.disconnect();
        }
    }

    /**
     * Builds key=value pairs joined by & in the map's insertion order, with both sides URL-encoded
     * as UTF-8 and a null value sent as empty. Example: {q="a b", n=null} gives q=a+b&n=. Null or
     * empty params give an empty string.
     */
    private static String encodeParams(LinkedHashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=').append(URLEncoder.encode(value, CHARSET));
            }
        }
        return sb.toString();
    }
}
