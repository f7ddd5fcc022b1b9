/*
 * Declares the view and presenter for feedback: commit takes the text and a contact string, and
 * the reply reaches the view through commitSuccess or onFailed.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;

/**
 * Contract for sending feedback.
 */
public class FeedbackContract {
    public interface IFeedbackView extends IBaseView {
        void commitSuccess(BaseModel baseModel);
        void onFailed(String msg);
    }

    public interface IFeedbackPresenter extends IBasePresenter<IFeedbackView> {
        void commit(String feedbackContent, String contact);
    }
}
