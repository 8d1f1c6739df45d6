/*
 * Collects feedback text and an optional mobile number and hands them to PFeedbackPresent, which
 * answers through feedbackSuccess or feedbackError. The back button closes the screen, and the
 * submit button runs submit, which stops with a toast when the text is empty.
 */
package com.zenrelin.ocamera.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.present.PFeedbackPresent;
import com.zenrelin.ocamera.util.CommonUtil;

public class FeedbackActivity extends BaseActivity<PFeedbackPresent> {

    @BindView(R.id.tv_title_text)
    TextView titleTextView;
    @BindView(R.id.input_content)
    EditText contentEdit;
    @BindView(R.id.mobile_edit)
    EditText mobileEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @OnClick({R.id.btn_back, R.id.submit_text})
    public void onClickView(View view){
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.submit_text:
                submit();
                break;
        }
    }

    /**
     * Only the content is required. The mobile field is passed as typed, even when it is empty,
     * and empty content shows a prompt toast and sends nothing.
     */
    private void submit(){
        String content = contentEdit.getText().toString();
        if(TextUtils.isEmpty(content)){
            CommonUtil.showToast("请输入反馈意见");
            return;
        }
        String mobile = mobileEdit.getText().toString();
        getP().feedback(this, content, mobile);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public PFeedbackPresent newP() {
        return new PFeedbackPresent();
    }

    /**
     * Called by the presenter after a successful send: it shows a confirmation toast and closes
     * the screen.
     */
    public void feedbackSuccess(){
        CommonUtil.showToast("反馈成功");
        finish();
    }

    /**
     * Shows the presenter's error message and keeps the screen open so the user can submit again.
     */
    public void feedbackError(String errorMsg){
        CommonUtil.showToast(errorMsg);
    }
}
