/*
 * Sends forum API requests through one shared instance. get and post join api_base_url with the
 * path, add the current uid first and then the given params, and hand the request to send. send
 * reads the result type from the callback's generic superclass and queues the call on okhttp 2. On
 * a worker thread it parses a successful body with Gson. It then posts onResponse, or onError for
 * a network failure, a non-2xx status or a parse error, to the main thread, always followed by
 * onAfter. download only creates an okhttp3 call and gives it to the video callback.
 */
package com.ixvetec.forum.base.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixvetec.forum.MyApplication;
import com.ixvetec.forum.R;
import com.ixvetec.forum.callback.ApiCallback;
import com.ixvetec.forum.video.VideoLoadCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The forum API over okhttp 2 (every request carries the signed-in uid) and video downloads over
 * okhttp3.
 */
public class HttpClient {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static HttpClient instance;
    private OkHttpClient client = new OkHttpClient();
    private okhttp3.OkHttpClient downloadClient = new okhttp3.OkHttpClient();
    private Gson gson = new Gson();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private String url(String path) {
        // Plain concatenation with no separator, so the base URL and the path must meet exactly.
        return MyApplication.getInstance().getString(R.string.api_base_url) + path;
    }

    public <T> void get(String path, Map<String, String> params, ApiCallback<T> cb) {
        HttpUrl.Builder builder = HttpUrl.parse(url(path)).newBuilder()
                .addQueryParameter("uid", "" + MyApplication.getInstance().getUid());
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), cb);
    }

    public <T> void post(String path, Map<String, String> params, ApiCallback<T> cb) {
        FormEncodingBuilder body = new FormEncodingBuilder()
                .add("uid", "" + MyApplication.getInstance().getUid());
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(url(path)).post(body.build()).build(), cb);
    }

    private <T> void send(final Request request, final ApiCallback<T> cb) {
        // Needs cb to be an instance of a direct anonymous subclass with a concrete type argument,
        // such as new ApiCallback<SimpleReplyEntity>() {}. A non-parameterized superclass makes
        // this cast throw ClassCastException before anything is sent.
        final Type type = ((ParameterizedType) cb.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // Runs on the calling thread, before the request is queued.
        cb.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                error(request, e, cb);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is not read, so it is closed to release the connection.
                    response.body().close();
                    error(request, new IOException("HTTP " + response.code()), cb);
                    return;
                }
                final T result;
                try {
                    // string() reads the whole body and closes it. Parsing happens here, off the
                    // main thread, and only the result is posted.
                    result = gson.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    error(request, e, cb);
                    return;
                }
                // Posted to the main looper so that callbacks can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResponse(result);
                        // For each request, exactly one of onResponse or onError runs, and onAfter
                        // follows it.
                        cb.onAfter();
                    }
                });
            }
        });
    }

    private void error(final Request request, final Exception e, final ApiCallback<?> cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onError(request, e);
                cb.onAfter();
            }
        });
    }

    public void download(String url, VideoLoadCallback cb) {
        // newCall does not execute the request: the callback decides when and how to run it.
        cb.start(downloadClient.newCall(new okhttp3.Request.Builder().url(url).build()));
    }
}
