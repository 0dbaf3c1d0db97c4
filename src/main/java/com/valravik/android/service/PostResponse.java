/*
 * Wraps an HTTP status code; isError treats anything outside 200 to 299 as an error, so 204
 * succeeds while 301 and 404 fail.
 */
package com.valravik.android.service;

/**
 * The server's answer to a post.
 */
public class PostResponse {
    private final int statusCode;

    public PostResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isError() {
        return statusCode < 200 || statusCode >= 300;
    }
}
