/*
 * Base for services whose config T is a whole server answer, parsed with fastjson and cached in
 * DataCenter under the subclass's class name. prepare() first reads the cached copy and then
 * requests a fresh one only if isExpired() says so; the request path comes from whichever of the
 * three path hooks is non-null first. postRequest builds the address from a string resource, sends
 * the params as a JSON POST on a shared thread pool and posts exactly one of the three
 * RequestHandler outcomes back to the main thread. A successful config request stores the result,
 * persists it and then calls onDataLoaded or onConfigLoaded.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service whose config T comes from the game server, cached in DataCenter. Requests are JSON
 * POSTs to the server address setting (R.string.xs_server_url) made off the main thread; their
 * answers come back on the main thread.
 */
public abstract class BaseService<T> {

    /**
     * Shared by every service; each request runs as its own task, so slow requests do not queue
     * behind one another.
     */
    private static final ExecutorService REQUESTS = Executors.newCachedThreadPool();
    /**
     * Every handler callback is posted here, so callbacks run on the main thread in the order they
     * were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Holds the whole answer (code, msg and data), because the request parses the full answer
     * object into the type argument.
     */
    protected T config;

    /**
     * Cleared in each of the three callbacks, so a later checkConfigUpdate can retry after a
     * failure.
     */
    private boolean requesting;

    /**
     * The three outcomes of a request: transport failure or HTTP error, a server code other than
     * "0", or success with the answer parsed into A.
     */
    public interface RequestHandler<A> {
        void onPostRequestSuccess(String url, A result, String msg);

        void onPostRequestFail(String url, int code, String msg);

        void onPostRequestServerError(String url, String code, String msg);
    }

    protected String getConfigPath() {
        return null;
    }

    protected String getListPath() {
        return null;
    }

    protected String getRewardExplainPath() {
        return null;
    }

    /**
     * With this default, a cached copy read by loadConfig counts as fresh, and no request is made
     * while it exists.
     */
    protected boolean isExpired() {
        return config == null;
    }

    protected boolean isAutoLoad() {
        return false;
    }

    protected Map<String, Object> buildRequestParams() {
        return new HashMap<>();
    }

    /**
     * Called once by ServiceManager after it makes this service.
     */
    public final void prepare() {
        // onPrepare reads the cache before checking for an update, so the cached copy can make
        // isExpired() false and skip the request.
        onPrepare();
    }

    /**
     * Makes, through ServiceManager, those of these services whose isAutoLoad() is true.
     */
    public static void startAutoLoad(Class<?>... services) {
        // Every class is instantiated, but only those whose isAutoLoad() returns true are
        // registered with putService.
        for (Class<?> service : services) {
            BaseService<?> instance = (BaseService<?>) ServiceManager.make(service);
            if (instance.isAutoLoad()) {
                ServiceManager.putService(service, instance);
            }
        }
    }

    protected void onPrepare() {
        loadConfig();
        checkConfigUpdate();
    }

    private String getPath() {
        if (getConfigPath() != null) {
            return getConfigPath();
        }
        // Priority is config path, then list path, then reward-explain path; null from all three
        // means checkConfigUpdate sends nothing.
        return getListPath() != null ? getListPath() : getRewardExplainPath();
    }

    private Type getConfigType() {
        // Reads the type argument of the direct superclass, so a class declared as extending
        // BaseService<InitConfig> yields InitConfig.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Reads the cached copy of the config, if any.
     */
    protected void loadConfig() {
        // Uses the same key that onConfigUpdated writes, so each subclass keeps its own cache
        // entry.
        String cache = DataCenter.getString(getClass().getName(), null);
        if (cache != null) {
            config = JSON.parseObject(cache, getConfigType());
        }
    }

    /**
     * Requests the config when it is expired, one request at a time.
     */
    protected void checkConfigUpdate() {
        final String path = getPath();
        if (path == null || requesting || !isExpired()) {
            return;
        }
        requesting = true;
        postRequest(path, buildRequestParams(), getConfigType(), new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String url, T result, String msg) {
                requesting = false;
                config = result;
                onConfigUpdated();
                // equals(null) is false, so onDataLoaded runs only when no config path is set and
                // the list path was the one used.
                if (path.equals(getListPath())) {
                    onDataLoaded();
                } else {
                    onConfigLoaded();
                }
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                requesting = false;
                onConfigRequestFailed();
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                requesting = false;
                onConfigRequestFailed();
            }
        });
    }

    protected void onConfigLoaded() {
    }

    protected void onDataLoaded() {
    }

    protected void onConfigRequestFailed() {
    }

    protected void onConfigUpdated() {
        // Persists the current config; notifyDataChanged reuses this so a subclass that changes
        // config in place can save it.
        DataCenter.putString(getClass().getName(), JSON.toJSONString(config));
    }

    protected void notifyDataChanged() {
        onConfigUpdated();
    }

    /**
     * The answer type A is the handler's type argument.
     */
    protected <A> void postRequest(String path, Map<String, Object> params, RequestHandler<A> handler) {
        // Takes the type argument of the handler's first implemented interface, so an anonymous
        // handler declared for Foo has its answer parsed as Foo.
        Type type = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        postRequest(path, params, type, handler);
    }

    private <A> void postRequest(String path, Map<String, Object> params, Type type, RequestHandler<A> handler) {
        String base = XSBusi.context.getString(R.string.xs_server_url);
        // Both "withdraw" and "/withdraw/list" are taken relative to the base address.
        final String url = (base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path);
        final String body = JSON.toJSONString(params);
        REQUESTS.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A connect or read timeout throws, and that reaches the catch below as a failure
                // with code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Any HTTP status other than 200 is reported with that status and its reason
                // phrase, and the body is never read.
                if (status != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    MAIN.post(() -> handler.onPostRequestFail(url, status, message));
                    return;
                }
                // A body that does not parse into a JSON object throws here or below, and that
                // also ends in the catch with code -1.
                JSONObject answer = JSON.parseObject(read(connection.getInputStream()));
                String code = answer.getString("code");
                String msg = answer.getString("msg");
                // The code is compared as text; a numeric 0 in the JSON reads back as "0", and a
                // missing code reads as null, which is reported as a server error.
                if (!"0".equals(code)) {
                    MAIN.post(() -> handler.onPostRequestServerError(url, code, msg));
                    return;
                }
                // The whole answer, not only its data field, is converted into the handler's type.
                A result = answer.toJavaObject(type);
                MAIN.post(() -> handler.onPostRequestSuccess(url, result, msg));
            } catch (Exception e) {
                // Every exception, including parse errors, becomes code -1 with a fixed prefix
                // followed by the exception's message.
                MAIN.post(() -> handler.onPostRequestFail(url, -1, "网络请求失败：" + e.getMessage()));
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        // All bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
        // reads still decodes correctly.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
