/*
 * Collects free-text feedback and an optional phone number, checks both locally, and sends them
 * through FeedbackPresenter when the commit button is tapped. A reply with code 0 shows a
 * thank-you toast and pops the page. Any other code shows the server's message and keeps the typed
 * text. A back press first hides the soft keyboard if it is showing.
 */
package com.draronex.app.antiloster.ui.fragment.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.presenter.FeedbackPresenter;
import com.draronex.app.antiloster.presenter.contract.FeedbackContract;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;

/**
 * 描述：意见反馈
 */
public class FeedbackFragment extends BaseMvpFragment<FeedbackPresenter> implements FeedbackContract.IFeedbackView {

    private EditText mEtFeedback;
    private EditText mEtPhoneNum;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public FeedbackPresenter initPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        initTitle();
        initView();
    }

    /**
     * 设置Title
     */
    private void initTitle() {
        // isNeedNavigate(true) gives this pushed page a back arrow.
        new ToolbarUtil().setToolBar(_mActivity, (Toolbar) find(R.id.toolbar), new ToolBarOptions()
                .isNeedNavigate(true)
                .titleId(R.string.tx_feedback), false);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mEtFeedback = find(R.id.edit_feedback);
        mEtPhoneNum = find(R.id.edit_phone_num);
        ((View) find(R.id.btn_commit)).setOnClickListener(v -> commit());
    }

    /**
     * 提交反馈
     */
    private void commit() {
        String feedback = mEtFeedback.getText().toString().trim();
        String phoneNum = mEtPhoneNum.getText().toString().trim();
        // Feedback that is empty after trim stops submission and shows the feedback hint instead.
        if (Kits.Empty.check(feedback)) {
            ToastUtil.showDef(mContext, getString(R.string.hint_feedback));
            return;
        }
        // The phone number is optional: an empty value passes, and a non-empty one must pass
        // Kits.Check.isPhoneNum. For example, "" is sent as is, while "abc" stops with the phone
        // hint.
        if (!(Kits.Empty.check(phoneNum) || Kits.Check.isPhoneNum(phoneNum))) {
            ToastUtil.showDef(mContext, getString(R.string.hint_error_phone));
            return;
        }
        // Both values reach the presenter already trimmed.
        mPresenter.commit(feedback, phoneNum);
    }

    @Override
    public void commitSuccess(BaseModel baseResultEntity) {
        // A non-zero code keeps the page and its input, so the user can commit again.
        if (baseResultEntity.getCode() != 0) {
            ToastUtil.showDef(mContext, baseResultEntity.getMsg());
            return;
        }
        ToastUtil.showDef(mContext, getString(R.string.feedback_commit_success));
        pop();
    }

    @Override
    public void onFailed(String msg) {
        // A request failure is only logged and the page stays open.
        Logger.e(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // While the keyboard is up, the first back press only hides it and is consumed. The next
        // press goes through normal back handling.
        if (isSHowKeyboard()) {
            showKeyboard(false);
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_feedback;
    }
}
