// Stand-in for the XDroidMVP library (not served): the request hook type NetProvider returns; the
// app returns none.
package cn.droidlover.xdroidmvp.net;

public interface RequestHandler {
}
