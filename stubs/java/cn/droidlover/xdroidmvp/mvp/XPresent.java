// Stand-in for the XDroidMVP library (not served): the presenter base that holds its view.
package cn.droidlover.xdroidmvp.mvp;

public class XPresent<V> {

    private V v;

    public void attachV(V view) {
        v = view;
    }

    public void detachV() {
        v = null;
    }

    public V getV() {
        return v;
    }
}
