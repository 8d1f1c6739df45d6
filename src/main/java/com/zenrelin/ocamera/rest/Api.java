package com.zenrelin.ocamera.rest;

import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;

import java.util.concurrent.TimeUnit;

import cn.droidlover.xdroidmvp.net.NetProvider;
import cn.droidlover.xdroidmvp.net.XApi;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The one ApiService of the app. The server address is the string resource api_base_url; the
 * OkHttp client takes its interceptors, cookies and timeouts from the NetProvider that App
 * registers with XApi.
 */
public class Api {
    // Used when there is no provider or it gives 0 for a timeout.
    private static final long DEFAULT_TIMEOUT_MILLS = 10 * 1000;

    private static ApiService apiService;
    private static UploadManager uploadManager;

    public static synchronized ApiService getService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.api_base_url))
                    .client(createClient(XApi.getCommonProvider()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * The Qiniu upload manager, sent to the host (and port) of api_base_url; the SDK adds http://
     * itself. The threshold sends every file through the one-request form upload.
     */
    public static synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            Uri baseUrl = Uri.parse(App.getInstance().getString(R.string.api_base_url));
            Configuration configuration = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{baseUrl.getAuthority()}))
                    .putThreshhold(Integer.MAX_VALUE)
                    .build();
            uploadManager = new UploadManager(configuration);
        }
        return uploadManager;
    }

    private static OkHttpClient createClient(NetProvider provider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS);
        if (provider == null) {
            return builder.build();
        }
        if (provider.configConnectTimeoutMills() > 0) {
            builder.connectTimeout(provider.configConnectTimeoutMills(), TimeUnit.MILLISECONDS);
        }
        if (provider.configReadTimeoutMills() > 0) {
            builder.readTimeout(provider.configReadTimeoutMills(), TimeUnit.MILLISECONDS);
        }
        Interceptor[] interceptors = provider.configInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        CookieJar cookieJar = provider.configCookie();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        provider.configHttps(builder);
        return builder.build();
    }

    /**
     * Subscribes on the io scheduler and delivers results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> schedulersTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
