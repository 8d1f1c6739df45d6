// Stand-in for the XDroidMVP library (not served): the network error type NetProvider.handleError takes.
package cn.droidlover.xdroidmvp.net;

public class NetError extends Exception {
}
