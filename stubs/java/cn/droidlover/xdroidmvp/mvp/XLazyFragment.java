// Stand-in for the XDroidMVP library (not served): a fragment that inflates its layout, binds it with
// ButterKnife, owns a presenter and reports when it starts or stops being shown.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class XLazyFragment<P> extends Fragment {

    protected Activity context;
    private P p;
    private Unbinder unbinder;
    private boolean lazyStarted;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initData(savedInstanceState);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof XPresent) {
                ((XPresent<Object>) p).attachV(this);
            }
        }
        return p;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setLazyStarted(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setLazyStarted(false);
    }

    /**
     * The host shows and hides its fragments with FragmentTransaction show/hide, so a change of
     * hidden state while resumed starts or stops the shown fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            setLazyStarted(!hidden);
        }
    }

    /**
     * Calls onStartLazy and onStopLazy in pairs: a fragment added hidden is not stopped before it
     * was ever started.
     */
    private void setLazyStarted(boolean started) {
        if (started != lazyStarted) {
            lazyStarted = started;
            if (started) {
                onStartLazy();
            } else {
                onStopLazy();
            }
        }
    }

    protected void onStartLazy() {
    }

    protected void onStopLazy() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p instanceof XPresent) {
            ((XPresent<?>) p).detachV();
        }
        p = null;
    }
}
