package com.quavilio.net;

/**
 * Result of an asynchronous request of HttpManager, always delivered on the main thread.
 */
public interface HttpCallback {

    /**
     * Receives the response body of a 2xx answer. An exception thrown here is handed to
     * onFailure.
     */
    void onResponse(String result) throws Exception;

    /**
     * Receives a network error, a non-2xx answer, or an exception thrown by onResponse.
     */
    void onFailure(Exception e);
}
