/*
 * Sends user feedback to the server. It builds a FeedbackForm from the content, the mobile number
 * and the app's version code as a string, shows a progress dialog, and posts the form through
 * Api.getService. The request runs on the schedulers from Api.schedulersTransformer and is bound
 * to the view's lifecycle. Either outcome closes the dialog and then calls feedbackSuccess or
 * feedbackError with the error's message.
 */
package com.zenrelin.ocamera.present;

import android.content.Context;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.request.FeedbackForm;
import com.zenrelin.ocamera.view.FeedbackActivity;

import okhttp3.ResponseBody;

import rx.Subscriber;

public class PFeedbackPresent extends XPresent<FeedbackActivity> {

    /**
     * 意见反馈
     */
    public void feedback(Context context, String content, String mobile) {
        getV().showProgressDialog();
        FeedbackForm feedbackForm = new FeedbackForm();
        feedbackForm.content = content;
        feedbackForm.mobile = mobile;
        feedbackForm.version = Kits.Package.getVersionCode(context) + "";
        Subscriber<ResponseBody> subscriber = new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                getV().closeProgressDialog();
                // getLocalizedMessage returns null for exceptions created without a message, so
                // feedbackError can receive null.
                getV().feedbackError(e.getLocalizedMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                getV().closeProgressDialog();
                getV().feedbackSuccess();
            }
        };
        Api.getService().feedback(feedbackForm)
                .compose(Api.schedulersTransformer())
                .compose(getV().bindToLifecycle())
                .subscribe(subscriber);
    }
}
