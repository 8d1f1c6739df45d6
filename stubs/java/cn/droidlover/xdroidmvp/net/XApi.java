// Stand-in for the XDroidMVP library (not served): keeps the app's network settings for rest.Api.
package cn.droidlover.xdroidmvp.net;

public class XApi {

    private static NetProvider commonProvider;

    public static void registerProvider(NetProvider provider) {
        commonProvider = provider;
    }

    public static NetProvider getCommonProvider() {
        return commonProvider;
    }
}
