// Stand-in for the XDroidMVP library (not served): the settings the app gives for its OkHttp client.
package cn.droidlover.xdroidmvp.net;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface NetProvider {

    void configHttps(OkHttpClient.Builder builder);

    Interceptor[] configInterceptors();

    CookieJar configCookie();

    long configConnectTimeoutMills();

    long configReadTimeoutMills();

    boolean configLogEnable();

    RequestHandler configHandler();

    boolean handleError(NetError error);
}
