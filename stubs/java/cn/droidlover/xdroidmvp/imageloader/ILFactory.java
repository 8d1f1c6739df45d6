// Stand-in for the XDroidMVP library (not served): hands out the app's image loader.
package cn.droidlover.xdroidmvp.imageloader;

public class ILFactory {

    private static final ILoader loader = new NetLoader();

    public static ILoader getLoader() {
        return loader;
    }
}
