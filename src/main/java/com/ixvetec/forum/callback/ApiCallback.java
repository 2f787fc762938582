package com.ixvetec.forum.callback;

import com.squareup.okhttp.Request;

/**
 * Callbacks of one API request, all on the main thread: onBefore when it is sent, then onResponse
 * (the answer parsed into T, the anonymous subclass's type argument) or onError, then onAfter.
 */
public abstract class ApiCallback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public void onError(Request request, Exception e) {
    }

    /**
     * An empty body gives null here, since Gson parses empty input to null.
     */
    public void onResponse(T response) {
    }
}
