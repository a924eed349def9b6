package com.rennolin.ylin_yusenexpress.websvc;

/**
 * Receives the reply of a WebServiceCall on the main thread. url is the URL the caller passed in,
 * so one listener can tell several requests apart.
 */
public interface WebServiceListener {
    void onTaskSuccess(String url, String response);

    void onTaskError(String url, String error);
}
