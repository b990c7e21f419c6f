/*
 * Holds one domain entry: a URL and an optional host, which stays null when never set.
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
