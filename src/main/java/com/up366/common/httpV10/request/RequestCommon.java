/*
 * Base class for one typed HTTP request. Subclasses fill headers, GET and POST parameters through
 * empty hook methods, and turn the response body into T in hanleResponse. getUrl(String) resolves
 * the interface name through the GB callback, appends encoded GET parameters and an optional
 * ticket, and stores the result in requestUrl. getUrl() then returns that stored URL with the
 * ticket part removed, so it throws unless getUrl(String) ran first. Transport exceptions become
 * ErrInfo codes posted through TaskUtils.postMainTask, and the static userAgent must be set before
 * getHeaders is called.
 */
package com.up366.common.httpV10.request;

import com.up366.common.global.GB;
import com.up366.common.http.request.RequestParamUtils;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.PackageUtils;
import com.up366.common.utils.StringUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestCommon<T> {

    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;

        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * When true, getUrl(String) appends "ticket=" plus the ticket field; both are set together
     * only by setAddST.
     */
    private boolean addST = false;
    private String ticket;//访问服务器需要ticket时设置
    private int method = Method.GET;
    private String requestUrl;//跟据configUrl获取的访问
    private String configUrl;//请求的ip指定的接口名称 eg:common/sendVerification
    private static String userAgent;
    /**
     * Read only through getValidStFailCount, which increments it on each call.
     */
    private int validStFailCount;
    private boolean checkFormat = true;

    public RequestCommon() {
    }

    public RequestCommon(boolean checkFormat) {
        this.checkFormat = checkFormat;
    }

    /**
     * 初始化 Headers
     */
    public void initHeaders(Map<String, String> headerMap) {
    }

    /**
     * 初始化 Post 参数
     */
    protected void initPostParams(Map<String, String> postParamMap) {
    }

    /**
     * 初始化 GET 参数
     */
    public void initParams(Map<String, String> getParamMap) {
    }

    /**
     * 请求成功返回的数据
     */
    public void onResponse(final ErrInfo errInfo, T networkResponse) {
    }

    /**
     * 请求错误返回的错误信息
     */
    public void onErrorResponse(final ErrInfo errInfo) {

        Logger.warn(errInfo.toString());
    }

    /**
     * Final, so subclasses override the ErrInfo overload instead. A SocketTimeoutException maps to
     * code -205; any other exception maps to -201. Both carry configUrl.
     */
    public final void onErrorResponse(final Exception error) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                if (error instanceof SocketTimeoutException) {
                    onErrorResponse(new ErrInfo(-205,
                        configUrl, "网络错误，访问超时。", 0, null));
                } else {
                    Logger.error(error.getMessage(), error);
                    onErrorResponse(new ErrInfo(-201,
                        configUrl, "网络异常", 0, null));
                }
            }
        });

        // Runs on the calling thread right after posting, not inside the posted task.
        String errStr = error.getMessage();

        // A missing message or the literal text "null" gets a generic warning with the stack
        // trace. A "Bad URL" message is logged without the stack.
        if (errStr == null || "null".equalsIgnoreCase(errStr)) {
            Logger.warn("Volley error !", error);
        } else if (errStr.contains("Bad URL")) {
            Logger.warn(errStr);
        } else {
            Logger.warn(error.getMessage(), error);
        }
    }

    /**
     * 通过返回的数据适配出你需要的数据
     */
    public abstract T hanleResponse(ErrInfo errInfo, String networkResponse) throws Exception;

    /**
     * Cuts everything from the first "ticket=ST" to the end, then one trailing '?'. For example,
     * "h/a?ticket=ST-9" becomes "h/a?" and then "h/a". The field itself is overwritten, so later
     * calls see the stripped URL.
     */
    public final String getUrl() {
        if (StringUtils.isEmptyOrNull(requestUrl)) {
            throw new IllegalStateException("url is null!");
        }
        final String st = "ticket=ST";
        if (requestUrl.contains(st)) {
            requestUrl = requestUrl.replaceAll(st + ".*$", "");
        }
        if (requestUrl.endsWith("?")) {
            requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
        }
        return requestUrl;
    }

    public final String getUrl(String url) {
        configUrl = url;//当前请求url，不是真正的访问的url
        requestUrl = GB.getCallBack().getServiceUrl(url);
        // If the callback finds no service address, the argument itself is used as the full URL.
        if (StringUtils.isEmptyOrNull(requestUrl)) {
            requestUrl = url;//获取不到服务器地址，可能是传的IP，即接口地址本身就是url,不再做处理
            Logger.debug("未获取到url,configUrl : " + url);
        }
        String p = RequestParamUtils.encodeStringParts(getParams());
        if (!StringUtils.isEmptyOrNull(p)) {
            if (requestUrl.indexOf("?") > 0) {
                requestUrl += "&";
            } else {
                requestUrl += "?";
            }
            requestUrl += p;
        }
        if (addST) {
            if (requestUrl.indexOf("?") > 0) {
                requestUrl += "&";
            } else {
                requestUrl += "?";
            }
            requestUrl += "ticket=" + ticket;
        }
        Logger.debug("URL:" + requestUrl);

        return requestUrl;
    }

    /**
     * 获取post参数
     */
    public Map<String, String> getPostParams() {
        // A new map on every call, so initPostParams runs again each time.
        Map<String, String> map = new HashMap<>();
        initPostParams(map);
        return map;
    }

    /**
     * 获取get参数
     */
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // Common parameters go in first, so initParams can overwrite any of them by key.
        GB.getCallBack().addCommonParam(map);
        initParams(map);
        return map;
    }

    public Map<String, String> getHeaders() {
        // userAgent is static and shared by every request; setUserAgent must run first.
        if (StringUtils.isEmptyOrNull(userAgent)) {
            throw new IllegalStateException("需要在app中初始化USER_AGENT字符串");
        }
        Map<String, String> map = new HashMap<>();
        map.put("User-Agent", userAgent);
        map.put("X-Requested-With", "android");
        // A null client id is sent as an empty header value.
        String clientId = GB.getCallBack().getClientId();
        if (clientId == null) {
            clientId = "";
        }
        map.put("clientId", clientId);
        // Runs last, so subclasses can replace the default headers.
        initHeaders(map);
        return map;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String url) {
        this.configUrl = url;
    }

    public void setAddST(boolean isAddST, String st) {
        this.addST = isAddST;
        this.ticket = st;
        // getUrl() throws IllegalStateException unless getUrl(String) has already set requestUrl.
        // The ticket itself only reaches the URL on the next getUrl(String).
        HttpMgrV10.clearCookies(getUrl());
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    public boolean isCheckFormat() {
        return checkFormat;
    }

    public static void setUserAgent(String app_ua) {
        // For example, "abc" with version name "2.0" gives "abc 2.0".
        userAgent = app_ua + " " + PackageUtils.getVersionName();
    }

    public int getValidStFailCount() {
        // Returns the value before incrementing it: 0 on the first call, then 1, 2 and so on.
        return validStFailCount++;
    }
}
