/*
 * Mutable holder for one request: a url, a body and a nested headers object that carries only a
 * token. No field has a default value, so each stays null until its setter runs.
 */
package com.solmera.nuoya.bean;

/**
 * A page's HTTP request: {"url": ..., "headers": {"token": ...}, "body": ...}.
 */
public class RequestBean {
    private String url;
    private String body;
    /**
     * Null until setHeaders is called, so readers must check it before calling getToken.
     */
    private Headers headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public static class Headers {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
