package com.up366.logic.common.logic.log.model;

/**
 * A request kept for a later upload: service key, GET and POST parameters as JSON objects.
 */
public class UploadLog {
    private String guid;
    private String configUrl;
    private String params;
    private String postParams;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getPostParams() {
        return postParams;
    }

    public void setPostParams(String postParams) {
        this.postParams = postParams;
    }
}
