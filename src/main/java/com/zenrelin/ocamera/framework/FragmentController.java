/*
 * Static helpers that change which fragments sit in a container view of an activity, with
 * android.R.id.content as the default container. Each fragment is tagged with its class's simple
 * name when it is added or replaced, and removal finds fragments by that tag. Every commit here
 * uses commitAllowingStateLoss, so no call throws after the activity has saved its state. Several
 * helpers then run executePendingTransactions, so the change is already in place when they return.
 */
package com.zenrelin.ocamera.framework;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.util.LogUtil;

/**
 * Fragment容器控制
 */
public class FragmentController {

    /**
     * 初始化Fragment
     */
    public static void initFragment(BaseActivity baseActivity, Fragment fragment) {
        initFragment(baseActivity, fragment, android.R.id.content);
    }

    /**
     * 初始化Fragment到容器
     */
    public static void initFragment(BaseActivity baseActivity, Fragment fragment, Integer containerId) {
        // A finishing or null activity skips the transaction. Running pending transactions right
        // after the commit makes the new fragment findable by its tag as soon as this returns.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, fragment, fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * 管理容器中的Fragment
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        addFragment(fragmentManager, fragment, android.R.id.content);
    }

    /**
     * The fragment that holds the container is hidden, not removed. A back stack entry named after
     * the new fragment's class is recorded, so popping that entry brings the hidden fragment back.
     * Two fragments of the same class share the same tag and entry name.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, Integer containerId) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentFragment = fragmentManager.findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment) {
        replaceFragment(fragmentManager, fragment, android.R.id.content);
    }

    /**
     * Unlike initFragment and addFragment, this adds no back stack entry and does not run pending
     * transactions, so the swap takes effect later on the main thread.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, Integer containerId) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        // The tag is the one given when the fragment was added, normally its class's simple name.
        // Popping with POP_BACK_STACK_INCLUSIVE drops the entry with that name and every entry
        // above it.
        String tag = fragment.getTag();
        try {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // A fragment added by replace or show has no back stack entry, so it is removed
            // directly as well.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            // If the pop or the direct remove throws, one plain remove is tried again. A second
            // failure is only logged.
            LogUtil.logError("", e);
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
                LogUtil.logError("", ex);
            }
        }
    }
    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        // An empty tag, or a null or destroyed manager, returns at once.
        if (fragmentManager == null || fragmentManager.isDestroyed() || TextUtils.isEmpty(tag)) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            try {
                // A failed pop is only logged, and the direct remove below still runs.
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                LogUtil.logError("", e);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // A second lookup catches any fragment still registered under this tag after the steps
        // above, such as another instance of the same class, and removes it unless it is detached.
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && !fragment.isDetached()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The fragment is added under its class-name tag only when it is not yet added, so one call
     * can both attach it and reveal it. No back stack entry is made.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, Integer containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null && !fragment.isAdded()) {
            transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        }
        transaction.show(fragment).commitAllowingStateLoss();
    }

    /**
     * Nothing is committed unless the fragment is currently added.
     */
    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null && fragment.isAdded()) {
            transaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The dialog is added without a container id, so it gets no parent view. A DialogFragment then
     * displays its own dialog window, tagged by its class name.
     */
    public static void showDialogFragment(FragmentManager fragmentManager, DialogFragment fragment) {
        fragmentManager.beginTransaction()
                .add(fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
