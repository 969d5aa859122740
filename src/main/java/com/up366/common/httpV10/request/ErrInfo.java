/*
 * Carries one request's result code, message and raw response; callers test the code with isError,
 * and a handler may rewrite code and info in place while the URL, HTTP status and response body
 * stay fixed.
 */
package com.up366.common.httpV10.request;

/**
 * Result code and text of one request. Codes below 0 are errors; 0 and positive codes (e.g. 100,
 * "last page") are not.
 */
public class ErrInfo {
    private int code;
    private final String configUrl;
    private String info;
    private final int statusCode;
    private final String response;

    public ErrInfo(int code, String configUrl, String info, int statusCode, String response) {
        this.code = code;
        this.configUrl = configUrl;
        this.info = info;
        this.statusCode = statusCode;
        this.response = response;
    }

    /**
     * Only negative codes count, so isError(100) is false and isError(-1) is true.
     */
    public static boolean isError(int code) {
        return code < 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // The response body is left out, so logging an ErrInfo never prints it.
        return "ErrInfo{code=" + code + ", configUrl=" + configUrl + ", info=" + info
                + ", statusCode=" + statusCode + "}";
    }
}
