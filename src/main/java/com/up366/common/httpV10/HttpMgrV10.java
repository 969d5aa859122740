/*
 * Every request runs on a four-thread pool. getString, postString and postStringNoRetry set the
 * method and call send, which builds the URL and form body, retries only on socket timeouts, and
 * hands the text to dispatch. upload takes its own path: it writes a multipart body and reports
 * through onSuccess or onFailure. open attaches cookies from the shared cookieManager and read
 * stores those the answer sets, so all requests share one session. codeHandle and cookieManager
 * are static and can be swapped at any time; each request uses whichever is current when it
 * reaches them.
 */
package com.up366.common.httpV10;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.lidroid.xutils.http.RequestParams;
import com.up366.common.global.GB;
import com.up366.common.http.request.RequestParamUtils;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.httpV10.request.SimpleCodeHandle;
import com.up366.common.httpV10.request.XhttpRequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests of RequestCommon over HTTP on background threads. An answer is the envelope
 * {"code","info","data"}: code >= 0 hands data to hanleResponse on the background thread, then
 * onResponse on the main thread; code < 0 goes to the installed code handler. Cookies live in the
 * installed store.
 */
public class HttpMgrV10 {

    private static final int TIMEOUT = 20 * 1000;
    /**
     * At most four requests run at once; the rest wait in the pool's queue, so completion order
     * can differ from call order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static SimpleCodeHandle codeHandle = new SimpleCodeHandle();
    /**
     * A null store makes CookieManager use its own in-memory store; ACCEPT_ALL keeps cookies from
     * any host.
     */
    private static CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static void setCodeHandle(SimpleCodeHandle handle) {
        codeHandle = handle;
    }

