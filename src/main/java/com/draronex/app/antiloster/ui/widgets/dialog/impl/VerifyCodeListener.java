package com.draronex.app.antiloster.ui.widgets.dialog.impl;

/**
 * <pre>
 *     desc  : 发送验证码确认框的回调
 * </pre>
 * Callback of {@link com.draronex.app.antiloster.ui.widgets.dialog.VerifyCodeDialog}. The dialog
 * is dismissed before either method runs.
 */
public abstract class VerifyCodeListener {

    /**
     * The confirm button was tapped.
     */
    public abstract void confirm();

    /**
     * The change-phone-number button was tapped. Only dialogs built with
     * isShowBtnChangePhone(true) show that button, so the default does nothing.
     */
    public void launcher() {
    }
}
