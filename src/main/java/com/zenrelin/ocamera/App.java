/*
 * Application entry point that runs one-time setup in onCreate and exposes itself as a
 * process-wide singleton through getInstance. onCreate stores the instance first. It then prepares
 * storage directories and starts crash reporting, push, screen size, the default font, sharing,
 * video recording and the downloader, in that order. Last, it registers the network provider,
 * whose interceptor stamps every request with app headers. The version name and both fonts are
 * loaded lazily and cached in fields, and fonts load only when CommonUtil.isMainProcess returns
 * true.
 */
package com.zenrelin.ocamera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.droidlover.xdroidmvp.net.NetError;
import cn.droidlover.xdroidmvp.net.NetProvider;
import cn.droidlover.xdroidmvp.net.RequestHandler;
import cn.droidlover.xdroidmvp.net.XApi;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bugtags.library.Bugtags;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenrelin.ocamera.framework.Environment;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.util.SdcardManager;
import com.zenrelin.ocamera.util.StorageManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.yixia.camera.VCamera;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用入口类
 *
 */
public class App extends Application {

    /**
     * Assigned at the start of onCreate; until then getInstance returns null.
     */
    private static App mContext;

    //屏幕尺寸
    public int screenWidth = 0;
    /**
     * Both stay 0 until initScreenSize fills them from the display metrics during onCreate.
     */
    public int screenHeight = 0;

    //应用版本名
    private String appVersionName;

    //默认中文字体
    private Typeface defaultFont;
    /**
     * Loaded on first use through getSealFont, unlike the default font, which onCreate also tries
     * to load.
     */
    private Typeface sealFont;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init step so that getInstance, which the request interceptor calls on
        // every request, returns this object.
        mContext = this;
        //初始化文件存储目录
        SdcardManager.prepare();
        //初始化崩溃日志工具
        initBugtags();
        //初始化JPush
        initJPush();
        //初始化屏幕尺寸
        initScreenSize();
        //初始化默认中文字体
        initDefaultFont();
        //初始化ShareSDK
        initShareSdk();
        //初始化VCamera
        initVCamera();
        //初始化FileDownloader
        initFileDownloader();
        //初始化网络请求配置
        XApi.registerProvider(new NetProvider() {
            /**
             * Https 证书配置
             */
            @Override
            public void configHttps(OkHttpClient.Builder builder) {

            }

            /**
             * 网络请求拦截器
             */
            @Override
            public Interceptor[] configInterceptors() {
                // Rebuilds each outgoing request with extra headers and then rewrites one header
                // on the response.
                Interceptor headerInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The request's Cache-Control value is captured before proceeding so it
                        // can be copied onto the response afterwards.
                        String cacheControl = request.cacheControl().toString();
                        // Adds the User-Agent, built from the version name without suffix (e.g.
                        // Ocamera/Android/2.3.1 for version 2.3.1_beta), plus two more headers,
                        // reading Visitor_Id from storage anew on each request. The response's
                        // Cache-Control is then replaced with the request's value, so response
                        // caching follows what the request asked for.
                        return chain.proceed(request.newBuilder()
                                .header("User-Agent", "Ocamera/Android/" + getInstance().getAppVersionNameNoSuffix())
                                .header("Secret-Key", "YOUR_SECRET_KEY")
                                .header("Visitor-Id", StorageManager.getString(getInstance(), "Visitor_Id"))
                                .build()
                        ).newBuilder().header("Cache-Control", cacheControl).build();
                    }
                };
                // Only this one interceptor is registered with the client.
                return new Interceptor[]{headerInterceptor};
            }

            /**
             * Cookie 管理
             */
            @Override
            public CookieJar configCookie() {
                return null;
            }

            @Override
            public long configConnectTimeoutMills() {
                return 0;
            }

            @Override
            public long configReadTimeoutMills() {
                return 0;
            }

            @Override
            public boolean configLogEnable() {
                return true;
            }

            @Override
            public RequestHandler configHandler() {
                return null;
            }

