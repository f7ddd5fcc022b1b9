/*
 * Builds Retrofit services that deliver RxJava2 Observables and parse JSON with Gson, each on a
 * new OkHttpClient. A shared interceptor keeps session state in SPHelper: the stored cookie is
 * written into each request, and a Set-Cookie header in the reply replaces it. Callers usually
 * chain getApiTransformer, which normalises errors, and getScheduler, which sets the threads, onto
 * the service's Observable.
 */
package com.draronex.app.antiloster.core.net;

import android.text.TextUtils;

import com.draronex.app.antiloster.utils.AppContext;
import com.draronex.app.antiloster.utils.SPHelper;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services. The session cookie that a reply sets is kept in SPHelper "user_cookie"
 * and sent back on every later request.
 */
public class XApi {

    private static final String KEY_COOKIE = "user_cookie";

    public static <S> S get(String baseUrl, Class<S> service) {
        // Connections time out after 15 s and reads after 30 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The Cookie header is set only when the stored value is non-empty.
                    String cookie = SPHelper.get(AppContext.get(), KEY_COOKIE, "").toString();
                    if (!TextUtils.isEmpty(cookie)) {
                        request = request.newBuilder().header("Cookie", cookie).build();
                    }
                    Response response = chain.proceed(request);
                    String setCookie = response.header("Set-Cookie");
                    if (!TextUtils.isEmpty(setCookie)) {
                        // Only the name=value part is kept; for "SID=abc; Path=/; HttpOnly" the
                        // stored and resent cookie is "SID=abc".
                        SPHelper.put(AppContext.get(), KEY_COOKIE, setCookie.split(";")[0]);
                    }
                    return response;
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Turns every failure of the request (no connection, HTTP error status, unreadable reply)
     * into a NetError.
     */
    public static <T> ObservableTransformer<T, T> getApiTransformer() {
        // Example: a 404 reply becomes NetError("HTTP 404"). Any other error keeps its message, or
        // the text "null" when it has none; the original is kept as the cause.
        return upstream -> upstream.onErrorResumeNext((Throwable throwable) -> {
            String message = throwable instanceof HttpException
                    ? "HTTP " + ((HttpException) throwable).code()
                    : String.valueOf(throwable.getMessage());
            return Observable.error(new NetError(message, throwable));
        });
    }

    /**
     * The request runs on the io scheduler and answers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> getScheduler() {
        // The transformer can be placed anywhere in the chain, since subscribeOn moves the
        // subscription to the io scheduler wherever it appears.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
