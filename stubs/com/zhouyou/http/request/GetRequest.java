/*
 * Stand-in for RxEasyHttp's GetRequest: collects query parameters and runs the GET on RxJava's io
 * scheduler; the callback gets onStart at once, then onSuccess (the body as a String, the type every
 * caller asks for) or onError, and onCompleted, on the main thread.
 */
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GetRequest {

    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    /**
     * A null value is not sent.
     */
    public GetRequest params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Disposable execute(CallBack<T> callBack) {
        callBack.onStart();
        // The body reaches onSuccess as the raw String, cast to T unchecked. RxEasyHttp itself
        // converts the response into the callback's declared type, but this stub never does, so
        // only a CallBack<String> gets a usable value.
        Disposable disposable = Observable.fromCallable(() -> (T) fetch())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onSuccess,
                        e -> callBack.onError(e instanceof ApiException ? (ApiException) e : new ApiException(e, ApiException.UNKNOWN)),
                        callBack::onCompleted);
        if (callBack instanceof ProgressDialogCallBack) {
            ((ProgressDialogCallBack<T>) callBack).setDisposable(disposable);
        }
        return disposable;
    }

    private String fetch() throws IOException, ApiException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        String base = EasyHttp.getBaseUrl();
        URL target = base == null ? new URL(url + query) : new URL(new URL(base), url + query);
        HttpLog.i("GET " + target);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            HttpLog.i(code + " " + target);
            if (code < 200 || code >= 300) {
                throw new ApiException(code, "HTTP " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
