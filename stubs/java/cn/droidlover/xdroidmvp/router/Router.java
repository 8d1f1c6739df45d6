// Stand-in for the XDroidMVP library (not served): builds an Intent to another screen and starts it.
package cn.droidlover.xdroidmvp.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class Router {

    private final Activity from;
    private Class<?> to;
    private final Bundle data = new Bundle();
    private boolean hasAnim;
    private int enterAnim;
    private int exitAnim;

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity context) {
        return new Router(context);
    }

    public Router to(Class<?> clazz) {
        to = clazz;
        return this;
    }

    public Router anim(int enterAnim, int exitAnim) {
        hasAnim = true;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Router putString(String key, String value) {
        data.putString(key, value);
        return this;
    }

    public Router putSerializable(String key, Serializable value) {
        data.putSerializable(key, value);
        return this;
    }

    public Router putInt(String key, int value) {
        data.putInt(key, value);
        return this;
    }

    public void launch() {
        Intent intent = new Intent(from, to);
        intent.putExtras(data);
        from.startActivity(intent);
        if (hasAnim) {
            from.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
