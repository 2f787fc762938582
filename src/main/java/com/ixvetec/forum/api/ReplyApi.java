/*
 * Builds the parameter maps for the forum square list, likes, reply deletion, rewards and the
 * reward list, and hands them to HttpClient. HttpClient adds the signed-in uid and sends each
 * request. Lists use GET and actions use POST. Every number is sent as its decimal text through ""
 * + value. Each callback must be an ApiCallback of this instance's T.
 */
package com.ixvetec.forum.api;

import com.ixvetec.forum.base.http.HttpClient;
import com.ixvetec.forum.callback.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class ReplyApi<T> {

    /**
     * cursor 0 = the first page; otherwise the posts older than the post with that id.
     */
    public void requestForumSquare(int cursor, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("cursor", "" + cursor);
        HttpClient.getInstance().get("forum/square", params, cb);
    }

    public void like(String id, int type, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", "" + type);
        HttpClient.getInstance().post("pai/like", params, cb);
    }

    public void deleteReply(int id, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        HttpClient.getInstance().post("reply/delete", params, cb);
    }

    public void reward(int targetTid, int touId, int gold, String content, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("target_id", "" + targetTid);
        params.put("to_uid", "" + touId);
        params.put("gold", "" + gold);
        // content is the only String built this way: "" + turns a null content into the text
        // "null" rather than a null value.
        params.put("content", "" + content);
        HttpClient.getInstance().post("reward", params, cb);
    }

    public void rewardList(int id, int type, ApiCallback<T> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("type", "" + type);
        HttpClient.getInstance().get("reward/list", params, cb);
    }
}
