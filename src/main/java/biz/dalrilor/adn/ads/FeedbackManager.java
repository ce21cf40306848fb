/*
 * Keeps at most one feedback dialog open. Each showFeedback call dismisses any dialog that is
 * still showing, builds a new one from the given texts, logo and params, and shows it. The dismiss
 * listener clears the field, so a closed dialog is never shown again. Reports from the dialog go
 * to the caller's callback, with the integer argument always replaced by 0.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

/**
 * 反馈弹窗管理
 */
public class FeedbackManager {

    public FeedbackDialog feedbackDialog = null;

    public void showFeedback(Context context, String title, String subTitle, String logo,
                             HashMap<String, Object> params, final ReportCallback<Boolean> callback) {
        try {
            if (this.feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismissSafely();
            }
            Logger.log("showFeedback context=" + context);
            if (context != null) {
                feedbackDialog = new FeedbackDialog(context);
                feedbackDialog.updateContent(title, subTitle, logo, params);
                // 设置关闭或点击事件
                feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (feedbackDialog == dialog) {
                            feedbackDialog = null;
                        }
                    }
                });
                feedbackDialog.setReportCallback(new ReportCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean, Integer integer, String msg) {
                        if (callback != null) {
                            callback.onResult(aBoolean, 0, msg);
                        }
                    }
                });
                feedbackDialog.showSafely();
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    public void dismissFeedback() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.dismissSafely();
        }
        // The field is cleared even when the dialog was not showing, so the next showFeedback
        // always builds a new dialog.
        feedbackDialog = null;
    }
}
