package com.quavizo.btgame.net;

import com.lzy.okgo.OkGo;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.network.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the server's {@link ApiUrls#UPLOAD} endpoint as one multipart POST: the
 * caller's text values (e.g. "api" naming the action), the logged-in user's username and token,
 * and each file under its key. The answer goes to the {@link DataCallback} on the main thread; an
 * answer with state {@value #STATE_NO_LOGIN} (no or stale login) goes to onNoLogin instead of
 * onData.
 */
public class UploadApiClient {

    /** The answer state that means the server did not accept the user's login. */
    public static final String STATE_NO_LOGIN = "no_login";

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private static UploadApiClient instance;

    private UploadApiClient() {
    }

    public static synchronized UploadApiClient getInstance() {
        if (instance == null) {
            instance = new UploadApiClient();
        }
        return instance;
    }

    /**
     * Sends {@code params} and {@code files} (part name to file). Call on the main thread; onBefore
     * runs at once.
     */
    public void upload(Map<String, String> params, Map<String, File> files,
            final DataCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        UserInfoBean user = UserManager.getInstance().getUserInfo();
        if (user != null && !params.containsKey("username")) {
            body.addFormDataPart("username", user.getUsername());
            body.addFormDataPart("token", user.getToken());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(FILE_TYPE, file.getValue()));
        }
        Request request = new Request.Builder()
                .url(ApiUrls.apiUrl + ApiUrls.UPLOAD)
                .post(body.build())
                .build();

        callback.onBefore();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        deliver(callback, response.body().string(), null);
                    } else {
                        deliver(callback, null,
                                new IOException("HTTP " + response.code() + " "
                                        + response.message()));
                    }
                } catch (IOException e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Hands the answer (or the failure) to the callback on the main thread. */
    private static void deliver(final DataCallback callback, final String answer,
            final Exception error) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (error != null) {
                callback.onError(error);
            } else if (STATE_NO_LOGIN.equals(stateOf(answer))) {
                callback.onNoLogin();
            } else {
                callback.onData(answer);
            }
            callback.onAfter();
        });
    }

    /** The "state" of an answer envelope, or null when the answer is not a JSON object. */
    private static String stateOf(String answer) {
        try {
            return new JSONObject(answer).optString("state", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
