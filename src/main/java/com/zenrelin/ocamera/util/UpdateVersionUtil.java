/*
 * Checks the server for a newer Android build and, when its version number is higher than the
 * installed version code, shows an update dialog. The dialog's confirm button opens the update URL
 * in another app. showProgressDialog marks a user-initiated check: only then is a progress dialog
 * shown and closed, and only then are "up to date" and failure toasts displayed.
 */
package com.zenrelin.ocamera.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.droidlover.xdroidmvp.kit.Kits;

import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.response.AppUpdateData;
import com.zenrelin.ocamera.rest.response.AppUpdateResponse;
import com.zenrelin.ocamera.widget.AlertDialogManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateVersionUtil {
    public static void checkVersionUpdate(final BaseActivity activity, final boolean showProgressDialog) {
        if (showProgressDialog) {
            activity.showProgressDialog();
        }
        Api.getService().checkUpdate("android").clone().enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                // Returning early when the activity is finishing avoids touching its dialogs after
                // it has gone. In that case the progress dialog is not closed here.
                if (activity.isFinishing()) {
                    return;
                }
                if (showProgressDialog) {
                    activity.closeProgressDialog();
                }
                AppUpdateResponse appUpdateResponse = response.body();
                // A body without data offers nothing.
                if (appUpdateResponse != null && appUpdateResponse.getData() != null) {
                    AppUpdateData appUpdateData = appUpdateResponse.getData();
                    // Plain integer comparison: server version 12 against installed code 11 shows
                    // the dialog, while 11 or lower counts as up to date.
                    if (appUpdateData.getVersion() > Kits.Package.getVersionCode(activity)) {
                        String update_url = appUpdateData.getUpdate_url();
                        String content = appUpdateData.getContent();
                        int forceUpdate = appUpdateData.getForce_update();
                        showUpdateVersionDialog(activity, update_url, content, forceUpdate);
                    } else {
                        if (showProgressDialog) {
                            CommonUtil.showToast("已经是最新版本");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
                if (activity.isFinishing()) {
                    return;
                }
                if (showProgressDialog) {
                    activity.closeProgressDialog();
                    // The toast shows the raw Throwable message, which may be null.
                    CommonUtil.showToast(t.getMessage());
                }
            }
        });
    }

    private static void showUpdateVersionDialog(final Activity activity, final String update_url, String content, int forceUpdate) {
        AlertDialogManager.AlertDialogListener alertDialogListener = new AlertDialogManager.AlertDialogListener() {
            @Override
            public void onClickConfirm() {
                try {
                    // Any exception while parsing or launching the view intent, such as no app
                    // able to handle the URL, is swallowed, so confirming then does nothing.
                    Uri uri = Uri.parse(update_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void onClickCancel() {
            }
        };
        // Only a force_update value of 0 counts as optional. Any other value takes the forced
        // branch, which passes false for the last two dialog flags.
        if (forceUpdate == 0) {
            //非强制更新
            AlertDialogManager.getInstance().showAlertDialog(activity, "版本更新", content, alertDialogListener, true, true, true);
        } else {
            //强制更新
            AlertDialogManager.getInstance().showAlertDialog(activity, "版本更新", content, alertDialogListener, true, false, false);
        }
    }
}
