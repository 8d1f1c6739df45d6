/*
 * Shows one-off confirm/cancel dialogs built from a custom layout, through a lazily created shared
 * instance. Every overload forwards to the nine-argument showAlertDialog, filling in defaults for
 * the arguments it lacks. That method inflates the view, fills in the title, message and button
 * texts, and wires both buttons to the optional listener. It then shows the dialog and returns it.
 * The listener hears only button clicks; a dialog closed by the back key or an outside tap reports
 * nothing.
 */
package com.zenrelin.ocamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.CommonUtil;

/**
 * 弹出框管理
 */

public class AlertDialogManager {

    private static AlertDialogManager instance;

    /**
     * Creates the instance on the first call, checking again under the class lock.
     */
    public static AlertDialogManager getInstance() {
        if (instance == null) {
            synchronized (AlertDialogManager.class) {
                if (instance == null) {
                    instance = new AlertDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancel button and outside-tap dismissal are on; the title shows as asked.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, String confirmString, String cancelString, Boolean isShowTitle) {
        return showAlertDialog(context, title, content, alertDialogListener, confirmString, cancelString, isShowTitle, true, true);
    }

    /**
     * No title; the cancel button is shown.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, String confirmString, String cancelString) {
        return showAlertDialog(context, title, content, alertDialogListener, confirmString, cancelString, false, true, true);
    }

    /**
     * Keeps the layout's default button texts.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, Boolean isShowTitle, Boolean isShowCancel) {
        return showAlertDialog(context, title, content, alertDialogListener, null, null, isShowTitle, isShowCancel, true);
    }

    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, Boolean isShowTitle, Boolean isShowCancel, Boolean isCanceledOnTouchOutside) {
        return showAlertDialog(context, title, content, alertDialogListener, null, null, isShowTitle, isShowCancel, isCanceledOnTouchOutside);
    }

    /**
     * Message only: no title and no cancel button, leaving confirm alone.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener) {
        return showAlertDialog(context, title, content, alertDialogListener, null, null, false, false, true);
    }

    /**
     * Title shown, confirm button only.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, String confirmString) {
        return showAlertDialog(context, title, content, alertDialogListener, confirmString, null, true, false, true);
    }

    /**
     * The Boolean flags are unboxed, so none of them may be null. The dialog is returned already
     * showing, so callers can dismiss it.
     */
    public Dialog showAlertDialog(Context context, String title, String content, AlertDialogListener alertDialogListener, String confirmString, String cancelString, Boolean isShowTitle, Boolean isShowCancel, Boolean isCanceledOnTouchOutside) {
        Dialog noticeDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_alert_tip, null);
        // The minimum width is the screen width less twice dip2px(context, 50). For example, with
        // screenWidth 1080 and dip2px returning 150, it is 1080 − 300 = 780.
        v.setMinimumWidth(App.getInstance().screenWidth - CommonUtil.dip2px(context, 50) * 2);

        TextView titleTV = (TextView) v.findViewById(R.id.dialog_title);
        // An empty title keeps the layout's own title text.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        TextView contentTV = (TextView) v.findViewById(R.id.dialog_content);
        contentTV.setText(content);

        // Both buttons call the listener, if there is one, before dismissing, so the callback runs
        // while the dialog is still up.
        v.findViewById(R.id.diloag_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialogListener != null) {
                    alertDialogListener.onClickCancel();
                }
                noticeDialog.dismiss();
            }
        });

        v.findViewById(R.id.dialog_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialogListener != null) {
                    alertDialogListener.onClickConfirm();
                }
                noticeDialog.dismiss();
            }
        });

        // Empty strings keep the layout's own button labels.
        if (!TextUtils.isEmpty(confirmString)) {
            ((Button) v.findViewById(R.id.dialog_button_confirm)).setText(confirmString);
        }

        if (!TextUtils.isEmpty(cancelString)) {
            ((Button) v.findViewById(R.id.diloag_button_cancel)).setText(cancelString);
        }

        if (!isShowTitle) {
            v.findViewById(R.id.dialog_title_container).setVisibility(View.GONE);
        }

        if (!isShowCancel) {
            v.findViewById(R.id.diloag_button_cancel).setVisibility(View.GONE);
        }

        // false blocks both the back key and outside taps. true additionally lets an outside tap
        // dismiss.
        if (!isCanceledOnTouchOutside) {
            noticeDialog.setCancelable(false);
        } else {
            noticeDialog.setCanceledOnTouchOutside(true);
        }

        noticeDialog.setContentView(v);

        noticeDialog.show();

        return noticeDialog;
    }

    /**
     * Confirm and cancel map to the dialog's two buttons.
     */
    public interface AlertDialogListener {
        void onClickConfirm();

        void onClickCancel();
    }

}
