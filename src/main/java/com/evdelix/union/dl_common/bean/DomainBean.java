/*
 * Holds a replacement base URL and Host header value; RequestManager uses the first entry when
 * domain switching is on.
 */
package com.evdelix.union.dl_common.bean;

public class DomainBean {
    private String url;
    private String host;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
