/*
 * Sends toolbox requests to the server over OkHttp and turns the replies into ApiResult objects.
 * The base URL is fixed once per process from the server environment. Each helper builds a fresh
 * ApiRequest. postRequest applies any app key or uid override, signs when asked, posts the Gson
 * JSON and parses a 200 reply; other HTTP statuses become a result with code -100. Calls block the
 * calling thread, which is why Toolbox runs them on its executor.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ToolboxRequester {
    private Logger logger = new Logger(ToolboxRequester.class.getSimpleName());
    public static final int STATUS_CODE_SUCCESS = 0;
    /**
     * Toolbox.LoginTask and TurntableTools treat this reply code as a login without usable
     * configuration rather than as a failure.
     */
    public static final int STATUS_CODE_UNUSABLE = -200;

    private static String baseUrl;
    static {
        // Dev selects the development server, and every other environment selects the production
        // one. A non-null serverOverride then replaces either, with "/v1" appended, so an override
        // "H" gives "H/v1".
        switch (ServerConfig.environment) {
            case Dev:
                baseUrl = "http://203.0.113.10:8070/v1";
                break;
            default:
                baseUrl = "https://r.sdk.game-server.example/v1";
                break;
        }
        if (ServerConfig.serverOverride != null) baseUrl = ServerConfig.serverOverride + "/v1";
    }

    private final String serverUrl;

    private OkHttpClient httpClient;
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    private Gson gson;

    private String appKey;
    private int uid;
    private Context context;

    public ToolboxRequester(Context context) {
        // No app key and uid 0 mean postRequest leaves each request's own values in place.
        this(context, baseUrl, null, 0);
    }

    ToolboxRequester(Context context, String serverUrl, String appKey, int uid) {
        // Connect and read each time out after 3 seconds, and a timeout surfaces as an IOException
        // from execute.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        // Pretty printing only changes whitespace in the request body and the logged JSON. Null
        // fields are left out of the body because nulls are not serialized.
        gson = new GsonBuilder().setPrettyPrinting().create();

        this.context = context;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.uid = uid;
    }

    private Bitmap downloadBitmap(String url, ApiRequest request) throws IOException {
        request.sign();
        // The query string carries only the key and the uid. A null user id appears as the text
        // "null".
        url = url + "?key=" + request.getAppKey() + "&uid=" + request.getUserId();
        Request httpRequest = new Request.Builder().url(url).get().build();
        Call call = httpClient.newCall(httpRequest);
        // try-with-resources closes the response once the stream is decoded. A body that is not an
        // image makes decodeStream return null.
        try (Response response = call.execute()) {
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }

    private ApiResult postRequest(String url, ApiRequest request, boolean signed) throws IOException {
        // The overrides are applied before signing so the token covers the values actually sent.
        if (appKey != null) {
            request.setAppKey(appKey);
        }
        if (uid > 0) {
            request.setUserId(uid);
        }

        // Unsigned calls such as login leave token null, so it is absent from the JSON.
        if (signed) request.sign();
        url = url + "?key=" + request.getAppKey();
        String json = gson.toJson(request);
        logger.debug("Request: %s, %s", url, json);
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request httpRequest = new Request.Builder().url(url).post(body).build();
        Call call = httpClient.newCall(httpRequest);
        Response response = call.execute();

        String rawBody;
        if (response.body() != null) {
            // string() reads the whole body and closes it, which also releases the connection.
            rawBody = response.body().string();
        } else {
            rawBody = "";
        }
        logger.debug("Response(raw): %s : %s", response.code(), rawBody);

        ApiResult result;
        if (response.code() == 200) {
            // A fresh Gson with default settings parses the reply, taking field names from
            // @SerializedName.
            result = new Gson().fromJson(rawBody, ApiResult.class);
        } else {
            assert response.body() != null;
            // Non-200 statuses never reach Gson. For example, HTTP 500 becomes code -100 with the
            // status, message and body in the message text, and callers treat it like any other
            // refusal.
            result = new ApiResult<>(-100, "failure", String.format("Response not success. code: %s; message: %s; body: %s",
                    response.code(), response.message(), rawBody));
        }

        // The response is re-serialized pretty-printed only when logging is on.
        if (logger.isEnabled()) {
            logger.debug("Response: %s", gson.toJson(result));
        }
        return result;
    }

    Bitmap fetchShareImage() throws IOException {
        ApiRequest request = new ApiRequest(this.context);
        // The stored user id replaces the constructor's value as is. So a stored 0 is sent as
        // "uid=0", where the constructor would have turned it into null.
        request.setUserId(LocalConfigManager.getInstance().getReUserId());
        return downloadBitmap(serverUrl + "/user/share", request);
    }

    ApiResult wxLogin(String authCode) throws IOException {
        ApiRequest request = new ApiRequest(this.context);
        request.setAuthCode(authCode);

        return postRequest(serverUrl + "/wxlogin", request, true);
    }

    ApiResult login() throws IOException {
        ApiRequest request = new ApiRequest(this.context);
        // Sent unsigned. Toolbox stores the uid from this reply, and later requests read it in
        // their constructor.
        return postRequest(serverUrl + "/login", request, false);
    }

    /**
     * A request filled with the device and session fields; the caller adds the call's own fields.
     */
    public ApiRequest newRequest() {
        return new ApiRequest(this.context);
    }

    /**
     * Signed POST to a toolbox path such as "/re/claim".
     */
    public ApiResult post(String path, ApiRequest request) throws IOException {
        return postRequest(serverUrl + path, request, true);
    }

    /**
     * Signed POST whose refusal (a non-zero code) is thrown. A balance in the reply is kept where
     * Toolbox.getAccountBalance reads it.
     */
    public ApiResponse call(String path, ApiRequest request) throws IOException, RedEnvelopeException {
        ApiResult result = post(path, request);
        if (result.getCode() != STATUS_CODE_SUCCESS) {
            throw new RedEnvelopeException(result);
        }
        // The balance is stored only when present, so replies without one leave the last stored
        // value.
        if (result.getData().getBalance() != null) {
            LocalConfigManager.getInstance().setAccountBalance(result.getData().getBalance());
        }
        return result.getData();
    }
}