    /**
     * Requests opened after this use the new store; cookies in the old one are not carried over.
     */
    public static void setCookieStore(CookieStore store) {
        cookieManager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);
    }

    public static <T> void getString(String key, RequestCommon<T> request) {
        request.setMethod(RequestCommon.Method.GET);
        // With retries 1, a first attempt that times out is sent once more.
        send(key, request, 1);
    }

    public static <T> void postString(String key, RequestCommon<T> request) {
        request.setMethod(RequestCommon.Method.POST);
        send(key, request, 1);
    }

    /**
     * Not sent again after a timeout, so a submission can't arrive twice.
     */
    public static void postStringNoRetry(String key, RequestCommon<String> request) {
        request.setMethod(RequestCommon.Method.POST);
        send(key, request, 0);
    }

    /**
     * handleResponse runs on the pool thread, while onSuccess and onFailure are posted to the main
     * thread; codeHandle is never consulted here.
     */
    public static <A> void upload(final String key, final XhttpRequestCommon<A, String> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ErrInfo errInfo;
                try {
                    RequestParams params = new RequestParams();
                    request.initParams(params);
                    String url = GB.getCallBack().getServiceUrl(key);
                    // A key with no service URL is used as the URL itself.
                    errInfo = toErrInfo(key, multipart(url == null ? key : url, params));
                    // A negative code skips the success branch and reaches onFailure with the
                    // server's ErrInfo.
                    if (errInfo.getCode() >= 0) {
                        final A result = request.handleResponse(errInfo, data(errInfo.getResponse()));
                        TaskUtils.postMainTask(new Task() {
                            @Override
                            public void run() throws Exception {
                                request.onSuccess(result);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    Logger.warn("upload " + key + " error : " + e.getMessage(), e);
                    // Local errors, including unparsable JSON, become code -201 with status 0.
                    errInfo = new ErrInfo(-201, key, "网络异常", 0, null);
                }
                final ErrInfo error = errInfo;
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        request.onFailure(error);
                    }
                });
            }
        });
    }

    public static void clearCookies() {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Removes the cookies a request to url would carry (host and path match), so a sign-in
     * cookie of another path on the same host stays.
     */
    public static void clearCookies(String url) {
        CookieStore store = cookieManager.getCookieStore();
        URI uri = URI.create(url);
        for (HttpCookie cookie : store.get(uri)) {
            if (cookie.getPath() == null || uri.getPath().startsWith(cookie.getPath())) {
                store.remove(uri, cookie);
            }
        }
    }

    /**
     * retries counts extra attempts after the first. With retries 1, attempt 0 times out and, as 0
     * < 1, the loop repeats; attempt 1 times out and, as 1 >= 1, the exception is thrown. Other
     * exceptions leave the loop at once.
     */
    private static <T> void send(final String key, final RequestCommon<T> request, final int retries) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = request.getUrl(key);
                    String body = null;
                    // The body is encoded once and reused on each attempt. A GET keeps it null,
                    // and execute switches to POST only for a non-null body.
                    if (request.getMethod() == RequestCommon.Method.POST) {
                        body = RequestParamUtils.encodeStringParts(request.getPostParams());
                    }
                    String response = null;
                    for (int i = 0; response == null; i++) {
                        try {
                            response = execute(url, request.getHeaders(), body);
                        } catch (SocketTimeoutException e) {
                            if (i >= retries) {
                                throw e;
                            }
                        }
                    }
                    // Errors from dispatch, such as a non-JSON answer or hanleResponse throwing,
                    // also end in onErrorResponse, which is called on the pool thread, not the
                    // main thread.
                    dispatch(key, request, response);
                } catch (Exception e) {
                    request.onErrorResponse(e);
                }
            }
        });
    }

    private static <T> void dispatch(String key, final RequestCommon<T> request, String response) throws Exception {
        final ErrInfo errInfo;
        String payload;
        // Without format checking, the raw text becomes the payload under code 0, so codeHandle is
        // never used.
        if (request.isCheckFormat()) {
            errInfo = toErrInfo(key, response);
            payload = data(response);
        } else {
            errInfo = new ErrInfo(0, key, "", 200, response);
            payload = response;
        }
        // For a negative code, hanleResponse and onResponse are not called; the handler gets the
        // request and the ErrInfo on the pool thread.
        if (errInfo.getCode() < 0) {
            codeHandle.handle(request, errInfo);
            return;
        }
        // hanleResponse runs on the pool thread; only its result is posted to onResponse on the
        // main thread.
        final T result = request.hanleResponse(errInfo, payload);
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                request.onResponse(errInfo, result);
            }
        });
    }

    private static ErrInfo toErrInfo(String key, String response) {
        JSONObject json = JSON.parseObject(response);
        // getIntValue gives 0 when code is absent, so an answer without a code counts as success.
        // The status is fixed at 200 because read has already rejected other statuses.
        return new ErrInfo(json.getIntValue("code"), key, json.getString("info"), 200, response);
    }

    /**
     * The "data" of the envelope as JSON text; a string payload as it is, none as null.
     */
    private static String data(String response) {
        // The text is parsed a second time. OrderedField keeps the data object's keys in their
        // sent order when it is written back: {"code":0,"data":{"b":1,"a":2}} gives {"b":1,"a":2},
        // "data":"x" gives x, and a number 5 gives 5.
        Object data = JSON.parseObject(response, Feature.OrderedField).get("data");
        if (data == null || data instanceof String) {
            return (String) data;
        }
        return JSON.toJSONString(data);
    }

    /**
     * Custom headers are set first, so for a POST the fixed Content-Type replaces any header of
     * that name.
     */
    private static String execute(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection conn = open(url);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            try {
                try {
                    os.write(body.getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                // A failed body write releases the connection before the error reaches send's
                // retry loop.
                conn.disconnect();
                throw e;
            }
        }
        return read(url, conn);
    }

    private static String multipart(String url, RequestParams params) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
        // Text fields come first, then files. Each part is --boundary, its headers, a blank line,
        // the content and CRLF, and the final --boundary-- closes the body. Values are written as
        // raw UTF-8 without escaping.
        for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                copy(in, os);
            } finally {
                in.close();
            }
            os.write("\r\n".getBytes("UTF-8"));
        }
        os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        os.close();
        return read(url, conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // With empty request headers, the manager returns the matching cookies under the Cookie
        // header; addRequestProperty adds each value instead of replacing the previous one.
        Map<String, List<String>> cookies = cookieManager.get(URI.create(url), Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
            for (String value : e.getValue()) {
                conn.addRequestProperty(e.getKey(), value);
            }
        }
        return conn;
    }

    private static String read(String url, HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // Cookies are stored before the status check, so cookies set by an error answer are
            // kept too.
            cookieManager.put(URI.create(url), conn.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes a plain IOException, which send does not retry
                // and passes to onErrorResponse.
                throw new IOException("HTTP " + status + " " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            copy(in, out);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names; the finally
            // disconnects in every case.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