            @Override
            public boolean handleError(NetError error) {
                return false;
            }
        });
    }

    public static App getInstance() {
        return mContext;
    }

    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Only unset values (zero or negative) are filled, so a size assigned before this call is
        // kept as is.
        if (screenWidth <= 0) {
            screenWidth = dm.widthPixels;
        }
        if (screenHeight <= 0) {
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * 初始化JPush推送SDK
     */
    private void initJPush() {
        //非正式环境开启debug模式
        JPushInterface.setDebugMode(Environment.isProduct() ? false : true);
        JPushInterface.init(this);
        //以版本名设置标签
        Set<String> set = new HashSet<>();
        // The tag set holds a single entry: the version name, already cut at its first underscore
        // by getAppVersionName.
        set.add(getAppVersionName());
        // The callback does nothing with the result code or the returned tags.
        JPushInterface.setTags(getApplicationContext(), set, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
    }

    /**
     * 初始化默认中文字体
     */
    private void initDefaultFont() {
        // Loads only in the main process and only while the field is still null, so repeated calls
        // keep the first loaded font.
        if (CommonUtil.isMainProcess(this) && defaultFont == null) {
            defaultFont = FileUtil.getDefaultFont(this);
        }
    }

    /**
     * 初始化印章字体
     */
    private void initSealFont() {
        if (CommonUtil.isMainProcess(this) && sealFont == null) {
            sealFont = FileUtil.getSealFont(this);
        }
    }

    /**
     * 初始化Bugtag
     */
    private void initBugtags() {
        Bugtags.start(getString(R.string.bugtags_app_key), this, 0);
    }

    /**
     * 初始化ShareSDK
     */
    private void initShareSdk() {
        PlatformConfig.setWeixin(getString(R.string.wechat_app_key), getString(R.string.wechat_app_secret));
        PlatformConfig.setSinaWeibo(getString(R.string.weibo_app_key), getString(R.string.weibo_app_secret), getString(R.string.weibo_callback_url));
        PlatformConfig.setQQZone(getString(R.string.qzone_app_key), getString(R.string.qzone_app_secret));
        UMShareAPI.get(this);
    }

    /**
     * 初始化VCamera小视频录制工具
     */
    private void initVCamera() {
        VCamera.setVideoCachePath(FileUtil.getVideoPath());
        VCamera.setDebugMode(true);
        VCamera.initialize(this);
    }

    /**
     * 初始化FileDownloader下载器
     */
    private void initFileDownloader() {
        FileDownloader.init(getApplicationContext());
    }

    /**
     * 获取默认中文字体
     */
    public Typeface getDefaultFont() {
        // While the font is null, each call retries loading; in a non-main process the load is
        // skipped and null is returned every time.
        if (defaultFont == null) {
            initDefaultFont();
        }
        return defaultFont;
    }

    /**
     * 获取印章字体
     */
    public Typeface getSealFont() {
        // The first call in the main process loads and caches the seal font; later calls return
        // the cached object.
        if (sealFont == null) {
            initSealFont();
        }
        return sealFont;
    }

    /**
     * 获取App版本名称
     */
    public String getAppVersionName() {
        // Cached after the first successful lookup; the package manager is queried again only
        // while the value is null or empty.
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // Keeps the part before the first underscore, e.g. 2.3.1_beta becomes 2.3.1; a
                // name without an underscore is kept whole.
                if (appVersionName.contains("_")) {
                    appVersionName = appVersionName.substring(0, appVersionName.indexOf("_"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // After a failed lookup the field keeps its old value, which is null if no lookup
                // has ever succeeded.
                LogUtil.logError("", e);
            }
        }
        return appVersionName;
    }

    /**
     * 获取App版本名称，不含下划线后缀
     */
    public String getAppVersionNameNoSuffix() {
        // Applies the same first-underscore cut to the value from getAppVersionName, e.g. 2.3.1
        // stays 2.3.1.
        String appVersionNameNoSuffix = getAppVersionName();
        if (appVersionNameNoSuffix.contains("_")) {
            appVersionNameNoSuffix = appVersionNameNoSuffix.substring(0, appVersionNameNoSuffix.indexOf("_"));
        }
        return appVersionNameNoSuffix;
    }
}
