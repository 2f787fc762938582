/*
 * Sends a follow request for to_uid, with type, as a form POST to user/follow. The answer is
 * parsed into the callback's type argument.
 */
package com.ixvetec.forum.api;

import com.ixvetec.forum.base.http.HttpClient;
import com.ixvetec.forum.callback.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class FollowApi<T> {

    public void follow(String uid, int type, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        params.put("type", "" + type);
        HttpClient.getInstance().post("user/follow", params, cb);
    }
}
